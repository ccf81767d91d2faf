/*
 * Shows the home recipe list. request() fetches the cookbook from the menu endpoint, and
 * getMenuHome receives the reply on the UI thread under the same "getMenuHome" tag. It turns the
 * flat array into sections for MenuSectionAdapter, shown in a HeaderListView topped by a search
 * box that opens the search screen when tapped. The isRefresh flag links the two steps:
 * pull-to-refresh sets it, it suppresses the waiting dialog, and it keeps the current list visible
 * when a refresh fails instead of switching to the network tips panel.
 */
package com.talnodex.ttec.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.Constants;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.DishSearchActivity;
import com.talnodex.ttec.activity.LoginActivity;
import com.talnodex.ttec.activity.MenuAddActivity;
import com.talnodex.ttec.adapter.MenuSectionAdapter;
import com.talnodex.ttec.custom.model.GetMenuHomeVo;
import com.talnodex.ttec.custom.view.HeaderListView;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.Cuisine;
import com.talnodex.ttec.model.Dishes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends BaseFragment implements View.OnClickListener {
	
	private TextView tvTitle;
	private TextView tvSearch,tvSearchEd;
	private ImageButton ibAdd,ibBack;
	private LinearLayout llMenu;
	private HeaderListView headerListView;
	private MenuSectionAdapter sectionAdapter;
	/**
	 * Dishes grouped into blocks, where each block holds the dishes of up to four consecutive
	 * category runs; rebuilt on every successful reply.
	 */
	private List<List<Dishes>> cuisList ;
	/**
	 * Category headers per block, parallel to cuisList: typeNumList.get(k) names the categories
	 * whose dishes are in cuisList.get(k).
	 */
	private List<List<Cuisine>> typeNumList ;
	/**
	 * Every category header in reply order, flattened from typeNumList after each successful load;
	 * static so it can be read without a fragment instance.
	 */
	public static List<Cuisine> totalCuisList;
	private LinearLayout llNetTips;
	private EditText etSearch;
	private RelativeLayout rlSearch;
	private SimpleDateFormat sdf ;
	private boolean isRefresh;
	@Override
	protected int getContentLayout() {
		return R.layout.fragment_menu;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//重置主界面刷新标记
		if(Constants.isReflash){
			Constants.isReflash = false;
		}
		
	}
	@Override
	protected void initView() {
		tvTitle = (TextView)contentView.findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.title_meun));
		ibAdd = (ImageButton)contentView.findViewById(R.id.ibAdd);
		ibBack = (ImageButton)contentView.findViewById(R.id.ibBack);
		llNetTips = (LinearLayout)contentView.findViewById(R.id.llNetTips);
		llNetTips.setOnClickListener(this);
		ibBack.setVisibility(View.GONE);
		ibAdd.setOnClickListener(this);
		ibAdd.setVisibility(View.VISIBLE);
		llMenu = (LinearLayout)contentView.findViewById(R.id.llMenu);
		// cuisList and typeNumList are still null here; the adapter receives the real lists
		// through its setters once getMenuHome succeeds.
		sectionAdapter = new MenuSectionAdapter(getActivity(), cuisList, typeNumList);
		headerListView = new HeaderListView(getActivity());
		View searchTop = View.inflate(getActivity(), R.layout.common_search, null);
		tvSearch = (TextView)searchTop.findViewById(R.id.tvSearch);
		etSearch = (EditText)searchTop.findViewById(R.id.etSearch);
		// Not focusable, so a tap on the field fires onClick and opens the search screen instead
		// of bringing up the keyboard.
		etSearch.setFocusable(false);
		tvSearch.setVisibility(View.GONE);
		etSearch.setOnClickListener(this);
		headerListView.addHeaderView(searchTop);
		headerListView.setAdapter(sectionAdapter);
		
		headerListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				request();
			}
			@Override
			public void onLoadMore() {
				//网络不可用时提示检查网络
				if(!isNetWorkAvailable()){
					showToast(getString(R.string.check_net));
				}
			}
		});
		llMenu.addView(headerListView);
		// Starts the first load as soon as the view is built; isRefresh is still false, so a
		// waiting dialog is shown.
		request();
	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void initData() {
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
	}
	

	/**
	 * 首页菜谱列表数据请求
	 */
	private void request() {
		// With no network no request is sent, so no callback will run; isRefresh is cleared here
		// for that reason.
		if (!isNetWorkAvailable()) {
			llNetTips.setVisibility(View.VISIBLE);
			headerListView.setVisibility(View.GONE);
			showToast(getString(R.string.check_net));
			isRefresh = false;
			return;
		}
		//下拉刷新时没有等待进度条
		if(!isRefresh){
			createDialog(getString(R.string.waiting));
		}
		GetMenuHomeVo vo = new GetMenuHomeVo(0L, "http://m.foodapp.example/foodtime/menu/getMenu");
		// The "getMenuHome" tag routes the reply to the @Response method with the same value on
		// this fragment.
		vo.request(getActivity().getApplication(), "getMenuHome", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getMenuHome")
	public void getMenuHome(JSONObject json) {
		//当前Frament未加载到Activity上时，做一下加载判断
		if (getActivity() == null) {
			return;
		}
		if(!isRefresh){
			dismissDialog();
		}
		// The pull-to-refresh header is stopped on every reply that gets this far, whatever its
		// outcome.
		headerListView.getListView().stopRefresh();
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
			if(!isRefresh){
				llNetTips.setVisibility(View.VISIBLE);
				headerListView.setVisibility(View.GONE);
			}
			isRefresh = false;
			return;
		} 
		if(json == null){
			if(!isRefresh){
				llNetTips.setVisibility(View.VISIBLE);
				headerListView.setVisibility(View.GONE);
			}
			isRefresh = false;
			return;
		}
		try {
			String result = json.getString("result");
			// 返回数据具體出錯問題處理
			if ("1".equals(result)) {
				String desc = json.getString("desc");
				showToast(desc);
				if(!isRefresh){
					llNetTips.setVisibility(View.VISIBLE);
					headerListView.setVisibility(View.GONE);
				}
			} else if ("0".equals(result)) {
				//设置下拉刷新时间
				headerListView.getListView().setRefreshTime(sdf.format(System.currentTimeMillis()));
				llNetTips.setVisibility(View.GONE);
				headerListView.setVisibility(View.VISIBLE);
				cuisList = new ArrayList<List<Dishes>>();
				typeNumList = new ArrayList<List<Cuisine>>();
				JSONObject data = json.getJSONObject("data");
				JSONArray cookbook = data.getJSONArray("cookbook");
				// count is the zero-based index of the current category run, and any change of
				// category starts a new run, so a category that reappears later gets a run of its
				// own. Runs are packed four to a block, at index count / 4. For categories
				// 5,5,7,9,9,2,8 the counts are 0,0,1,2,2,3,4, so the first six dishes go to block
				// 0 and the 8 opens block 1.
				for (int i = 0, currentType = 0, currentCuisine = 0, currNum = 0, count = 0   , isNew = 1;
						i < cookbook.length(); i++) {//currentType记录已添加的数组数，currentCuisine记录已添加的分类数，currNum 当前类型
					JSONObject j = cookbook.getJSONObject(i);
					Dishes dishes = new Dishes();
					dishes.setId(j.getLong("id"));
					dishes.setTitle(j.getString("title"));
					// picture holds comma-separated entries; only the first is kept for the list.
					dishes.setPicture(j.getString("picture").split(",")[0]);
					dishes.setUserId(j.getLong("userId"));
					dishes.setUserName(j.getString("userName"));
					dishes.setUserLevel(j.getInt("userLevel"));
					dishes.setGroupMaster(j.getInt("groupMaster"));
					
					dishes.setUserIcon(j.getString("userPhoto"));
					int cateType = j.getInt("category");
					// isNew marks the first item, which starts run 0 without advancing count.
					if (currNum != cateType || isNew == 1) {//保证加载到第一类的时候currentType不变
						if (isNew != 1) {
							count++;
						}
						currNum = cateType;
						isNew = 0;
					}
					// 第一个数据添加第一个数组
					if (currentType == count / 4) {
						currentType++;
						cuisList.add(new ArrayList<Dishes>());
						typeNumList.add(new ArrayList<Cuisine>());
					}
					dishes.setCateType(cateType);
					//每四类菜归为一组
					cuisList.get(count / 4).add(dishes);
					// currentCuisine counts the headers added, so each run adds one header, named
					// from the run's first item.
					if (currentCuisine == count) {
						currentCuisine++;
						Cuisine cuis = new Cuisine();
						cuis.setCuisId(cateType);
						cuis.setName(j.getString("categoryName"));
						typeNumList.get(count / 4).add(cuis);
					}
				}
				sectionAdapter.setCuisList(cuisList);
				sectionAdapter.setTypeNumList(typeNumList);
				sectionAdapter.notifyDataSetChanged();
				// 汇总全部分类
				totalCuisList = new ArrayList<Cuisine>();
				for (int i = 0; i < typeNumList.size(); i++) {
					List<Cuisine> cuisList = typeNumList.get(i);
					totalCuisList.addAll(cuisList);
				}
				//加载到底部移除footview
				headerListView.hideFooderView();
			}
			// Reached only after "result" is read. A JSONException leaves isRefresh set, and any
			// result other than "0" or "1" changes nothing else.
			isRefresh = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.ibAdd:
			// Without a user id, or with an empty session id, the add button opens the login
			// screen instead of the recipe editor.
			if(ConfigInfo.getInstance().getUserId()==0||"".equals(ConfigInfo.getInstance().getSessionId())){
				intent = new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
				
			}else {
				intent = new Intent(getActivity(),MenuAddActivity.class);
				startActivity(intent);
			}
			//新建菜谱进入
			
			break;
		case R.id.etSearch://主页搜索界面
			Intent it = new Intent(getActivity(),DishSearchActivity.class);
			startActivity(it);
			break;
		case R.id.llNetTips:
			// Hides the tips panel before retrying; request() shows it again if the network is
			// still down.
			llNetTips.setVisibility(View.GONE);
			request();
		default:
			break;
		}
	}

}
