/*
 * Shows one cuisine category's dishes as a list that loads from the server one page at a time, and
 * lets the user switch category from a slide-out menu. onCreate reads the category and user from
 * the intent extras, builds the views, then calls request(). The response comes back on the UI
 * thread to getMenuItem through its @Response key. pageNo, isPaging and isLoading are shared by
 * the scroll listener, the category picker, onResume and the response handler: a fresh load
 * replaces the list, and a scroll to the bottom appends the next page.
 */
package com.talnodex.ttec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.Constants;
import com.talnodex.ttec.R;
import com.talnodex.ttec.adapter.CategoryAdapter;
import com.talnodex.ttec.adapter.DishItemAdapter;
import com.talnodex.ttec.custom.model.GetMenuItemVo;
import com.talnodex.ttec.custom.view.SlideMenu;
import com.talnodex.ttec.model.Cuisine;
import com.talnodex.ttec.model.Dishes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuListActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener{
	private ImageButton ibBack;
	private TextView tvTitle;
	private TextView tvCategory;//头部显示分类
	private TextView tvList;//右方显示分类列表
	private ListView lvMenu;//菜品列表
	private ListView lvAllCategory;//所有分类
	private SlideMenu smMenu;
	private Cuisine cuis;
	private int position;//前一个界面传入的位置
	private List<Dishes> dishesList;
	private int pageNo=1;
	private int totalCount;//总条目计数
	private int totalPage;//总页码数
	private boolean isLoading;
	/**
	 * After clearing the list, getMenuItem sets this back to true, so later pages of the same load
	 * are appended.
	 */
	private boolean isPaging;//是否正在翻页中，如果不是翻页请求则，在请求成功后清数据
	private boolean isOverTips=true;//滑动到最后一条时弹出一次提示

	private long userId;
	private DishItemAdapter adapter;
	private CategoryAdapter categoryAdapter;
	private long cuisId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_list);
		
		// initData must run first, because initViews reads cuis and cuisId.
		initData();
		initViews();
		
		request();
	}
	
	 @Override
	protected void onResume() {
		super.onResume();
		// When the shared static flag is set, it is cleared and page 1 is reloaded, replacing the
		// list.
		if(Constants.isReflash){
			Constants.isReflash=false;
			isPaging=false;
			pageNo=1;
			request();
		}
		
	}

	private void initViews() {
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.title_meun);
		ibBack=(ImageButton)findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);
		tvList=(TextView) findViewById(R.id.tvList);
		tvList.setOnClickListener(this);
		tvList.setText("分类");
		tvList.setVisibility(View.VISIBLE);
		smMenu=(SlideMenu)findViewById(R.id.smMenu);
		//关联菜单按钮
		smMenu.setTvBtn(tvList);
		
		lvMenu=(ListView) findViewById(R.id.lvMenu);
		tvCategory=(TextView) findViewById(R.id.tvCategory);
		tvCategory.setText(cuis.getName());
		adapter=new DishItemAdapter(this, dishesList);
		lvMenu.setAdapter(adapter);
		//点击菜品条目跳转到菜品详情页
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(MenuListActivity.this,MenuDetailActivity.class);
				Bundle bd=new Bundle();
				bd.putSerializable("dishes", (Serializable) dishesList.get(position));
				intent.putExtras(bd);
				startActivity(intent);
				
			}
		});
		
		lvMenu.setOnScrollListener(this);
		lvAllCategory=(ListView) findViewById(R.id.lvAllCategory);
		categoryAdapter=new CategoryAdapter(this);
		// The selection is keyed by the category id narrowed to int, not by list position.
		categoryAdapter.setSelectItem((int) cuisId);
		lvAllCategory.setAdapter(categoryAdapter);
		//选择分类后，再次请求该分类数据
		lvAllCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				smMenu.closeMenu();
				// Resetting pageNo to 1 and isPaging to false makes the coming response replace
				// the current dishes.
				cuis=(Cuisine) categoryAdapter.getTotalCuisList().get(position);
				cuisId=cuis.getCuisId();
				tvCategory.setText(cuis.getName());
				pageNo=1;
				isPaging=false;
				//标记选中的分类
				categoryAdapter.setSelectItem((int) cuisId);
				categoryAdapter.notifyDataSetChanged();
				
				request();
				
			}
		});
	}

	//接收前一个界面传的数据，并初始化
	private void initData() {
		dishesList=new ArrayList<Dishes>();
		Bundle bd=getIntent().getExtras();
		cuis=(Cuisine) bd.getSerializable("cuis");
		userId=bd.getLong("userId");
		cuisId=cuis.getCuisId();
		position=bd.getInt("position");
	}

	//获取菜品列表
	private void request() {
		createDialog(getString(R.string.waiting));
		// The page size is Constants.REQUEST_NUMBER, and the reply is routed by the "getMenuItem"
		// key.
		GetMenuItemVo vo=new GetMenuItemVo(userId, cuisId, pageNo, Constants.REQUEST_NUMBER,"http://m.foodservice.example/foodtime/menu/getCuisineItem");
		vo.request(getApplication(), "getMenuItem", this);
	}

	/**
	 * Each failure branch lowers pageNo by one, never below 1, so the next scroll retries the same
	 * page: a scroll raises pageNo to 3, the request fails, pageNo goes back to 2, and the next
	 * bottom scroll asks for 3 again.
	 */
	@Response(thread=ResponseInvokThread.UI_THREAD,value="getMenuItem")
	public void getMenuItem(JSONObject json){
		dismissDialog();
		isLoading=false;
		if(!isNetWorkAvailable()){
			if(pageNo>1){
				pageNo--;
			}
			showToast(getString(R.string.check_net));
			return;
		} 
		
		if(json==null){
			if(pageNo>1){
				pageNo--;
			}
			return;
		}
		
		try{
			String result=json.getString("result");
			if("1".equals(result)){
				if(pageNo>1){
					pageNo--;
				}
				String desc=json.getString("desc");
				showToast(desc);
			}else if("0".equals(result)){

				isLoading=false;
				//如果不是翻页，则清空数据
				if(!isPaging){
					dishesList.clear();
					isPaging=true;
					isOverTips=true;
				}
				
				json=json.getJSONObject("data").getJSONObject("jsonArray");
				totalCount=json.getInt("totalCount");
				totalPage=json.getInt("totalPage");
				JSONArray listdata=json.getJSONArray("listdata");
				JSONObject j;
				Dishes dishes;
				List<Dishes> pageList=new ArrayList<Dishes>();
				for(int i=0;i<listdata.length();i++){
					j=listdata.getJSONObject(i);
					dishes=new Dishes();
					dishes.setId(j.getLong("id"));
					dishes.setTitle(j.getString("title"));
					// The picture value holds comma-separated entries, and only the first is kept.
					dishes.setPicture(j.getString("picture").split(",")[0]);
					dishes.setUserId(j.getLong("userId"));
					dishes.setUserName(j.getString("userName"));
					dishes.setUserLevel(j.getInt("userLevel"));
					dishes.setUserIcon(j.getString("userPhoto"));
					dishes.setGroupMaster(j.getInt("groupMaster"));
					pageList.add(dishes);
				}
				// Items are appended only after the whole page has parsed, so a JSONException
				// partway through adds none of that page.
				dishesList.addAll(pageList);
				adapter.notifyDataSetChanged();
			}
		}catch(JSONException e){
			e.printStackTrace();
			if(pageNo>1){
				pageNo--;
			}
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.tvList:
			if(smMenu.isOpen()){
				smMenu.closeMenu();
			}else{
				smMenu.openMenu();
			}
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			//滚动到底部，请求下一页
			int position=view.getLastVisiblePosition()+1;
			
			if(dishesList!=null){
				int listSize=dishesList.size();
				// Once every item has loaded, the notice is shown only once per load, because
				// isOverTips is reset on fresh loads.
				if(listSize==totalCount){
					if(isOverTips){
						isOverTips=false;
						showToast(getString(R.string.no_more_data));
					}
					
					return;
				}
				
				// isLoading blocks duplicate requests until getMenuItem clears it.
				if(listSize==position&& !isLoading&&pageNo<totalPage){
					pageNo++;
					isPaging=true;
					isLoading=true;
					request();
				}	
			}
			break;

		default:
			break;
		}
		
	}

}
