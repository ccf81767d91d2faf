/*
 * Shows a paged list of system messages in a pull-to-refresh list and opens a tapped message in a
 * detail screen. request() sends a page query tagged "getMsgList", and getMsgList(JSONObject)
 * receives the reply on the UI thread, replacing the rows after a refresh or appending them after
 * a load-more, as isPaging decides. pageNo is the page being asked for and num is the last page
 * that loaded, so onLoadMore works out the next page from num. Tapping a row also asks the server
 * to mark it read and changes its read state locally when that succeeds.
 */
package com.talnodex.ttec.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.Constants;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.person.MsgResultActivity;
import com.talnodex.ttec.adapter.MessageAdapter;
import com.talnodex.ttec.custom.model.GetActiveListVo;
import com.talnodex.ttec.custom.model.person.UpdateMsgStateVo;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.MsgInfo;
import com.talnodex.ttec.utils.JSONUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgMessageFragment extends BaseFragment {

	private LinearLayout llNoData;
	private XListView lvMessage;
	private MessageAdapter msgAdapter;
	private SimpleDateFormat sdf;
	private List<MsgInfo> mmList;
	private int pageNo = 1;
	private int totalCount;
	private int totalPage;
	private boolean isPaging;
	private boolean isLoading;
	/**
	 * Lets the "no more data" toast show only once; a successful refresh sets it back to true.
	 */
	private boolean isOverTips = true;
	/**
	 * Last page that loaded successfully. onLoadMore starts again from it, so after a failed
	 * request the next pull asks for the same page again.
	 */
	private int num = 1;
	private int position;
	/**
	 * Only the first request shows a progress dialog; the first reply clears this flag.
	 */
	private boolean isDialogLoad = true;
	/**
	 * Index of the last tapped row, read by the mark-as-read reply to update that row.
	 */
	private int poi;

	@Override
	protected int getContentLayout() {
		return R.layout.fragment_msg_message;
	}

	@Override
	protected void initView() {
		llNoData = (LinearLayout) contentView.findViewById(R.id.llNoData);
		lvMessage = (XListView) contentView.findViewById(R.id.lvMessage);
		lvMessage.setPullLoadEnable(true);
		lvMessage.setPullRefreshEnable(true);
		lvMessage.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {
				// Keeps the current page so that load-more can carry on from it if this refresh
				// fails.
				num = pageNo;
				pageNo = 1;
				isPaging = false;
				request();
			}

			public void onLoadMore() {
				if (!isNetWorkAvailable()) {
					showToast(getString(R.string.check_net));
				} else {
					pageNo = num;
					// totalPage stays 0 until a reply arrives, so pulls before the first
					// successful load fall into the no-more-data branch. Example: with num 2 and
					// totalPage 5, page 3 is requested.
					if (pageNo < totalPage) {
						num = pageNo;
						pageNo = pageNo + 1;
						isPaging = true;
						isLoading = true;
						request();
					} else {
						if (isOverTips) {
							isOverTips = false;
							showToast(getString(R.string.no_more_data));
						}
					}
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
		mmList = new ArrayList<MsgInfo>();
		msgAdapter = new MessageAdapter(getActivity(), mmList);

		lvMessage.setAdapter(msgAdapter);
		lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the list header, so items are offset by one
				updateMsgState(mmList.get(position - 1).getId());
				Intent adIntent = new Intent(getActivity(),
						MsgResultActivity.class);
				poi = position - 1;
				String content = mmList.get(position - 1).getContent();
				// Content holding one separator of three newlines is cut to the part after it, so
				// "A\n\n\nB" opens as "B". Content with no separator, or with more than one, is
				// shown whole.
				if (content.split("\n\n\n").length == 2) {
					content = content.split("\n\n\n")[1];
				}
				adIntent.putExtra("msg", content);
				adIntent.putExtra("date", mmList.get(position - 1).getCreateTime());
				startActivity(adIntent);
			}

			private void updateMsgState(long id) {
				UpdateMsgStateVo vo = new UpdateMsgStateVo(id);
				// The listener itself is passed as the receiver, so the annotated
				// updateMsgState(JSONObject) below gets the reply.
				vo.request(getActivity().getApplication(), "updateMsgState",
						this);
			}


			@Response(thread = ResponseInvokThread.UI_THREAD, value = "updateMsgState")
			public void updateMsgState(JSONObject json) {
				if (json != null) {
					try {
						String result = json.getString("result");
						if ("1".equals(result)) {

						} else if ("0".equals(result)) {
							// On success the row saved in poi at tap time is marked read and
							// redrawn.
							mmList.get(poi).setReadState(1);
							msgAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
		request();
	}

	private void request() {
		if (isDialogLoad) {
			createDialog(getString(R.string.waiting));
		}
		GetActiveListVo vo = new GetActiveListVo(userId, pageNo,
				Constants.REQUEST_NUMBER,
				"http://m.service.example/app/message/getMsgSystem");
		vo.request(getActivity().getApplication(), "getMsgList", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getMsgList")
	public void getMsgList(JSONObject json) {
		// If the fragment is detached by the time the reply arrives, only the dialog is dismissed.
		if (getActivity() == null) {
			dismissDialog();
		} else {

			// isPaging decides which spinner this reply stops: the footer for load-more, the
			// header for refresh.
			if (isPaging) {
				lvMessage.stopLoadMore();
			} else {
				lvMessage.stopRefresh();
			}

			if (isDialogLoad) {
				isDialogLoad = false;
				dismissDialog();
			}
			if (!isNetWorkAvailable()) {
				// Each failure path steps pageNo back so it does not rest on a page that never
				// loaded; page 1 is never lowered.
				if (pageNo > 1)
					pageNo--;
				showToast(getString(R.string.check_net));
			} else {
				if (json == null) {
					if (pageNo > 1)
						pageNo--;
				} else {
					{
						try {
							String result = json.getString("result");
							if ("1".equals(result)) {
								if (pageNo > 1)
									pageNo--;
								String desc = json.getString("desc");
								showToast(desc);

							} else if ("0".equals(result)) {
								lvMessage.setRefreshTime(sdf
										.format(System.currentTimeMillis()));
								num = pageNo;
								isLoading = false;
								// A refresh reply replaces the rows. isPaging is then set, so
								// later replies append until the next pull-to-refresh clears it
								// again.
								if (!isPaging) {
									mmList.clear();
									isOverTips = true;
									lvMessage.showFooderView();
									isPaging = true;
								}
								JSONObject jsonArray = json
										.getJSONObject("data")
										.getJSONObject("sysMessage");
								totalCount = jsonArray
										.getInt("totalCount");
								totalPage = jsonArray.getInt("totalPage");
								JSONArray listdata = jsonArray
										.getJSONArray("listdata");
								mmList.addAll(JSONUtil.toBeans(listdata,
										MsgInfo.class));
								msgAdapter.setmData(mmList);
								msgAdapter.notifyDataSetChanged();
								// A short page means no further rows, so the load-more footer is
								// hidden. For example, if REQUEST_NUMBER were 10, a page of 7 rows
								// would hide it.
								if (listdata.length() < Constants.REQUEST_NUMBER) {
									lvMessage.stopLoadMore();
									lvMessage.hideFooderView();
								}
								// The empty-state view follows the whole accumulated list, not the
								// size of this page.
								if (mmList.size() == 0) {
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
			}
		}
	}
}
