/*
 * Shows a user's circles page with three sections: my circles, latest circles and hot circles.
 * Each section is filled from its own server request and shows at most three rows, plus an "all"
 * link when more came back. The requests run as a chain. The handler for my circles fires the
 * latest request, whose handler fires the hot request, and the hot handler closes the loading
 * dialog opened by initData. Pull-to-refresh, the circle-change broadcast, the login-change
 * listener and an OK result from a circle's home page all restart the chain at my circles. Both
 * receivers are registered in initEvent and unregistered in onDestroy.
 */
package com.talnodex.ttec.activity.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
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
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCircleActivity extends BaseActivity {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult acts only on
	 * requestCode_home.
	 */
	private final static int requestCode_search_circle=0;//搜索圈子
	private final static int requestCode_home=1;//圈子详情
	private final static int requestCode_circle_list=2;//圈子列表
	private ImageButton	ibBack,iv_search;
	private ListListView  lv_hot_circle,lv_latest_circle,lv_my_circle;
	private SwipeRefreshLayout swipe_rly;
	private LinearLayout ll_my_circles,ll_latest_circles,ll_hot_circles,ll_to_master;
	private TextView tv_no_join_cicle,tv_my_cricle_all,tv_latest_cricle_all,tv_hot_cricle_all;
	private Button btn_make_master;

	//我的圈子
	private CircleListAdapter myCircleAdapter;
	/**
	 * The full parsed lists are kept beside their adapters, and row clicks index into these lists.
	 * This works because each adapter shows a prefix of the same list.
	 */
	private ArrayList<Circle> myCircles;
	//最新圈子
	private CircleListAdapter lastestCircleAdapter;
	private ArrayList<Circle> lastestCircles;
	//最热圈子
	private CircleListAdapter hotCircleAdapter;
	private ArrayList<Circle> hotCircles;

	/**
	 * The action a sender must use so that CircleBroadCast reloads my circles; being public, other
	 * classes can read it.
	 */
	public final static String broadcast_action_circle_change = "com.xyhc.broadcast_action_circle_change";
	private CircleBroadCast circleBroadCast;
	private IntentFilter circleIntent;
	/**
	 * Registered in initEvent for broadcast_action_circle_change. On a match it re-requests my
	 * circles, and through the response chain that also reloads latest and hot.
	 */
	private class CircleBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(broadcast_action_circle_change)){
				getMyCircles();
			}

		}
	}

	/**
	 * Registered in initEvent for the login change action; its listener reloads my circles.
	 */
	private LoginChangeBroadcast loginChangeBroadcast;

	/**
	 * Order matters here: initView fills the view fields that initEvent attaches listeners to, and
	 * initData runs last so the first request starts after the listeners and receivers are in
	 * place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_circle);
		initView();
		initEvent();
		initData();
	}


	protected void initView() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		swipe_rly = (SwipeRefreshLayout) findViewById(R.id.swipe_rly);
		iv_search = (ImageButton) findViewById(R.id.iv_search);

		ll_to_master = (LinearLayout) findViewById(R.id.ll_to_master);
		btn_make_master = (Button) findViewById(R.id.btn_make_master);

		tv_my_cricle_all = (TextView) findViewById(R.id.tv_my_cricle_all);
		lv_my_circle = (ListListView) findViewById(R.id.lv_my_circle);

		tv_latest_cricle_all = (TextView) findViewById(R.id.tv_latest_cricle_all);
		lv_latest_circle = (ListListView) findViewById(R.id.lv_latest_circle);
		tv_hot_cricle_all = (TextView) findViewById(R.id.tv_hot_cricle_all);
		lv_hot_circle = (ListListView) findViewById(R.id.lv_hot_circle);

		ll_my_circles = (LinearLayout) findViewById(R.id.ll_my_circles);
		tv_no_join_cicle = (TextView) findViewById(R.id.tv_no_join_cicle);

		ll_latest_circles = (LinearLayout) findViewById(R.id.ll_latest_circles);
		ll_hot_circles = (LinearLayout) findViewById(R.id.ll_hot_circles);

	}

	protected void initEvent() {
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// A swipe reruns initData, so it also reopens the loading dialog; the spinner is stopped
		// in getMyCircle when the first response arrives.
		swipe_rly.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}
		});

		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent ();
				intent.setClass(UserCircleActivity.this,CircleSearchActivity.class);
				startActivityForResult(intent,requestCode_search_circle);
			}
		});

		btn_make_master.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Each "all" link passes its section title and a type number (1 my, 2 latest, 3 hot) to
		// CircleListActivity.
		tv_my_cricle_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startCircleListActivity("我的圈子",1);
			}
		});
		tv_latest_cricle_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startCircleListActivity("最新圈子",2);
			}
		});
		tv_hot_cricle_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startCircleListActivity("最热圈子",3);
			}
		});

		lv_my_circle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into the full list because the adapter was built from
				// its first items, so rows 0 to 2 are the same Circle objects.
				if(myCircles != null){
					startCircleHomeActivity(myCircles.get(position));
				}
			}
		});

		lv_latest_circle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(lastestCircles != null){
					startCircleHomeActivity(lastestCircles.get(position));
				}
			}
		});

		lv_hot_circle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(hotCircles != null){
					startCircleHomeActivity(hotCircles.get(position));
				}
			}
		});

		// Each list pauses image loading through the shared imageLoader while it is scrolled or
		// flung.
		lv_my_circle.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		lv_latest_circle.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		lv_hot_circle.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));

		//注册刷新圈子广播
		circleBroadCast = new CircleBroadCast();
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		circleIntent = new IntentFilter();
		circleIntent.addAction(broadcast_action_circle_change);
		registerReceiver(circleBroadCast, circleIntent);

		//注册登陆状态改变广播
		loginChangeBroadcast = new LoginChangeBroadcast();
		IntentFilter ifChange = new IntentFilter();
		ifChange.addAction("com.talnodex.ttec.broadcastreceiver.login.change");
		registerReceiver(loginChangeBroadcast, ifChange);
		// A login change only reloads my circles (and the other two through the chain); it does
		// not recheck the ll_to_master visibility set in initData.
		loginChangeBroadcast.setLoginChangeListener(new LoginChangeBroadcast.onLoginChangeListener(){
			@Override
			public void loginStateChange() {
				getMyCircles();
			}
		});
	}

	/**
	 * Reports RESULT_CANCELED to the screen that started this one, then closes.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Opens the full list for one section; its result comes back under requestCode_circle_list,
	 * where onActivityResult takes no action.
	 */
	private void startCircleListActivity(String title,int type){
		Intent intent = new Intent ();
		intent.putExtra("title",title);
		intent.putExtra("type",type);
		intent.setClass(UserCircleActivity.this,CircleListActivity.class);
		startActivityForResult(intent,requestCode_circle_list);
	}

	/**
	 * Passes the Circle itself as an extra, so Circle must be Serializable or Parcelable. An OK
	 * result from that screen reloads my circles.
	 */
	private void startCircleHomeActivity(Circle circle){
		Intent intent = new Intent();
		intent.putExtra("circle",circle);
		intent.setClass(UserCircleActivity.this, CircleHomeActivity.class);
		startActivityForResult(intent,requestCode_home);
	}

    /**
     * Starts a full load: hides ll_to_master when userId is nonzero, shows the loading dialog and
     * starts the three-request chain, whose last handler, getHotCircle, dismisses the dialog.
     */
    protected void initData() {
		if(userId!=0){
			ll_to_master.setVisibility(View.GONE);
		}
    	createDialog("正在加载...");
		getMyCircles();
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	// 获取我的圈子
	private void getMyCircles(){
		MyCircleVO myCircleVO = new MyCircleVO(1,20,"false");
        myCircleVO.request(getApplication(), "getMyCircle", this);
	}

	/**
	 * Runs on the UI thread for the response of the request named "getMyCircle" in getMyCircles.
	 */
	@Response(thread= ResponseInvokThread.UI_THREAD,value="getMyCircle")
	public void getMyCircle(JSONObject json){
		// The swipe spinner stops on this first response, before latest and hot have loaded.
		swipe_rly.setRefreshing(false);
		if(this!=null){
			// The next request fires before any check, so latest and hot still load when this
			// response is null, failed or unparsable.
			getLatestCircles();

			// With the network down, only a toast is shown and the section keeps whatever it
			// showed before.
			if(!super.isNetWorkAvailable()){
				showToast(getString(R.string.check_net));
				return;
			}
			if (json == null) {
				lv_my_circle.setVisibility(View.GONE);
				tv_no_join_cicle.setVisibility(View.VISIBLE);
				return;
			}
			try{
				String result = json.getString("result");
				// A result of "1" is an error carrying a desc message and "0" is success; any
				// other value leaves the section unchanged.
				if("1".equals(result)){//异常
					String desc = json.getString("desc");
					showToast(desc);
					lv_my_circle.setVisibility(View.GONE);
					tv_no_join_cicle.setVisibility(View.VISIBLE);
				}else if("0".equals(result)){//正常

					JSONObject dataObejct = json.getJSONObject("data");
					JSONObject groups = dataObejct.getJSONObject("groups");
					JSONArray listdata = null;
					// A missing listdata key is handled like an empty array: the list hides and
					// the no-joined text shows.
					if(groups.has("listdata")){
						listdata = groups.getJSONArray("listdata");
					}
					if(listdata == null || listdata.length() == 0){
						lv_my_circle.setVisibility(View.GONE);
						tv_no_join_cicle.setVisibility(View.VISIBLE);
					}else{
						lv_my_circle.setVisibility(View.VISIBLE);
						tv_no_join_cicle.setVisibility(View.GONE);
						myCircles=JSONUtil.toBeans(listdata,Circle.class);
						//超过3条时显示"全部"入口，列表只显示前3条
						if(myCircles.size()>3){
							tv_my_cricle_all.setVisibility(View.VISIBLE);
						}else{
							tv_my_cricle_all.setVisibility(View.GONE);
						}
						// With 5 circles the adapter gets subList(0,3), a view of items 0 to 2
						// backed by myCircles; with 3 or fewer it gets the whole list.
						myCircleAdapter = new CircleListAdapter(UserCircleActivity.this,imageLoader,myCircles.size()>3?myCircles.subList(0,3):myCircles);
						lv_my_circle.setAdapter(myCircleAdapter);
					}
				}
			}catch(Exception e){
				// A parse failure, such as a missing data or groups object, is only logged, and
				// views already changed in this call stay as they are.
				e.printStackTrace();
			}


		}
	}

	// 获取最新圈子
	private void getLatestCircles(){
		LatestCircleVO latestCircleVO = new LatestCircleVO(1,20,"false");
		latestCircleVO.request(getApplication(), "getLatestCircle", this);
	}

	/**
	 * Second link of the chain: fires the hot request first, then fills the latest section. Unlike
	 * my circles, a failure here hides the whole ll_latest_circles block rather than showing
	 * placeholder text.
	 */
	@Response(thread= ResponseInvokThread.UI_THREAD,value="getLatestCircle")
	public void getLatestCircle(JSONObject json){
		if(this!=null){
			getHotCircles();
			if(!super.isNetWorkAvailable()){
				showToast(getString(R.string.check_net));
				return;
			}
			if (json == null) {
				ll_latest_circles.setVisibility(View.GONE);
				return;
			}
			try{
				String result = json.getString("result");
				if("1".equals(result)){//异常
					String desc = json.getString("desc");
					showToast(desc);
					ll_latest_circles.setVisibility(View.GONE);
				}else if("0".equals(result)){//正常

					JSONObject dataObejct = json.getJSONObject("data");
					JSONObject groups = dataObejct.getJSONObject("groups");
					JSONArray listdata = null;
					if(groups.has("listdata")){
						listdata = groups.getJSONArray("listdata");
					}
					if(listdata == null || listdata.length() == 0){
						ll_latest_circles.setVisibility(View.GONE);
					}else{
						ll_latest_circles.setVisibility(View.VISIBLE);
						lastestCircles=JSONUtil.toBeans(listdata,Circle.class);
						//超过3条时显示"全部"入口，列表只显示前3条
						if(lastestCircles.size()>3){
							tv_latest_cricle_all.setVisibility(View.VISIBLE);
						}else{
							tv_latest_cricle_all.setVisibility(View.GONE);
						}
						lastestCircleAdapter = new CircleListAdapter(UserCircleActivity.this,imageLoader,lastestCircles.size()>3?lastestCircles.subList(0,3):lastestCircles);
						lv_latest_circle.setAdapter(lastestCircleAdapter);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}


		}
	}

	// 获取最热圈子
	private void getHotCircles(){
		HotCircleVO hotCircleVO = new HotCircleVO(1,20,"false");
		hotCircleVO.request(getApplication(), "getHotCircle", this);
	}

	/**
	 * Last link of the chain: dismisses the dialog before any check, so it closes even when the
	 * network is down or the response is null. Otherwise it fills the hot section the same way as
	 * the other two.
	 */
	@Response(thread= ResponseInvokThread.UI_THREAD,value="getHotCircle")
	public void getHotCircle(JSONObject json){
		if(this!=null){
			dismissDialog();
			if(!super.isNetWorkAvailable()){
				showToast(getString(R.string.check_net));
				return;
			}
			if (json == null) {
				ll_hot_circles.setVisibility(View.GONE);
				return;
			}
			try{
				String result = json.getString("result");
				if("1".equals(result)){//异常
					String desc = json.getString("desc");
					showToast(desc);
					ll_hot_circles.setVisibility(View.GONE);
				}else if("0".equals(result)){//正常

					JSONObject dataObejct = json.getJSONObject("data");
					JSONObject groups = dataObejct.getJSONObject("groups");
					JSONArray listdata = null;
					if(groups.has("listdata")){
						listdata = groups.getJSONArray("listdata");
					}
					if(listdata == null || listdata.length() == 0){
						ll_hot_circles.setVisibility(View.GONE);
					}else{
						ll_hot_circles.setVisibility(View.VISIBLE);
						hotCircles=JSONUtil.toBeans(listdata,Circle.class);
						//超过3条时显示"全部"入口，列表只显示前3条
						if(hotCircles.size()>3){
							tv_hot_cricle_all.setVisibility(View.VISIBLE);
						}else{
							tv_hot_cricle_all.setVisibility(View.GONE);
						}
						hotCircleAdapter = new CircleListAdapter(UserCircleActivity.this,imageLoader,hotCircles.size()>3?hotCircles.subList(0,3):hotCircles);
						lv_hot_circle.setAdapter(hotCircleAdapter);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}


		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case requestCode_search_circle:

				break;
			case requestCode_home:
				if(resultCode == RESULT_OK){
					getMyCircles();
				}
				break;
			case requestCode_circle_list:

				break;
		}
	}


	/**
	 * Unregisters both receivers registered in initEvent.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(circleBroadCast);
		unregisterReceiver(loginChangeBroadcast);
	}

}
