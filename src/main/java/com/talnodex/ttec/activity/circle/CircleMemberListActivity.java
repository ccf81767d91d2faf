/*
 * Lists a circle's members, minus the logged-in user, and lets each row be followed or unfollowed.
 * onCreate reads the "circle" extra and calls onLoadMore, which, when the network is up, shows a
 * dialog and sends the members request. getMembers parses "userList", drops the entry whose id
 * equals userId, sorts the rest and builds a CircleMemberListAdapter around the master uid and the
 * onToggleFocus callbacks. A toggle remembers its row in operationPosition and sends a focus or
 * unfocus request; the matching response updates that member's focus state, re-sorts and refreshes
 * the list.
 */
package com.talnodex.ttec.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.NoDataAdapter;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.activity.person.UserDomainActivity;
import com.talnodex.ttec.adapter.Circle.CircleMemberListAdapter;
import com.talnodex.ttec.custom.model.circle.CircleMemberVO;
import com.talnodex.ttec.custom.model.circle.FocusCircleMemberVO;
import com.talnodex.ttec.custom.model.circle.UnFocusCircleMemberVO;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.model.FocusMember;
import com.talnodex.ttec.utils.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * @category 圈子成员表明细页面.
 * @class CircleMemberListActivity
 */
public class CircleMemberListActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private ImageButton ib_go_back;
	private TextView tv_title;
	private XListView lv_circle_member_list;
	private CircleMemberListAdapter adapter;
	/**
	 * Row callbacks handed to the adapter: the focus button calls toggle, and a row tap opens
	 * UserDomainActivity for that member.
	 */
	private CircleMemberListAdapter.OnToggleFocus onToggleFocus;
	// 圈子对象.
	private Circle circle;
	/**
	 * Loaded members; this stays null until a non-empty list arrives, and that decides whether the
	 * no-data placeholder is shown.
	 */
	private ArrayList<FocusMember> data;
	private int operationPosition = -1; // 关注与取消关注操作的位置.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_member_list);
		ib_go_back = (ImageButton) findViewById(R.id.ib_go_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_circle_member_list = (XListView) findViewById(R.id.lv_circle_member_list);
		ib_go_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv_circle_member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// With pull to refresh and load more both off, the list is loaded only by the onLoadMore
		// call at the end of onCreate.
		lv_circle_member_list.setPullLoadEnable(false);
		lv_circle_member_list.setPullRefreshEnable(false);
		lv_circle_member_list.setXListViewListener(this);

		// 关注与取消关注的操作事件.
		onToggleFocus = new CircleMemberListAdapter.OnToggleFocus() {
			@Override
			public void toggleFocus(int position) {
				toggle(position);
			}

			@Override
			public void onItemClick(int position) {
				// domainId:域的所属用户ID.
				Intent intent = new Intent();
				intent.putExtra("domainId", data.get(position).getId());
				intent.setClass(CircleMemberListActivity.this, UserDomainActivity.class);
				startActivity(intent);
			}
		};

		// A failed cast is printed and leaves circle null.
		try {
			circle = (Circle) getIntent().getSerializableExtra("circle");
		} catch (Exception e) {
			e.printStackTrace();
		}
		onLoadMore();
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Ends both the refresh and the load-more indicators and labels the refresh time.
	 */
	private void stopLoad() {
		lv_circle_member_list.stopRefresh();
		lv_circle_member_list.stopLoadMore();
		lv_circle_member_list.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore() {
		// Without network only the indicators stop and a toast shows; no request or dialog is
		// started.
		if (!isNetWorkAvailable()){
			lv_circle_member_list.stopRefresh();
			lv_circle_member_list.stopLoadMore();
			showToast(getString(R.string.check_net));
		}else{
			getCircleMembers();
		}
	}

	/**
	 * @category 获取圈子成员列表的请求
	 */
	private void getCircleMembers() {
		// The loading dialog opened here is dismissed by getMembers when the answer arrives.
		createDialog("正在加载...");
		CircleMemberVO vo = new CircleMemberVO(1, 40, circle.getId(), 1, "");
		vo.request(getApplication(), "getMembers", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getMembers")
	public void getMembers(JSONObject json) {
		// The dialog and indicators are cleared first, so every answer path, errors included, ends
		// the loading state.
		dismissDialog();
		stopLoad();
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
		} else if (json == null) {
			// A placeholder replaces the list only if no members were ever loaded; an earlier list
			// stays visible after later failures.
			if (data == null){
				setListViewNoData(lv_circle_member_list);
			}
		} else {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
					if (data == null){
						setListViewNoData(lv_circle_member_list);
					}
				} else if ("0".equals(result)) {
					JSONArray listdata = json.getJSONObject("data").getJSONArray("userList");
					if (listdata == null || listdata.length() == 0) {
						if (data == null){
							setListViewNoData(lv_circle_member_list);
						}
						return;
					}
					// Replaces the whole list rather than appending to it.
					data = JSONUtil.toBeans(listdata, FocusMember.class);
					// 移除当前登录用户.
					for(FocusMember fm : data){
						// Only the first match is removed, and the loop breaks right after remove
						// so it does not go on iterating the changed list.
						if(userId.equals(fm.getId())){
							data.remove(fm);
							break;
						}
					}
					// Sorts by FocusMember's natural order, which the focus responses apply again
					// after each state change.
					Collections.sort(data);
					adapter = new CircleMemberListAdapter(this, circle.getMasterUid(), data, onToggleFocus);
					lv_circle_member_list.setAdapter(adapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * @category 显示数据为空
	 */
	private void setListViewNoData(XListView listView) {
		// Puts a single "暂无数据" row in a NoDataAdapter in place of the member adapter.
		ArrayList<String> data = new ArrayList<String>();
		data.add("暂无数据");
		NoDataAdapter adapter = new NoDataAdapter(this, data);
		listView.setAdapter(adapter);
	}
	
	/**
	 * @category 关注与取消关注
	 * @param position
	 *            选择的当前条目
	 */
	private void toggle(int position) {
		createDialog("正在处理...");
		// The row is saved so the asynchronous response updates the same member. States 1 and 3
		// send an unfocus request; 0, 2 or any other value sends a focus request.
		operationPosition = position;
		FocusMember member = (FocusMember) data.get(position);
		if (member.getFocusState().intValue() == 3 || member.getFocusState().intValue() == 1) {
			UnFocusCircleMemberVO vo = new UnFocusCircleMemberVO(member.getId());
			vo.request(getApplication(), "unfocusMember", this);
		} else {
			FocusCircleMemberVO vo = new FocusCircleMemberVO(member.getId());
			vo.request(getApplication(), "focusMember", this);
		}
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "focusMember")
	public void focusMember(JSONObject json) {
		dismissDialog();
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
		} else if (json != null) {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					showToast("关注成功");
					FocusMember member = data.get(operationPosition);
					// States change in pairs: 0 becomes 1 and 2 becomes 3, while other values
					// stay. For example, a member at state 2 who is followed moves to 3, and
					// unfollowing that member later sends it back to 2.
					if (member.getFocusState().intValue() == 0) {
						member.setFocusState(1);
					} else if (member.getFocusState().intValue() == 2) {
						member.setFocusState(3);
					}
					// Re-sorting can move the member to another row, so the adapter redraws the
					// whole list.
					Collections.sort(data);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mirrors focusMember: a "1" result shows the server's desc and leaves the state untouched.
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "unfocusMember")
	public void unfocusMember(JSONObject json) {
		dismissDialog();
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
		} else if (json != null) {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					showToast("取消关注成功");
					FocusMember scmb = data.get(operationPosition);
					// Reverses the focus mapping: 1 becomes 0 and 3 becomes 2, while other values
					// stay.
					if (scmb.getFocusState().intValue() == 1) {
						scmb.setFocusState(0);
					} else if (scmb.getFocusState().intValue() == 3) {
						scmb.setFocusState(2);
					}
					Collections.sort(data);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
