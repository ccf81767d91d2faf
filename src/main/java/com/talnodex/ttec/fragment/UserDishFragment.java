/*
 * Lists the user's saved dish collections page by page and lets the user open or delete one.
 * onLoadMore moves pageNo forward and sends a collection request tagged "getCollections".
 * getCollections(JSONObject) takes the page numbers from the reply and either creates the adapter
 * on the first page with rows or appends later pages. Deleting goes through a confirmation dialog,
 * keeps the row in delPosition, and removes it when the "delUserCollection" reply reports success.
 * Coming back from a detail screen with RESULT_OK reloads from page 1, and reloadList makes the
 * next reply replace the rows.
 */
package com.talnodex.ttec.fragment;

import android.content.Intent;
import android.view.View;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.NoDataAdapter;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.MenuDetailActivity;
import com.talnodex.ttec.adapter.home.UserDishListAdapter;
import com.talnodex.ttec.custom.model.person.UserCollectionDeleteVO;
import com.talnodex.ttec.custom.model.person.UserCollectionVO;
import com.talnodex.ttec.custom.view.DialogTwoButton;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.UserCollection;
import com.talnodex.ttec.utils.JSONUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDishFragment extends BaseFragment implements XListView.IXListViewListener {
	/**
	 * Starts at Integer.MAX_VALUE so the first onLoadMore passes the last-page check before any
	 * reply has given the real count.
	 */
	private int totalPage = Integer.MAX_VALUE;
	private int totalCount;
	private ArrayList<UserCollection> data;
	private UserDishListAdapter adapter;
	private ImageLoader imageLoader;

	private XListView lv_circle_manage_list;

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
		imageLoader = ImageLoader.getInstance();

		lv_circle_manage_list.setPullLoadEnable(true);
		lv_circle_manage_list.setPullRefreshEnable(false);
		lv_circle_manage_list.setXListViewListener(this);
		// Pauses image loading while the list is scrolled or flung.
		lv_circle_manage_list.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, true, true));

		adapterOperation = new UserDishListAdapter.AdapterOperation() {
			@Override
			public void onItemClick(final int position) {

				if (isNetWorkAvailable()) {
					Intent intent = new Intent();
					// The clicked position is used directly as an index into data.
					UserCollection collection = data.get(position);
					intent.putExtra("data", collection);
					intent.putExtra("dishesId", collection.getObjectId());
					intent.setClass(getActivity(), MenuDetailActivity.class);
					// The result comes back in onActivityResult, where RESULT_OK starts a full
					// reload.
					startActivityForResult(intent, requestCode_item);
				} else {
					showToast(getString(R.string.check_net));
				}

			}

			@Override
			public void del(final int position) {
				final DialogTwoButton dtb = new DialogTwoButton(getActivity());
				dtb.setMessage("确认要删除该菜谱吗?");
				dtb.setOnLetButtonClick("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dtb.dismiss();
					}
				});
				dtb.setOnRightButtonClick("删除", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						delCollection(position);
						dtb.dismiss();
					}
				});
				dtb.show();
			}
		};
	}

	@Override
	protected void initData() {
		pageSize = 20;
		// data is null on the first load, so page 1 is fetched. Otherwise the rows kept from
		// earlier are bound to a fresh adapter without a new request.
		if (data == null) {
			// onLoadMore raises this to 1 before sending.
			pageNo = 0;
			onLoadMore();
		} else {
			adapter = new UserDishListAdapter(getActivity(), data, imageLoader);
			adapter.setAdapterOperation(adapterOperation);
			lv_circle_manage_list.setAdapter(adapter);
		}
	}

	private int pageNo = 0;
	private int pageSize = 20;
	/**
	 * Set on return from the detail screen so that the next successful reply clears the old rows
	 * before adding the new ones.
	 */
	private boolean reloadList;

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
		} else if (pageNo >= totalPage) {
			stopLoad();
		} else {
			// Raised before sending and lowered again in getCollections on failure, so a failed
			// pull retries the same page. For example, 2 becomes 3 for the request and goes back
			// to 2 if it fails.
			pageNo++;
			getCollectDishes();
		}
	}

	private void getCollectDishes() {
		createDialog("正在加载...");
		UserCollectionVO vo = new UserCollectionVO(pageNo, pageSize, 1);// 1代表菜谱
		vo.request(getActivity().getApplication(), "getCollections", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getCollections")
	public void getCollections(JSONObject json) {
		stopLoad();
		dismissDialog();
		// Back to the last loaded page unless a successful answer sets pageNo below.
		pageNo--;
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
		} else if (json == null) {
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
					JSONObject groups = json.getJSONObject("data").getJSONObject(
							"collectList");
					// The server's paging values overwrite the local ones, including the pageSize
					// used for later requests.
					pageSize = groups.getInt("pageSize");
					pageNo = groups.getInt("currentPage");
					totalCount = groups.getInt("totalCount");
					totalPage = groups.getInt("totalPage");
					if (reloadList && data != null) {
						data.clear();
						adapter.notifyDataSetChanged();
					}
					reloadList = false;

					// On the last page pull-to-load is switched off; the bottom toast appears only
					// when there was more than one page.
					if (pageNo == totalPage) {
						lv_circle_manage_list.setPullLoadEnable(false);
						if (totalPage > 1) {
							showToast("触底啦");
						}
					} else {
						lv_circle_manage_list.setPullLoadEnable(true);
					}

					JSONArray listdata = null;
					if (groups.has("listdata")) {
						listdata = groups.getJSONArray("listdata");
					}

					if (listdata != null && listdata.length() != 0) {
						// The first page with rows creates the list and its adapter; data stays
						// null until then, which the no-data checks depend on.
						if (data == null) {
							data = JSONUtil.toBeans(listdata,
									UserCollection.class);

							adapter = new UserDishListAdapter(getActivity(), data,
									imageLoader);
							adapter.setAdapterOperation(adapterOperation);
							lv_circle_manage_list.setAdapter(adapter);
						} else {
							data.addAll(JSONUtil.toBeans(listdata,
									UserCollection.class));
							adapter.notifyDataSetChanged();
						}
					} else {
						// An empty page shows the placeholder only when nothing loaded before, so
						// rows already shown stay on screen.
						if (data == null)
							setListViewNoData(lv_circle_manage_list);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setListViewNoData(XListView listView) {
		// This local list shadows the data field, which stays untouched, so a later page can still
		// build the real adapter.
		ArrayList<String> data = new ArrayList<String>();
		data.add("暂无数据");
		NoDataAdapter adapter = new NoDataAdapter(getActivity(), data);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
	}

	private UserDishListAdapter.AdapterOperation adapterOperation;
	/**
	 * Row chosen for deletion, -1 until a delete is requested; a successful reply removes this
	 * index.
	 */
	private int delPosition = -1;

	private void delCollection(int position) {
		createDialog("正在处理...");
		delPosition = position;
		UserCollectionDeleteVO vo = new UserCollectionDeleteVO(data
				.get(position).getId(), (short) 1);
		vo.request(getActivity().getApplication(), "delUserCollection", this);

	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "delUserCollection")
	public void delUserCollection(JSONObject json) {
		dismissDialog();
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
		} else if (json == null) {
		} else {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					showToast("删除成功");
					// The row is removed by the index saved when the delete was sent.
					data.remove(delPosition);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static final int requestCode_item = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the dish-detail request code is handled here; other results go no further than the
		// superclass call.
		if (requestCode == requestCode_item
				&& resultCode == getActivity().RESULT_OK) {
			// Loads the list again from the first page; the rows are replaced when it answers.
			pageNo = 0;
			reloadList = true;
			onLoadMore();
		}
	}
}
