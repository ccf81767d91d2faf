/*
 * Lists one user's recipes page by page and lets the owner add or delete them. initViews sets up
 * the adapter and fetches page 1. Idling the scroll on the last row fetches the next page, which
 * getPersonMenu appends, or uses to replace the list after a reset. pageNo, isPaging and isLoading
 * hold the paging state, and a failed fetch rolls pageNo back. A deletion stores the row index in
 * poi, asks for confirmation, and removes that row once the server confirms.
 */
package com.talnodex.ttec.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.Constants;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.activity.MenuAddActivity;
import com.talnodex.ttec.activity.MenuDetailActivity;
import com.talnodex.ttec.adapter.PersonDishAdapter;
import com.talnodex.ttec.custom.model.circle.DeleteMenuVO;
import com.talnodex.ttec.custom.model.person.GetPersonMenuVo;
import com.talnodex.ttec.custom.view.DialogTwoButton;
import com.talnodex.ttec.model.Dishes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonMenuActivity extends BaseActivity implements View.OnClickListener, 
		AbsListView.OnScrollListener {

	private TextView tvTitle;
	private ImageButton ibBack;
	private ImageButton ibAdd;
	private ListView lvPersonMenu;
	
	private PersonDishAdapter adapter;
	private PersonDishAdapter.AdapterOperation adapterOperation;
	
	private List<Dishes> dishesList;
	
	/**
	 * 1-based number of the page last requested; it is decremented on failure so the next scroll
	 * asks for the same page again.
	 */
	private int pageNo = 1;
	/**
	 * While false, the next successful reply replaces the list instead of appending to it.
	 */
	private boolean isPaging;
	private int totalPage;
	private int totalCount;
	/**
	 * Blocks a second page request until the current reply arrives.
	 */
	private boolean isLoading;
	/**
	 * Index of the row pending deletion, shared by the del callback, the confirm button and the
	 * deleteMenu reply.
	 */
	private int poi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_menu);
		
		// Keeps the inherited userId when the intent has no "userId" extra.
		userId = getIntent().getLongExtra("userId", userId);
		
		initViews();
	}

	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.title_meun);
		
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);
		
		ibAdd = (ImageButton) findViewById(R.id.ibAdd);
		ibAdd.setOnClickListener(this);
		
		// The add button shows only when viewing your own list; the same userId is also handed to
		// the adapter.
		if(ConfigInfo.getInstance().getUserId() == userId){
			ibAdd.setVisibility(View.VISIBLE);
		}else{
			ibAdd.setVisibility(View.GONE);
		}
		
		lvPersonMenu = (ListView) findViewById(R.id.lvPersonMenu);
		adapterOperation = new PersonDishAdapter.AdapterOperation() {
			
			@Override
			public void del(int position) {
				poi =  position;
				delete();
			}
			
			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(PersonMenuActivity.this, MenuDetailActivity.class);
				Bundle bd = new Bundle();
				bd.putSerializable("dishes", (Serializable)dishesList.get(position));
				intent.putExtras(bd);
				startActivity(intent);
			}
		};
		
		dishesList = new ArrayList<Dishes>();
		
		adapter = new PersonDishAdapter(this, dishesList);
		adapter.setAdapterOperation(adapterOperation, userId);
		lvPersonMenu.setAdapter(adapter);
		
		lvPersonMenu.setOnScrollListener(this);
		
		request();
	}
	
	private void delete() {
		final DialogTwoButton dtb  = new DialogTwoButton(this);
		dtb.setMessage("确定要删除该菜谱吗？");
		dtb.setOnLetButtonClick("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dtb.dismiss();
			}
		});
		dtb.setOnRightButtonClick("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// poi is read when the user confirms, so the id sent belongs to the row that was
				// chosen.
				requestDeleteMenu(dishesList.get(poi).getId());
				dtb.dismiss();
			}
		});
		dtb.show();
	}
	
	private void requestDeleteMenu(long id) {
		createDialog(getString(R.string.waiting));
		DeleteMenuVO vo = new DeleteMenuVO(id);
		vo.request(getApplication(), "deleteMenu", this);
	}
	
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "deleteMenu")
	public void deleteMenu(JSONObject json){
		dismissDialog();
		if (json == null) {
			showToast(getString(R.string.chect_net));
		} else {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					// Removes by index poi, which relies on the list not changing between
					// confirmation and reply.
					dishesList.remove(poi);
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag is cleared first so the reload runs once. Resetting isPaging and pageNo makes
		// the reply replace the list with page 1.
		if(Constants.isReflash){
			Constants.isReflash = false;
			isPaging = false;
			pageNo = 1;
			request();
		}
	}
	
	private void request() {
		createDialog(getString(R.string.waiting));
		// Asks for Constants.REQUEST_NUMBER items per page.
		GetPersonMenuVo vo = new GetPersonMenuVo(userId,pageNo,Constants.REQUEST_NUMBER, "http://m.shop.example/foodtime/menu/getCookbookByUser");
		vo.request(getApplication(), "getPersonMenu", this);
	}
	
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getPersonMenu")
	public void getPersonMenu(JSONObject json) {
		dismissDialog();
		isLoading = false;
		if (json == null) {
			// Rolls the page back so a later scroll retries it; page 1 is never decremented.
			if(pageNo>1){
				pageNo -- ;
			}
			showToast(getString(R.string.chect_net));
		} else {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					if(pageNo>1){
						pageNo -- ;
					}
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					isLoading = false;
					// The first success after a reset clears the list, then switches to append
					// mode for later pages.
					if (!isPaging) {
						dishesList.clear();
						isPaging = true;
					}
					JSONObject jdata = json.getJSONObject("data");
					JSONObject data = jdata.getJSONObject("cookbookList");

					totalCount = data.getInt("totalCount");
					totalPage = data.getInt("totalPage");
					

					JSONArray listdata = data.getJSONArray("listdata");
					for (int i = 0; i < listdata.length(); i++) {
						JSONObject j = listdata.getJSONObject(i);
						Dishes dishes = new Dishes();
						dishes.setId(j.getLong("id"));
						dishes.setTitle(j.getString("title"));
						// Only the first entry of a comma-separated picture field is kept; for
						// example, "a.jpg,b.jpg" becomes "a.jpg".
						dishes.setPicture(j.getString("picture").split(",")[0]);
						
						dishesList.add(dishes);
					}
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure rolls the page back and shows the same message as a network
				// failure.
				if(pageNo>1){
					pageNo -- ;
				}
				showToast(getString(R.string.chect_net));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;

		case R.id.ibAdd:
			Intent intent = new Intent(this, MenuAddActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { 
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// load the next page once the list has been scrolled to its last item
			int position = view.getLastVisiblePosition() + 1;
			if(dishesList != null){
				int listSize = dishesList.size();
				// Paging stops once the list holds totalCount rows.
				if(listSize != totalCount){
					if (listSize == position && !isLoading){
						if(pageNo<totalPage){
							pageNo++;
							isPaging = true;
							isLoading = true;
							request();
						}
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Left empty; paging reacts only to scroll state changes.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

}
