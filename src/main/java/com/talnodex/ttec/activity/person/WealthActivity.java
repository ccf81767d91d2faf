/*
 * Shows the user's wealth history as a list that can be pulled to refresh or to load more, fetched
 * one fixed time window at a time counting back from a single end time. request() sends a
 * "getWealthInfo" call whose JSON reply arrives on the UI thread in getWealthInfo(), which appends
 * parsed day items to wdiList and refreshes the adapter. The list listener resets to page 1 on
 * refresh and steps pageNo up on load more, stopping once the current window starts at or before
 * the server's firstTime. pageNo, num and isPaging are shared by these paths and rolled back when
 * a request fails.
 */
package com.talnodex.ttec.activity.person;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.adapter.WealthDateItemAdapter;
import com.talnodex.ttec.custom.model.person.WealthInfoVo;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.WealthDateItem;
import com.talnodex.ttec.model.WealthItem;
import com.talnodex.ttec.utils.CommonUtils;
import com.talnodex.ttec.utils.JSONUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 财富值
 *
 */
public class WealthActivity extends BaseActivity implements View.OnClickListener {

	// 控件
	private ImageButton ibBack;
	private TextView tvTitle;
	private XListView lvDateItem;

	private WealthDateItemAdapter wdiAdapter;
	private SimpleDateFormat sdf;

	private List<WealthDateItem> wdiList;
	/**
	 * Page being requested; page n covers the n-th window back from requestTimeEnd.
	 */
	private int pageNo = 1;
	private long startTime;
	private long endTime;
	/**
	 * Earliest time reported by the server; load more continues only while startTime is later than
	 * it.
	 */
	private long firstTime;
	/**
	 * False while a refresh is pending, so the next successful reply clears the list; that reply
	 * sets it back to true.
	 */
	private boolean isPaging;
	private long requestTimeEnd;
	private long interval;
	private boolean isLoading;
	/**
	 * Lets the "no more data" toast show only once until the next successful refresh.
	 */
	private boolean isOverTips = true;
	/**
	 * Last page that loaded successfully; load more restarts from it.
	 */
	private int num = 1;
	/**
	 * Only the first request shows the waiting dialog, which the first reply clears.
	 */
	private boolean isDialogLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wealth);

		// initData must run before initViews because the adapter is built on wdiList.
		initData();
		initViews();

		request();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		wdiList = new ArrayList<WealthDateItem>();
	}

	/**
	 * 请求服务器
	 */
	private void request() {
		if (isDialogLoad) {
			createDialog(getString(R.string.waiting));
		}
		// The window end and length are fixed on the first request and reused afterwards,
		// including on refresh.
		if (requestTimeEnd == 0) {
			requestTimeEnd = CommonUtils.getEndTime();
			interval = CommonUtils.getInterval(20);
		}
		// Example: with end E and interval I, page 1 asks for E-I to E and page 2 for E-2I to E-I,
		// so windows meet without overlapping.
		startTime = requestTimeEnd - interval * pageNo;
		endTime = requestTimeEnd - interval * (pageNo - 1);
		WealthInfoVo vo = new WealthInfoVo(startTime, endTime);
		vo.request(getApplication(), "getWealthInfo", this);
	}

	/**
	 * 获取用户财富值信息
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getWealthInfo")
	public void getWealthInfo(JSONObject json) {
		// Stops whichever indicator matches the kind of request that just finished.
		if (isPaging) {
			lvDateItem.stopLoadMore();
		} else {
			lvDateItem.stopRefresh();
		}
		if (isDialogLoad) {
			isDialogLoad = false;
			dismissDialog();
		}
		if (json == null) {
			// A missing or failed reply undoes the increment made by onLoadMore, so the same page
			// is asked for again next time.
			if (pageNo > 1) {
				pageNo--;
			}
			showToast(getString(R.string.check_net));
		} else {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {// 失败
					if (pageNo > 1) {
						pageNo--;
					}
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {// 成功
					lvDateItem.setRefreshTime(sdf.format(System.currentTimeMillis()));
					num = pageNo;
					isLoading = false;
					// A refresh starts a fresh list and re-arms the footer and the end-of-data
					// toast.
					if (!isPaging) {// 刷新时重新计数
						wdiList.clear();
						isOverTips = true;
						lvDateItem.stopLoadMore();
						lvDateItem.showFooderView();
						isPaging = true;
					}
					JSONObject data  = json.getJSONObject("data");
					firstTime = data.getLong("firstTime");
					JSONArray returnList = data.getJSONArray("returnList");
					// Each entry becomes one date item with its time string, total score and list
					// of wealth items.
					for (int i = 0; i < returnList.length(); i++) {
						WealthDateItem wdi = new WealthDateItem();
						JSONObject wdiJson = returnList.getJSONObject(i);
						wdi.setTime(wdiJson.getString("timeStr"));
						wdi.setScore(wdiJson.getInt("totalDollar"));
						wdi.setItems(JSONUtil.toBeans(wdiJson.getJSONArray("wealthList"), WealthItem.class));
						wdiList.add(wdi);
					}
					wdiAdapter.setWdiList(wdiList);
					wdiAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("人民刀");

		lvDateItem = (XListView) findViewById(R.id.lvDateItem);
		lvDateItem.setPullLoadEnable(true);
		lvDateItem.setPullRefreshEnable(true);
		lvDateItem.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {// 刷新
				// Saving the current page in num lets a later load more resume from it if this
				// refresh fails.
				if (isPaging) {
					num = pageNo;
				}
				pageNo = 1;
				isPaging = false;
				request();
			}

			@Override
			public void onLoadMore() {
				if (!isNetWorkAvailable()) {
					showToast(getString(R.string.check_net));
				} else {
					// Starts from the last page that loaded successfully.
					pageNo = num;
					// startTime belongs to the last requested window; once it is no later than
					// firstTime, no older data exists.
					if (startTime > firstTime) {
						num = pageNo;
						pageNo++;
						isPaging = true;
						isLoading = true;
						request();
					} else {
						if (isOverTips) {// 只提示一次(没有更多。)
							isOverTips = false;
							showToast(getString(R.string.no_more_data));
							lvDateItem.stopLoadMore();
							lvDateItem.hideFooderView();
						}
					}
				}
			}
		});
		wdiAdapter = new WealthDateItemAdapter(this, wdiList);
		lvDateItem.setAdapter(wdiAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		}
	}
}
