/*
 * Shows a paged list of one circle's activities, loading the next page when the user pulls up, and
 * lets a manager open or delete an item. initData reads the Circle argument and calls onLoadMore.
 * Each onLoadMore call increments pageNo and sends a getActivities request, and the UI-thread
 * reply takes over the server's paging values, appends rows and switches pull-to-load on or off. A
 * delete goes through a confirm dialog and a local check on getBoolend, then a server request; on
 * success the row stored in delPosition is removed.
 */
package com.talnodex.ttec.fragment;

import android.content.Intent;
import android.view.View;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.NoDataAdapter;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.circle.CircleBenefitsDetailActivity;
import com.talnodex.ttec.adapter.Circle.CircleActivityListAdapter;
import com.talnodex.ttec.custom.model.circle.CircleActivityDeleteVO;
import com.talnodex.ttec.custom.model.circle.CircleActivityVO;
import com.talnodex.ttec.custom.view.DialogTwoButton;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.model.CircleManangeActivity;
import com.talnodex.ttec.utils.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleActivityFragment extends BaseFragment implements XListView.IXListViewListener {

	private XListView lv_circle_manage_list;
	/**
	 * Last page requested. It starts at 0 so the first onLoadMore asks for page 1, and it is set
	 * to the server's currentPage after each successful reply.
	 */
	private int pageNo;
	private int pageSize;
	private int totalCount;
	/**
	 * Unknown until the first reply arrives, so MAX_VALUE lets the first onLoadMore pass the
	 * page-limit check.
	 */
	private int totalPage = Integer.MAX_VALUE;
	private Circle circle;
	private ArrayList<CircleManangeActivity> data;
	private CircleActivityListAdapter adapter;
	private CircleActivityListAdapter.AdapterOperation adapterOperation;
	/**
	 * Row index of the pending delete, which delActivity reads back when the server confirms.
	 */
	private int delPosition = -1;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_circle_manage_list;
	}

	@Override
	protected void initView() {
		lv_circle_manage_list = (XListView) contentView.findViewById(R.id.lv_circle_manage_list);
	}

	@Override
	protected void initEvent() {
		lv_circle_manage_list.setPullLoadEnable(true);
		lv_circle_manage_list.setPullRefreshEnable(false);
		lv_circle_manage_list.setXListViewListener(this);
	}

	@Override
	protected void initData() {
		// Expects a Serializable Circle under the "circle" argument; its id scopes both the list
		// and delete requests.
		circle = (Circle) getArguments().getSerializable("circle");
		pageSize = 20;
		pageNo = 0;
		adapterOperation = new CircleActivityListAdapter.AdapterOperation() {

			@Override
			public void del(final int position) {
				final DialogTwoButton dtb = new DialogTwoButton(getActivity());
				dtb.setMessage("确认要删除该圈活动吗?");
				dtb.setOnLetButtonClick("取消", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dtb.dismiss();
					}
				});
				dtb.setOnRightButtonClick("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						delCircleActivity(position);
						dtb.dismiss();
					}
				});
				dtb.show();
			}

			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent();
				intent.putExtra("objectId", data.get(position).getId());
				intent.putExtra("category", data.get(position).getCategory());
				intent.setClass(getActivity(), CircleBenefitsDetailActivity.class);
				startActivity(intent);
			}
			
		};
		
		onLoadMore();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
			return;
		}
		// Once the last page has been loaded (for example pageNo 3 with totalPage 3), only the
		// loading indicators are reset and no request is sent.
		if (pageNo >= totalPage) {
			stopLoad();
			return;
		}
		pageNo++;
		getCircleActivity();
	}

	private void stopLoad() {
		lv_circle_manage_list.stopRefresh();
		lv_circle_manage_list.stopLoadMore();
		lv_circle_manage_list.setRefreshTime("刚刚");
	}

	private void getCircleActivity() {
		CircleActivityVO vo = new CircleActivityVO(pageNo, pageSize, circle.getId());
		// The tag "getActivities" routes the reply to the @Response method on this fragment that
		// has the same value.
		vo.request(getActivity().getApplication(), "getActivities", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getActivities")
	public void getActivities(JSONObject json) {
		// Indicators are stopped before anything else, so they reset on every outcome, including
		// the early returns below.
		stopLoad();
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
			return;
		}
		if (json == null) {
			// Undoes the increment from onLoadMore so the same page is asked for again. The
			// placeholder appears only if no page has ever loaded.
			pageNo -= 1;
			if (data == null)
				setListViewNoData(lv_circle_manage_list);
			return;
		}

		try {
			String result = json.getString("result");
			// "1" is an error that carries a desc message and "0" is success; any other result
			// changes nothing beyond the stopped indicators.
			if ("1".equals(result)) {
				pageNo -= 1;
				String desc = json.getString("desc");
				showToast(desc);
				if (data == null)
					setListViewNoData(lv_circle_manage_list);
			} else if ("0".equals(result)) {
				json = json.getJSONObject("data").getJSONObject("activitys");
				pageSize = json.getInt("pageSize");
				pageNo = json.getInt("currentPage");
				totalCount = json.getInt("totalCount");
				totalPage = json.getInt("totalPage");
				// Server paging decides whether pull-to-load stays enabled: page 2 of 5 keeps it
				// on, page 5 of 5 turns it off.
				if (pageNo == totalPage) {
					lv_circle_manage_list.setPullLoadEnable(false);
				} else {
					lv_circle_manage_list.setPullLoadEnable(true);
				}
				JSONArray listdata = null;
				if (json.has("listdata")) {
					listdata = json.getJSONArray("listdata");
				}
				if (listdata != null && listdata.length() != 0) {
					// The first non-empty page builds the adapter around the data list. Later
					// pages are appended to that same list and shown through notifyDataSetChanged.
					if (data == null) {
						data = JSONUtil.toBeans(listdata, CircleManangeActivity.class);
						adapter = new CircleActivityListAdapter(getActivity(), data, circle);
						adapter.setAdapterOperation(adapterOperation);
						lv_circle_manage_list.setAdapter(adapter);
					} else {
						data.addAll(JSONUtil.toBeans(listdata, CircleManangeActivity.class));
						adapter.notifyDataSetChanged();
					}
				} else {
					// An empty later page leaves the rows already shown untouched.
					if (data == null) {
						setListViewNoData(lv_circle_manage_list);
					}
				}
			}

		} catch (Exception e) {
			// A missing key or wrong type in the reply is only printed, and the list keeps its
			// previous state.
			e.printStackTrace();
		}
	}

	/**
	 * Swaps in a one-row placeholder adapter and turns off pull-to-load.
	 */
	private void setListViewNoData(XListView listView) {
		ArrayList<String> data = new ArrayList<String>();
		data.add("暂无数据");
		NoDataAdapter adapter = new NoDataAdapter(getActivity(), data);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
	}

	private void delCircleActivity(int position) {
		delPosition = position;
		CircleManangeActivity ma = data.get(position);
		// Activities flagged by getBoolend are refused without a request; category 1 gets the
		// benefits message and any other category gets the interaction message.
		if (ma.getBoolend()) {
			if (ma.getCategory() == 1) {
				showToast("不能删除进行中的福利");
			} else {
				showToast("不能删除进行中的互动");
			}
		} else {
			// The progress dialog stays up until delActivity dismisses it.
			createDialog("正在处理...");
			CircleActivityDeleteVO vo = new CircleActivityDeleteVO(circle.getId(), 1, data.get(position).getId());
			vo.request(getActivity().getApplication(), "delActivity", this);
		}
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "delActivity")
	public void delActivity(JSONObject json) {
		// Dismissed first so the progress dialog closes on every path, including network failure
		// and a null reply.
		dismissDialog();
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
			return;
		}
		if (json == null) {
			return;
		}
		try {
			String result = json.getString("result");
			if ("1".equals(result)) {
				String desc = json.getString("desc");
				showToast(desc);
			} else if ("0".equals(result)) {
				showToast("删除成功");
				// Removes the row at the index saved when the delete request was sent.
				data.remove(delPosition);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
