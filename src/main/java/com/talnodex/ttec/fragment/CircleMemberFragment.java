/*
 * Manages the members of one circle, which is passed in the fragment arguments under "circle".
 * Loading fetches up to 40 members in one request and replaces the list and adapter with each
 * successful response. Deleting first asks for confirmation in a two-button dialog, then sends a
 * request; the remembered row position is removed when the server confirms. A successful delete
 * also writes a result code and the circle into the host activity, which must be a
 * CircleManageActivity.
 */
package com.talnodex.ttec.fragment;

import android.content.Intent;
import android.view.View;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.NoDataAdapter;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.circle.CircleManageActivity;
import com.talnodex.ttec.activity.person.UserDomainActivity;
import com.talnodex.ttec.adapter.Circle.CircleManageMemberListAdapter;
import com.talnodex.ttec.custom.model.circle.CircleMemberVO;
import com.talnodex.ttec.custom.model.circle.DeleteMemberVO;
import com.talnodex.ttec.custom.view.DialogTwoButton;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.model.FocusMember;
import com.talnodex.ttec.utils.JSONUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理界面管理成员定义
 * 
 */
public class CircleMemberFragment extends BaseFragment implements
		XListView.IXListViewListener {

	private XListView lv_circle_manage_list;

	private ArrayList<FocusMember> data;
	private CircleManageMemberListAdapter adapter;

	private CircleManageMemberListAdapter.AdapterOperation adapterOperation;

	private Circle circle;

	/**
	 * The row being deleted, stored when the request is sent so that delMember knows which entry
	 * to remove; -1 until the first delete.
	 */
	private int delPosition = -1;

	private ImageLoader imageLoader;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_circle_manage_list;
	}

	@Override
	protected void initView() {
		lv_circle_manage_list = (XListView) contentView
				.findViewById(R.id.lv_circle_manage_list);
	}

	@Override
	protected void initEvent() {
		// Both pull gestures are turned off, so the only load is the one started from initData.
		lv_circle_manage_list.setPullLoadEnable(false);
		lv_circle_manage_list.setPullRefreshEnable(false);
		lv_circle_manage_list.setXListViewListener(this);
		imageLoader = ImageLoader.getInstance();
		lv_circle_manage_list.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, true, true));
		// Row callbacks handed to each new adapter; this must be assigned before a member response
		// arrives, or the adapter receives null.
		adapterOperation = new CircleManageMemberListAdapter.AdapterOperation() {

			// Deletion happens only after "删除" is tapped; "取消" just closes the dialog.
			@Override
			public void del(final int postion) {
				final DialogTwoButton dtb = new DialogTwoButton(getActivity());
				dtb.setMessage("确定要删除该成员吗?");
				dtb.setOnLetButtonClick("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dtb.dismiss();
					}
				});
				dtb.setOnRightButtonClick("删除", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						delCircleMember(postion);
						dtb.dismiss();
					}
				});
				dtb.show();
			}

			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent();
				// position indexes data, the same list the adapter was built from, and the
				// member's id goes to UserDomainActivity as domainId.
				intent.putExtra("domainId", data.get(position).getId());
				intent.setClass(getActivity(), UserDomainActivity.class);
				startActivity(intent);
			}
		};
	}

	@Override
	protected void initData() {
		// Requires the argument "circle"; every request below reads its id.
		circle = (Circle) getArguments().getSerializable("circle");
		onLoadMore();
	}

	@Override
	public void onRefresh() {
	}

	/*
	 * 加载更多成员
	 */
	@Override
	public void onLoadMore() {
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
		} else {
			getCircleMembers();
		}
	}

	private void stopLoad() {
		lv_circle_manage_list.stopRefresh();
		lv_circle_manage_list.stopLoadMore();
		lv_circle_manage_list.setRefreshTime("刚刚");
	}

	private void getCircleMembers() {
		// Always asks for page 1 with 40 entries, so each call replaces the list instead of adding
		// to it.
		CircleMemberVO vo = new CircleMemberVO(1, 40, circle.getId(), 1, "");
		vo.request(getActivity().getApplication(), "getMembers", this);
	}

	/**
	 * 圈子成员列表返回
	 * 
	 * @param json
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getMembers")
	public void getMembers(JSONObject json) {
		stopLoad();
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
		} else {
			if (json == null) {
				// The "no data" placeholder replaces the adapter only when no member list has
				// loaded yet, so an earlier list stays visible after a failed reload.
				if (data == null) {
					setListViewNoData(lv_circle_manage_list);
				}
			} else {
				try {
					String result = json.getString("result");
					if ("1".equals(result)) {
						String desc = json.getString("desc");
						showToast(desc);
						if (data == null) {
							setListViewNoData(lv_circle_manage_list);
						}
					} else if ("0".equals(result)) {
						// Unlike the other handlers, this reads data.userList directly, so a
						// missing key throws and is caught below, which leaves the view unchanged.
						JSONArray listdata = json.getJSONObject("data")
								.getJSONArray("userList");
						if (listdata == null || listdata.length() == 0) {
							if (data == null) {
								setListViewNoData(lv_circle_manage_list);
							}
						} else {
							// The list and adapter are rebuilt on each non-empty response, and the
							// row callbacks are attached again.
							data = JSONUtil.toBeans(listdata, FocusMember.class);
							adapter = new CircleManageMemberListAdapter(
									getActivity(), data, circle, imageLoader);
							adapter.setAdapterOperation(adapterOperation);
							lv_circle_manage_list.setAdapter(adapter);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除成员
	 * 
	 * @param position
	 */
	private void delCircleMember(int position) {
		createDialog("正在处理...");
		// Stored because the delete response carries no row index.
		delPosition = position;
		DeleteMemberVO vo = new DeleteMemberVO(circle.getId(), 1,
				data.get(position).getId());
		vo.request(getActivity().getApplication(), "delMember", this);
	}

	/**
	 * 删除圈子成员返回
	 * 
	 * @param json
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "delMember")
	public void delMember(JSONObject json) {
		dismissDialog();
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
		} else {
			// A null response is ignored apart from the dialog dismissed above.
			if (json != null) {
				try {
					String result = json.getString("result");
					if ("1".equals(result)) {
						String desc = json.getString("desc");
						showToast(desc);
					} else if ("0".equals(result)) {
						showToast("删除成员成功");
						// Removes the remembered position; the list is not reloaded, so it must
						// still match the row that was confirmed.
						data.remove(delPosition);
						// The two following casts make the host activity carry RESULT_OK and the
						// circle; they throw if the fragment sits in any other activity.
						adapter.notifyDataSetChanged();
						((CircleManageActivity) getActivity()).result_code = getActivity().RESULT_OK;
						((CircleManageActivity) getActivity()).circle = circle;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 无数据
	 * 
	 * @param listView
	 */
	private void setListViewNoData(XListView listView) {
		// Shows a one-row adapter with the "暂无数据" text in place of the member list.
		ArrayList<String> data = new ArrayList<String>();
		data.add("暂无数据");
		NoDataAdapter adapter = new NoDataAdapter(getActivity(), data);
		listView.setAdapter(adapter);
	}

}
