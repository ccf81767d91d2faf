/*
 * Lists the members the current user follows and lets each one be followed or unfollowed in place.
 * onCreate wires the views and the item callbacks, then getUserFocus sends a getConcerns request.
 * Its reply reaches the method annotated with that name on the UI thread, which fills data, sorts
 * it and attaches a new adapter. A follow toggle sends a focusMember or unfocusMember request.
 * operationPosition records which row is waiting so only one toggle runs at a time, and the
 * matching reply handler updates that member's focus state, re-sorts the list and refreshes it.
 */
package com.talnodex.ttec.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.NoDataAdapter;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.adapter.home.UserConcernListAdapter;
import com.talnodex.ttec.custom.model.circle.FocusCircleMemberVO;
import com.talnodex.ttec.custom.model.circle.UnFocusCircleMemberVO;
import com.talnodex.ttec.custom.model.person.UserConcernVO;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.FocusMember;
import com.talnodex.ttec.utils.JSONUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注页面
 */
public class UserConcernActivity extends BaseActivity {

	private ImageButton ib_go_back;
	
	private XListView lv;
	
	private ImageLoader imageLoader;
	//当前用户的关注数据
	private List<FocusMember> data;
	//列表适配器
	private UserConcernListAdapter adapter;
	//标记被操作的是哪个成员
	private int operationPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_concern);
		ib_go_back = (ImageButton) findViewById(R.id.ib_go_back);
		lv = (XListView) findViewById(R.id.lv);
		imageLoader = ImageLoader.getInstance();
		
		// The callback is created before any request is sent, so it already exists when
		// getConcerns attaches it to the adapter; the positions it receives are used directly as
		// indexes into data.
		adapterOperation = new UserConcernListAdapter.AdapterOperation() {
			
			@Override
			public void toggleFocus(int position) {
				toggle(position);
			}
			
			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent();
				intent.putExtra("domainId", data.get(position).getId());
				intent.setClass(UserConcernActivity.this, UserDomainActivity.class);
				startActivity(intent);
			}
		};
		
		// Paging and pull-to-refresh are off, and getUserFocus is called only from onCreate, so
		// the list is loaded once.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(false);
				
		ib_go_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		getUserFocus();
	}

	/**
	 * 获取当前用户的关注数据
	 */
	private void getUserFocus() {
		createDialog("正在加载...");
		UserConcernVO vo = new UserConcernVO(1, 40);
		vo.request(getApplication(), "getConcerns", this);
	}
	
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getConcerns")
	public void getConcerns(JSONObject json){
		dismissDialog();
		if(!isNetWorkAvailable()){
			showToast(getString(R.string.check_net));
		}else if (json == null) {
			// A null reply keeps a list that is already loaded and shows the placeholder only when
			// nothing has been loaded yet; error replies and empty replies below follow the same
			// rule.
			if (data == null) {
				setListViewNoData(lv);
			}
		}else {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
					if (data == null) {
						setListViewNoData(lv);
					}
				} else if ("0".equals(result)) {
					// Result "0" carries the rows under data.userList; an empty array leaves any
					// current list untouched.
					JSONArray listdata = json.getJSONObject("data").getJSONArray("userList");
					if (listdata != null && listdata.length() != 0) {
						data = JSONUtil.toBeans(listdata, FocusMember.class);
						// Sorting uses FocusMember's natural order and is repeated after every
						// state change, so the displayed order follows the new states.
						Collections.sort(data);
						adapter = new UserConcernListAdapter(this, data, imageLoader);
						adapter.setAdapterOperation(adapterOperation);
						lv.setAdapter(adapter);
					}else{
						if (data == null) {
							setListViewNoData(lv);
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Replaces the list with a single placeholder row.
	 */
	private void setListViewNoData(XListView listView) {
		ArrayList<String> data = new ArrayList<String>();
		data.add("暂无数据");
		NoDataAdapter adapter = new NoDataAdapter(this, data);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
	}
	
	/**
	 * 根据当前的关注状态对关注进行增加或取消
	 * @param position
	 */
	private void toggle(int position){
		// A toggle that is still waiting for its reply blocks new ones until a reply handler
		// resets operationPosition to -1.
		if (operationPosition != -1) {
			return;
		}
		this.operationPosition = position;
		FocusMember member = data.get(position);
		// States 1 and 3 count as followed and trigger an unfollow; any other state triggers a
		// follow.
		if (member.getFocusState() == 1 || member.getFocusState() == 3) {
			UnFocusCircleMemberVO vo = new UnFocusCircleMemberVO(member.getId());
			vo.request(getApplication(), "unfocusMember", this);
		}else{
			FocusCircleMemberVO vo = new FocusCircleMemberVO(member.getId());
			vo.request(getApplication(), "focusMember", this);
		}
	}
	
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "focusMember")
	public void focusMember(JSONObject json){
		dismissDialog();
		// The position is read and cleared before any check, so a failed or unreadable reply still
		// lets later toggles through.
		int position = operationPosition;
		operationPosition = -1;
		if(!isNetWorkAvailable()){
			showToast(getString(R.string.check_net));
		}else if (json != null) {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					showToast("已关注");
					FocusMember member = data.get(position);
					// A successful follow moves state 0 to 1 and state 2 to 3; other states are
					// left as they are.
					if (member.getFocusState() == 0) {
						member.setFocusState(1); 
					}else if(member.getFocusState() == 2){
						member.setFocusState(3);
					}
					Collections.sort(data);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "unfocusMember")
	public void unfocusMember(JSONObject json){
		dismissDialog();
		int position = operationPosition;
		operationPosition = -1;
		if(!isNetWorkAvailable()){
			showToast(getString(R.string.check_net));
		}else if (json != null) {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					showToast("已取消");
					FocusMember member = data.get(position);
					// Unfollowing a state-1 member sets it to 0 and removes it, so for example the
					// row at position 2 disappears; a state-3 member becomes 2 and stays listed.
					if (member.getFocusState() == 1) {
						member.setFocusState(0);
						data.remove(position);
					}else if(member.getFocusState() == 3){
						member.setFocusState(2);
					}
					Collections.sort(data);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private UserConcernListAdapter.AdapterOperation adapterOperation;
	
	
}
