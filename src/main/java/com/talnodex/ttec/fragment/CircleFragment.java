/*
 * Shows the circle tab, with three sections listing the user's circles, the latest circles and the
 * hot circles, each capped at three rows plus a "show all" link. Loading runs as a chain:
 * getMyCircles requests the first list, and each response handler starts the next request (my,
 * then latest, then hot), so the three calls never overlap. The loading dialog opened in initData
 * is closed by the last handler, getHotCircle. Two broadcast receivers and onActivityResult
 * restart the chain from getMyCircles after a circle or login change. The receivers are registered
 * on the host activity in initEvent and unregistered in onDestroy.
 */
package com.talnodex.ttec.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.LoginActivity;
import com.talnodex.ttec.activity.circle.CircleHomeActivity;
import com.talnodex.ttec.activity.circle.CircleListActivity;
import com.talnodex.ttec.activity.circle.CircleSearchActivity;
import com.talnodex.ttec.adapter.Circle.CircleListAdapter;
import com.talnodex.ttec.broadcastreceiver.LoginChangeBroadcast;
import com.talnodex.ttec.custom.model.circle.HotCircleVO;
import com.talnodex.ttec.custom.model.circle.LatestCircleVO;
import com.talnodex.ttec.custom.model.circle.MyCircleVO;
import com.talnodex.ttec.custom.view.ListListView;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.utils.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleFragment extends BaseFragment {

	private SwipeRefreshLayout swipe_rly; // 下拉刷新组件
	private ImageButton iv_search; // 搜索
	private LinearLayout ll_to_master; // 申请成为圈主
	private Button btn_make_master; // 申请成为圈主
	private TextView tv_my_cricle_all; // 全部我的圈子
	private ListListView lv_my_circle; // 我的圈子列表
	private TextView tv_latest_cricle_all; // 全部最新圈子
	private ListListView lv_latest_circle; // 最新圈子
	private TextView tv_hot_cricle_all; // 全部热门圈子
	private ListListView lv_hot_circle; // 热门圈子列表
	private LinearLayout ll_my_circles; // 我的圈子
	private TextView tv_no_join_cicle; // 没有加入圈子
	private LinearLayout ll_latest_circles; // 最新圈子
	private LinearLayout ll_hot_circles; // 热门圈子

	public final static String broadcast_action_circle_change = "com.xyhc.broadcast_action_circle_change"; // 圈子发生改变

	/**
	 * Filter for the circle-change action; it is registered together with circleBroadCast on the
	 * host activity.
	 */
	private IntentFilter circleIntent;
	private com.talnodex.ttec.fragment.CircleFragment.CircleBroadCast circleBroadCast;

	/**
	 * Registered on the host activity for the login-change action; its listener reloads the user's
	 * circles.
	 */
	private LoginChangeBroadcast loginChangeBroadcast;

	/**
	 * Each adapter is rebuilt on every successful response, and is given at most the first three
	 * items of the matching list below.
	 */
	private CircleListAdapter myCircleAdapter;
	private CircleListAdapter lastestCircleAdapter;
	private CircleListAdapter hotCircleAdapter;
	/**
	 * The full parsed lists, kept so that a row click can map its position back to a Circle; they
	 * stay null until the first non-empty success response.
	 */
	private ArrayList<Circle> myCircles;
	private ArrayList<Circle> lastestCircles;
	private ArrayList<Circle> hotCircles;

	/**
	 * Only requestCode_home gets handling in onActivityResult; results for the other two codes are
	 * ignored.
	 */
	private static final int requestCode_search_circle = 0;
	private static final int requestCode_home = 1;
	private static final int requestCode_circle_list = 2;

	@Override
	protected int getContentLayout() {
		return R.layout.layout_circle;
	}

	@Override
	protected void initView() {
		swipe_rly = (SwipeRefreshLayout) contentView
				.findViewById(R.id.swipe_rly);
		iv_search = (ImageButton) contentView.findViewById(R.id.iv_search);
		ll_to_master = (LinearLayout) contentView
				.findViewById(R.id.ll_to_master);
		btn_make_master = (Button) contentView
				.findViewById(R.id.btn_make_master);
		tv_my_cricle_all = (TextView) contentView
				.findViewById(R.id.tv_my_cricle_all);
		lv_my_circle = (ListListView) contentView
				.findViewById(R.id.lv_my_circle);
		tv_latest_cricle_all = (TextView) contentView
				.findViewById(R.id.tv_latest_cricle_all);
		lv_latest_circle = (ListListView) contentView
				.findViewById(R.id.lv_latest_circle);
		tv_hot_cricle_all = (TextView) contentView
				.findViewById(R.id.tv_hot_cricle_all);
		lv_hot_circle = (ListListView) contentView
				.findViewById(R.id.lv_hot_circle);
		ll_my_circles = (LinearLayout) contentView
				.findViewById(R.id.ll_my_circles);
		tv_no_join_cicle = (TextView) contentView
				.findViewById(R.id.tv_no_join_cicle);
		ll_latest_circles = (LinearLayout) contentView
				.findViewById(R.id.ll_latest_circles);
		ll_hot_circles = (LinearLayout) contentView
				.findViewById(R.id.ll_hot_circles);
	}

	@Override
	protected void initEvent() {

		// Pull-to-refresh re-runs initData, so it reopens the loading dialog and restarts the
		// whole my/latest/hot chain; getMyCircle stops the spinner.
		swipe_rly.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				initData();
			}
		});

		iv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same login test as the other handlers: a userId of 0 or an empty session id
				// counts as logged out and opens LoginActivity instead.
				if (ConfigInfo.getInstance().getUserId() == 0
						|| "".equals(ConfigInfo.getInstance().getSessionId())) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), CircleSearchActivity.class);
					startActivityForResult(intent, requestCode_search_circle);
				}
			}
		});

		btn_make_master.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		tv_my_cricle_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ConfigInfo.getInstance().getUserId() == 0
						|| "".equals(ConfigInfo.getInstance().getSessionId())) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					// The type value (1 = mine, 2 = latest, 3 = hot) and the title are passed as
					// extras so that CircleListActivity knows which full list to load.
					startCircleListActivity("我的圈子", 1);
				}
			}
		});

		tv_latest_cricle_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ConfigInfo.getInstance().getUserId() == 0
						|| "".equals(ConfigInfo.getInstance().getSessionId())) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					startCircleListActivity("最新圈子", 2);
				}
			}
		});

		tv_hot_cricle_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ConfigInfo.getInstance().getUserId() == 0
						|| "".equals(ConfigInfo.getInstance().getSessionId())) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					startCircleListActivity("最热圈子", 3);
				}
			}
		});

		lv_my_circle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (ConfigInfo.getInstance().getUserId() == 0
						|| "".equals(ConfigInfo.getInstance().getSessionId())) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					// The adapter shows only the first three items of myCircles, in the same
					// order, so a position from 0 to 2 picks the matching entry in the full list.
					if (myCircles != null) {
						startCircleHomeActivity(myCircles.get(position));
					}
				}
			}
		});

		lv_latest_circle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (ConfigInfo.getInstance().getUserId() == 0
						|| "".equals(ConfigInfo.getInstance().getSessionId())) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					if (lastestCircles != null) {
						startCircleHomeActivity(lastestCircles.get(position));
					}
				}
			}
		});

		lv_hot_circle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (ConfigInfo.getInstance().getUserId() == 0
						|| "".equals(ConfigInfo.getInstance().getSessionId())) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					if (hotCircles != null) {
						startCircleHomeActivity(hotCircles.get(position));
					}
				}
			}
		});

		// 注册圈子变化广播
		circleBroadCast = new CircleBroadCast();// 实例化广播对象
		// The receiver is bound to the activity, not the fragment, so onDestroy must unregister it
		// from the same activity.
		circleIntent = new IntentFilter();
		circleIntent.addAction(broadcast_action_circle_change);// 加入Action
		getActivity().registerReceiver(circleBroadCast, circleIntent);

		loginChangeBroadcast = new LoginChangeBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talnodex.ttec.broadcastreceiver.login.change");
		getActivity().registerReceiver(loginChangeBroadcast, filter);

		// After a login change the section first falls back to the "no circles joined" text, so an
		// old user's list is not left showing, and then it refetches; that refetch runs the latest
		// and hot requests again as well.
		loginChangeBroadcast
				.setLoginChangeListener(new LoginChangeBroadcast.onLoginChangeListener() {
					@Override
					public void loginStateChange() {
						lv_my_circle.setVisibility(View.GONE);
						tv_no_join_cicle.setVisibility(View.VISIBLE);
						getMyCircles();
					}

				});

	}

	/**
	 * Opens the full list for one section; its result code is requestCode_circle_list, which
	 * onActivityResult does not handle.
	 */
	private void startCircleListActivity(String title, int type) {
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		intent.setClass(getActivity(), CircleListActivity.class);
		startActivityForResult(intent, requestCode_circle_list);
	}

	/**
	 * The tapped circle goes to CircleHomeActivity under the key "circle"; if it returns
	 * RESULT_OK, onActivityResult reloads the user's circles.
	 */
	private void startCircleHomeActivity(Circle circle) {
		Intent intent = new Intent();
		intent.putExtra("circle", circle);
		intent.setClass(getActivity(), CircleHomeActivity.class);
		startActivityForResult(intent, requestCode_home);
	}

	@Override
	protected void initData() {
		// userId is inherited from the base fragment; a non-zero value hides the apply-for-owner
		// row, and nothing in this class shows the row again.
		if (userId != 0) {
			ll_to_master.setVisibility(View.GONE);
		}
		// Closed in getHotCircle, the last link of the chain that starts here.
		createDialog("正在加载...");
		getMyCircles();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void getMyCircles() {
		// Asks for page 1 with 20 items; only the first three are shown, and the size is used to
		// decide whether the "all" link appears.
		MyCircleVO vo = new MyCircleVO(1, 20, "false");
		vo.request(getActivity().getApplication(), "getMyCircle", this);
	}

	/**
	 * 我的圈子返回
	 * 
	 * @param json
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getMyCircle")
	public void getMyCircle(JSONObject json) {
		// Always stops the swipe spinner, even when the fragment has been detached.
		swipe_rly.setRefreshing(false);
		if (getActivity() != null) {
			// The next request starts before this response is parsed, so the latest and hot
			// sections still load when this one fails, throws or returns early.
			getLatestCircles();
			if (!isNetWorkAvailable()) {
				showToast(getString(R.string.check_net));
			} else {
				// A null response is treated as "no circles joined": the list is hidden and the
				// placeholder text is shown.
				if (json == null) {
					lv_my_circle.setVisibility(View.GONE);
					tv_no_join_cicle.setVisibility(View.VISIBLE);
				} else {
					try {
						String result = json.getString("result");
						// result "1" means the server reported an error, and its desc is shown as
						// a toast; "0" means success; any other value changes nothing on screen.
						if ("1".equals(result)) {
							String desc = json.getString("desc");
							showToast(desc);
							lv_my_circle.setVisibility(View.GONE);
							tv_no_join_cicle.setVisibility(View.VISIBLE);
						} else if ("0".equals(result)) {
							JSONObject myGroups = json.getJSONObject("data")
									.getJSONObject("groups");
							JSONArray listdata = null;
							if (myGroups.has("listdata")) {
								listdata = myGroups.getJSONArray("listdata");
							}
							// A missing or empty listdata array counts as no circles; the return
							// leaves the try block, but the latest-circle request has already been
							// sent.
							if (listdata == null || listdata.length() == 0) {
								lv_my_circle.setVisibility(View.GONE);
								tv_no_join_cicle.setVisibility(View.VISIBLE);
								return;
							}
							lv_my_circle.setVisibility(View.VISIBLE);
							tv_no_join_cicle.setVisibility(View.GONE);
							myCircles = JSONUtil
									.toBeans(listdata, Circle.class);
							// Example: with 5 circles, the "all" link is shown and the adapter
							// gets subList(0, 3); with 3 or fewer, the link is hidden and every
							// item is shown.
							if (myCircles.size() > 3) {
								tv_my_cricle_all.setVisibility(View.VISIBLE);
							} else {
								tv_my_cricle_all.setVisibility(View.GONE);
							}
							myCircleAdapter = new CircleListAdapter(
									getActivity(), imageLoader,
									myCircles.size() > 3 ? myCircles.subList(0,
											3) : myCircles);
							lv_my_circle.setAdapter(myCircleAdapter);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void getLatestCircles() {
		LatestCircleVO vo = new LatestCircleVO(1, 20, "false");
		vo.request(getActivity().getApplication(), "getLatestCircle", this);
	}

	/**
	 * 最新圈子
	 * 
	 * @param json
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getLatestCircle")
	public void getLatestCircle(JSONObject json) {
		if (getActivity() != null) {
			// Starts the hot-circle request before parsing, which keeps the chain going whatever
			// this response holds.
			getHotCircles();
			if (!isNetWorkAvailable()) {
				showToast(getString(R.string.check_net));
			} else {
				if (json == null) {
					// Unlike the my-circles section, failure or an empty list here hides the whole
					// latest section rather than showing a placeholder.
					ll_latest_circles.setVisibility(View.GONE);
				} else {
					try {
						String result = json.getString("result");
						if ("1".equals(result)) {
							String desc = json.getString("desc");
							showToast(desc);
							ll_latest_circles.setVisibility(View.GONE);
						} else if ("0".equals(result)) {
							JSONObject myGroups = json.getJSONObject("data")
									.getJSONObject("groups");
							JSONArray listdata = null;
							if (myGroups.has("listdata")) {
								listdata = myGroups.getJSONArray("listdata");
							}
							if (listdata == null || listdata.length() == 0) {
								ll_latest_circles.setVisibility(View.GONE);
								return;
							}
							ll_latest_circles.setVisibility(View.VISIBLE);
							lastestCircles = JSONUtil.toBeans(listdata,
									Circle.class);
							// Same three-row cap as the my-circles section: more than three items
							// shows the "all" link, and the adapter gets only the first three.
							if (lastestCircles.size() > 3) {
								tv_latest_cricle_all
										.setVisibility(View.VISIBLE);
							} else {
								tv_latest_cricle_all.setVisibility(View.GONE);
							}
							lastestCircleAdapter = new CircleListAdapter(
									getActivity(), imageLoader,
									lastestCircles.size() > 3 ? lastestCircles
											.subList(0, 3) : lastestCircles);
							lv_latest_circle.setAdapter(lastestCircleAdapter);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void getHotCircles() {
		HotCircleVO vo = new HotCircleVO(1, 20, "false");
		vo.request(getActivity().getApplication(), "getHotCircle", this);
	}

	/**
	 * 热门圈子
	 * 
	 * @param json
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getHotCircle")
	public void getHotCircle(JSONObject json) {
		if (getActivity() != null) {
			// End of the chain, so the dialog opened in initData is dismissed here, before the
			// response is checked.
			dismissDialog();
			if (!isNetWorkAvailable()) {
				showToast(getString(R.string.check_net));
			} else {
				if (json == null) {
					// A null response hides the entire hot section.
					ll_hot_circles.setVisibility(View.GONE);
				} else {
					try {
						String result = json.getString("result");
						if ("1".equals(result)) {
							String desc = json.getString("desc");
							showToast(desc);
							ll_hot_circles.setVisibility(View.GONE);
						} else if ("0".equals(result)) {
							JSONObject myGroups = json.getJSONObject("data")
									.getJSONObject("groups");
							JSONArray listdata = null;
							if (myGroups.has("listdata")) {
								listdata = myGroups.getJSONArray("listdata");
							}
							if (listdata == null || listdata.length() == 0) {
								ll_hot_circles.setVisibility(View.GONE);
								return;
							}
							ll_hot_circles.setVisibility(View.VISIBLE);
							hotCircles = JSONUtil
									.toBeans(listdata, Circle.class);
							// Same three-row cap and "all" link rule as the other two sections.
							if (hotCircles.size() > 3) {
								tv_hot_cricle_all.setVisibility(View.VISIBLE);
							} else {
								tv_hot_cricle_all.setVisibility(View.GONE);
							}
							hotCircleAdapter = new CircleListAdapter(
									getActivity(), imageLoader,
									hotCircles.size() > 3 ? hotCircles.subList(
											0, 3) : hotCircles);
							lv_hot_circle.setAdapter(hotCircleAdapter);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from CircleHomeActivity triggers a reload, which reruns the full
		// my/latest/hot chain.
		switch (requestCode) {
		case requestCode_home:
			if (getActivity().RESULT_OK == resultCode) {
				getMyCircles();
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes both registerReceiver calls made on the activity in initEvent.
		getActivity().unregisterReceiver(circleBroadCast);
		getActivity().unregisterReceiver(loginChangeBroadcast);
	}

	/**
	 * Inner receiver that reloads the user's circles when the circle-change action declared above
	 * is broadcast.
	 */
	private class CircleBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					CircleFragment.broadcast_action_circle_change)) {
				getMyCircles();
			}
		}

	}

}
