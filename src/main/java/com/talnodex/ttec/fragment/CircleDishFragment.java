/*
 * Shows a circle's recipes as a paged, sorted list where a manager can open, delete, recommend or
 * unrecommend each one. Paging follows the same cycle as the activity list: onLoadMore increments
 * pageNo and requests getDishes, and the reply takes over the server's paging values and appends
 * rows. After each load and each recommend change, the whole list is sorted again with
 * Collections.sort, so row positions can move. Recommend and unrecommend store the touched row in
 * recommendPosition, change its flag only after the server confirms, and send a broadcast. A local
 * check refuses a new recommendation while any loaded row is already recommended.
 */
package com.talnodex.ttec.fragment;

import android.content.Intent;
import android.view.View;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.NoDataAdapter;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.MenuDetailActivity;
import com.talnodex.ttec.adapter.Circle.CircleDishListAdapter;
import com.talnodex.ttec.custom.model.circle.CircleDishDeleteVO;
import com.talnodex.ttec.custom.model.circle.CircleDishRecommendVO;
import com.talnodex.ttec.custom.model.circle.CircleDishVO;
import com.talnodex.ttec.custom.view.DialogTwoButton;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.model.CircleDish;
import com.talnodex.ttec.utils.JSONUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleDishFragment extends BaseFragment implements XListView.IXListViewListener {

	private XListView lv_circle_manage_list;
	private int pageNo;
	private int pageSize;
	private int totalCount;
	private int totalPage = Integer.MAX_VALUE;
	/**
	 * The shared ImageLoader singleton, passed both to the adapter and to the scroll listener.
	 */
	private ImageLoader imageLoader;
	private Circle circle;
	private ArrayList<CircleDish> data;
	private CircleDishListAdapter adapter;
	private CircleDishListAdapter.AdapterOperation adapterOperation;
	private int delPosition = -1;
	/**
	 * Row index of the pending recommend or unrecommend request, read back by the matching reply
	 * handler.
	 */
	private int recommendPosition = -1;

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
		imageLoader = ImageLoader.getInstance();
		lv_circle_manage_list.setPullLoadEnable(true);
		lv_circle_manage_list.setPullRefreshEnable(false);
		lv_circle_manage_list.setXListViewListener(this);
		// Pauses image loading while the list is scrolling and while it is flinging.
		lv_circle_manage_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		// Built here and reused whenever initData creates an adapter, both for restored rows and
		// for the first loaded page.
		adapterOperation = new CircleDishListAdapter.AdapterOperation() {

			@Override
			public void recommend(int position) {
				operateRecommend(position);
			}

			@Override
			public void del(final int position) {
				final DialogTwoButton dtb = new DialogTwoButton(getActivity());
				dtb.setMessage("确认要删除该圈菜谱吗?");
				dtb.setOnLetButtonClick("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dtb.dismiss();
					}
				});
				dtb.setOnRightButtonClick("删除", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						delCircleDish(position);
						dtb.dismiss();
					}
				});
				dtb.show();
			}

			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent();
				CircleDish dish = data.get(position);
				intent.putExtra("data", dish);
				intent.putExtra("dishesId", dish.getCookbookId());
				intent.setClass(getActivity(), MenuDetailActivity.class);
				startActivity(intent);
			}

		};
	}

	@Override
	protected void initData() {
		circle = (Circle) getArguments().getSerializable("circle");
		pageSize = 20;
		// If the list already holds rows from an earlier load, the view is rebuilt around them and
		// no request is sent.
		if (data == null) {
			pageNo = 0;
			onLoadMore();//自动加载
		} else {			
			adapter = new CircleDishListAdapter(getActivity(), data, circle, imageLoader);
			adapter.setAdapterOperation(adapterOperation);
			lv_circle_manage_list.setAdapter(adapter);
		}
	}

	@Override
	public void onRefresh() {

	}

	private void stopLoad() {
		lv_circle_manage_list.stopRefresh();
		lv_circle_manage_list.stopLoadMore();
		lv_circle_manage_list.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore() {
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
			return;
		}
		// After the last page, only the indicators are reset; for example, pageNo 4 with totalPage
		// 4 sends nothing.
		if (pageNo >= totalPage) {
			stopLoad();
			return;
		}
		pageNo++;
		getCircleDishes();
	}

	private void getCircleDishes() {
		CircleDishVO vo = new CircleDishVO(pageNo, pageSize, circle.getId());
		vo.request(getActivity().getApplication(), "getDishes", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getDishes")
	public void getDishes(JSONObject json) {
		stopLoad();
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
			return;
		}
		if (json == null) {
			// Rolls back the increment so the next pull asks for the same page again.
			pageNo -= 1;
			if (data == null)
				setListViewNoData(lv_circle_manage_list);
			return;
		}
		try {
			String result = json.getString("result");
			if ("1".equals(result)) {
				pageNo -= 1;
				String desc = json.getString("desc");
				showToast(desc);
				if (data == null)
					setListViewNoData(lv_circle_manage_list);
			} else if ("0".equals(result)) {
				json = json.getJSONObject("data").getJSONObject("groupCookbooks");
				pageSize = json.getInt("pageSize");
				pageNo = json.getInt("currentPage");
				totalCount = json.getInt("totalCount");
				totalPage = json.getInt("totalPage");
				// Page 3 of 3 disables pull-to-load; any earlier page keeps it enabled.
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
					if (data == null) {
						data = JSONUtil.toBeans(listdata, CircleDish.class);
						// Uses CircleDish's natural ordering. Because the combined list is sorted
						// again after every append, new rows can land among earlier ones.
						Collections.sort(data);//排序
						adapter = new CircleDishListAdapter(getActivity(), data, circle, imageLoader);
						adapter.setAdapterOperation(adapterOperation);
						lv_circle_manage_list.setAdapter(adapter);
					} else {
						data.addAll(JSONUtil.toBeans(listdata, CircleDish.class));
						Collections.sort(data);//排序
						adapter.notifyDataSetChanged();
					}
				} else {
					if (data == null) {
						setListViewNoData(lv_circle_manage_list);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a single placeholder row in place of the recipe adapter.
	 */
	private void setListViewNoData(XListView listView) {
		ArrayList<String> data = new ArrayList<String>();
		data.add("暂无数据");
		NoDataAdapter adapter = new NoDataAdapter(getActivity(), data);
		listView.setAdapter(adapter);
	}

	private void delCircleDish(int position) {
		createDialog("正在处理...");
		// Saved so delDish knows which row to remove when the server confirms.
		delPosition = position;
		CircleDishDeleteVO vo = new CircleDishDeleteVO(
				circle.getId(), 1, data.get(position).getId());
		vo.request(getActivity().getApplication(), "delDish", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "delDish")
	public void delDish(JSONObject json) {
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
				// Removes the row by the index saved in delCircleDish.
				data.remove(delPosition);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void operateRecommend(int position) {
		CircleDish dish = data.get(position);
		// For a dish that is not recommended, all rows loaded so far are scanned, and the request
		// is refused if any of them is already recommended.
		if (!dish.getIsRecommend()) {
			//判断是否已存在推荐菜谱
			boolean isExist = false;
			for (CircleDish dis : data) {
				if (dis.getIsRecommend()) {
					isExist = true;
					break;
				}
			}
			if (isExist) {
				showToast("已有推荐菜谱");
			} else {
				recommendCircleDish(position);
			}
		} else {
			// A dish that is already recommended is unrecommended without any further check.
			unRecommendCircleDish(position);
		}
	}

	private void unRecommendCircleDish(int position) {
		// Stored before the request so unRecommendDish can find the row when the reply arrives.
		recommendPosition = position;
		createDialog("正在处理...");
		CircleDishRecommendVO vo = new CircleDishRecommendVO(
				circle.getId(), 1, data.get(position).getId(), false);
		vo.request(getActivity().getApplication(), "unRecommendDish", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "unRecommendDish")
	public void unRecommendDish(JSONObject json) {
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
				showToast("取消推荐成功");
				// The broadcast goes out before the local flag changes, and it carries only the
				// action, with no extras.
				sendDataChangeNotification();
				// Clears the flag on the saved row, then sorts again, so the row may move to a new
				// position.
				data.get(recommendPosition).setIsRecommend(false);
				Collections.sort(data);//排序
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void recommendCircleDish(int position) {
		recommendPosition = position;
		createDialog("正在处理...");
		CircleDishRecommendVO vo = new CircleDishRecommendVO(
				circle.getId(), 1, data.get(position).getId(), true);
		vo.request(getActivity().getApplication(), "recommendDish", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "recommendDish")
	public void recommendDish(JSONObject json) {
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
				showToast("推荐成功");

				sendDataChangeNotification();
				// Sets the flag on the saved row and sorts again; the sort can move this row to a
				// new position.
				data.get(recommendPosition).setIsRecommend(true);
				Collections.sort(data);//排序
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Announces a recommendation change with a fixed action string; only receivers registered for
	 * that exact action get it.
	 */
	private void sendDataChangeNotification() {
		Intent intent = new Intent();
		intent.setAction("broadcast_action_recommend_dish_change");
		getActivity().sendBroadcast(intent);
	}

}
