/*
 * Shows the user's activity messages as a paged pull-to-refresh list. request() asks for page
 * pageNo of Constants.REQUEST_NUMBER items. getInterList replaces the list for a first page or
 * appends for later pages, and stores totalPage so load-more knows when to stop. Tapping an item
 * opens the launch or detail screen for a result, and onActivityResult then removes that item or
 * marks it read, using the index saved in poi.
 */
package com.talnodex.ttec.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.Constants;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.circle.CircleBenefitsDetailActivity;
import com.talnodex.ttec.activity.circle.CircleBenefitsLaunchActivity;
import com.talnodex.ttec.adapter.ActiveAdapter;
import com.talnodex.ttec.custom.model.GetInterListVo;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.MsgInfo;
import com.talnodex.ttec.utils.JSONUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgActiveFragment extends BaseFragment {
	private LinearLayout llNoData;
	private XListView lvActive;

	private ActiveAdapter activeAdapter;
	private List<MsgInfo> maList;
	/**
	 * Page to request next. When a paged request fails it is stepped back by one, so a retry asks
	 * for the same page again.
	 */
	private int pageNo = 1;
	private SimpleDateFormat sdf;
	private boolean isLoading;
	/**
	 * Set when the launch screen returns RESULT_OK and the item has been removed, so the
	 * fall-through read-state step does not mark the item that now sits at poi.
	 */
	private boolean isDelete;
	/**
	 * false makes the next reply replace maList as a first page, and true makes it append. It also
	 * picks stopRefresh or stopLoadMore in the callback.
	 */
	private boolean isPaging;

	private int totalCount;
	private int totalPage;

	/**
	 * Lets the no-more-data toast appear only once until a new first page is loaded.
	 */
	private boolean isOverTips = true;

	/**
	 * Last page loaded successfully. With totalPage 3 and page 1 shown, load-more moves pageNo
	 * from 1 to 2; on success num becomes 2, and on failure pageNo drops back to 1.
	 */
	private int num = 1;
	/**
	 * Only the first request shows the waiting dialog; the first reply turns this off for good.
	 */
	private boolean isDialogLoad = true;

	/**
	 * Index into maList of the item last opened, read back in onActivityResult.
	 */
	private int poi;
	private int position;

	private static final int DELETE_MSG = 1;
	private static final int READ_STATE = 2;

	@Override
	protected int getContentLayout() {
		return R.layout.fragment_msg_active;
	}

	@Override
	protected void initView() {
		llNoData = (LinearLayout) contentView.findViewById(R.id.llNoData);
		lvActive = (XListView) contentView.findViewById(R.id.lvActive);

		lvActive.setPullLoadEnable(true);
		lvActive.setPullRefreshEnable(true);
		lvActive.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Keeps the current page in num so load-more can resume from it if this refresh
				// fails.
				num = pageNo;
				pageNo = 1;
				isPaging = false;
				request();
			}

			@Override
			public void onLoadMore() {
				if (!isNetWorkAvailable()) {
					showToast(getString(R.string.check_net));
					return;
				}
				// Restores the last loaded page, which undoes the reset to 1 left by a failed
				// refresh.
				pageNo = num;
				if (pageNo < totalPage) {
					num = pageNo;
					pageNo++;
					isPaging = true;
					isLoading = true;
					request();
				} else if (isOverTips) {
					isOverTips = false;
					showToast(getString(R.string.no_more_data));
				}
			}
		});
	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void initData() {
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		maList = new ArrayList<MsgInfo>();
		activeAdapter = new ActiveAdapter(getActivity(), maList);
		lvActive.setAdapter(activeAdapter);
		lvActive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// List positions run one ahead of maList indexes. A master opening a category 1
				// message sent by another user gets the launch screen, whose result may delete the
				// message; every other tap opens the detail screen.
				if (ConfigInfo.getInstance().isMaster()
						&& maList.get(position - 1).getReceiveUid().longValue() != maList
								.get(position - 1).getSendUid().longValue()
						&& maList.get(position - 1).getCategory().intValue() == 1) {
					intent.setClass(getActivity(),
							CircleBenefitsLaunchActivity.class);
					intent.putExtra("messageId", maList.get(position - 1).getId());
					poi = position - 1;
					intent.putExtra("objectId", maList.get(position - 1)
							.getObjectId());
					startActivityForResult(intent, DELETE_MSG);
				} else {
					intent.setClass(getActivity(),
							CircleBenefitsDetailActivity.class);
					intent.putExtra("category", maList.get(position - 1)
							.getCategory());
					intent.putExtra("messageId", maList.get(position - 1).getId());
					poi = position - 1;
					intent.putExtra("objectId", maList.get(position - 1)
							.getObjectId());
					startActivityForResult(intent, READ_STATE);
				}
			}
		});

		request();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DELETE_MSG:
			if (resultCode == getActivity().RESULT_OK) {
				maList.remove(poi);
				activeAdapter.notifyDataSetChanged();
				isDelete = true;
			}
			// 无 break，继续执行 READ_STATE 的处理
		case READ_STATE:
			if (resultCode == getActivity().RESULT_OK) {
				if (!isDelete) {
					isDelete = false;
					if (maList.size() > 0) {
						maList.get(poi).setReadState(1);
					}
				}
				isDelete = false;
				activeAdapter.notifyDataSetChanged();
			}
			// MSG_STATE_READ marks the item read even without RESULT_OK.
			if(resultCode == CircleBenefitsLaunchActivity.MSG_STATE_READ){
				if (maList.size() > 0) {
					maList.get(poi).setReadState(1);
				}
				activeAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	private void request() {
		if (isDialogLoad) {
			createDialog(getString(R.string.waiting));
		}
		GetInterListVo vo = new GetInterListVo(userId, pageNo,
				Constants.REQUEST_NUMBER,
				"http://m.foodapp.example/foodtime/message/getMsgActive");
		vo.request(getActivity().getApplication(), "getInterList", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getInterList")
	public void getInterList(JSONObject json) {
		// 当前Frament未加载到Activity上时，做一下加载判断
		if (getActivity() == null) {
			dismissDialog();
			return;
		}
		if (isPaging) {
			lvActive.stopLoadMore();
		} else {
			lvActive.stopRefresh();
		}
		if (isDialogLoad) {
			isDialogLoad = false;
			dismissDialog();
		}

		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
			// Undoes the increment made by onLoadMore; page 1 is never stepped below 1.
			if (pageNo > 1) {
				pageNo--;
			}
			return;
		}
		if (json == null) {
			if (pageNo > 1) {
				pageNo--;
			}
			return;
		}
		String result;
		try {
			result = json.getString("result");
			if ("1".equals(result)) {
				if (pageNo > 1) {
					pageNo--;
				}
				String desc = json.getString("desc");
				showToast(desc);
			} else if ("0".equals(result)) {
				lvActive.setRefreshTime(sdf.format(System.currentTimeMillis()));
				num = pageNo;

				isLoading = false;

				// First page: clears the old messages, shows the footer again and allows the
				// no-more-data toast once more.
				if (!isPaging) {
					maList.clear();
					isOverTips = true;
					lvActive.showFooderView();
					isPaging = true;
				}

				JSONObject sysMessage = json.getJSONObject("data")
						.getJSONObject("sysMessage");
				totalCount = sysMessage.getInt("totalCount");
				totalPage = sysMessage.getInt("totalPage");
				JSONArray listdata = sysMessage.getJSONArray("listdata");
				maList.addAll(JSONUtil.toBeans(listdata, MsgInfo.class));

				activeAdapter.setmData(maList);
				activeAdapter.notifyDataSetChanged();

				// A reply shorter than a full page means there is nothing further, so the footer
				// is hidden.
				if (listdata.length() < Constants.REQUEST_NUMBER) {
					lvActive.stopLoadMore();
					lvActive.hideFooderView();
				}

				if (maList.size() == 0) {
					llNoData.setVisibility(View.VISIBLE);
				} else {
					llNoData.setVisibility(View.GONE);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
