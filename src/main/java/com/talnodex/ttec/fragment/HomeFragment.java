/*
 * Builds the home tab: a banner slideshow, three headline lists that open meal, menu and circle
 * screens, and a panel about the user's own circle, each filled by a separate network request.
 * initView looks up the views and registers a login-change receiver, and initEvent wires clicks,
 * pull-to-refresh and a toolbar that stays pinned while scrolling. initData sends the requests and
 * runs again on pull-to-refresh and on every login-change broadcast. Each reply comes back to an
 * @Response method whose value matches the key given to request; it parses the result and data
 * JSON and binds adapters or views. Actions that need a signed-in user first open LoginActivity
 * for a result, and store what was clicked in fields so onActivityResult can finish the action.
 */
package com.talnodex.ttec.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.Constants;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.CircleIntroductionActivity;
import com.talnodex.ttec.activity.HomeSearchActivity;
import com.talnodex.ttec.activity.LoginActivity;
import com.talnodex.ttec.activity.MainActivity;
import com.talnodex.ttec.activity.MealAddActivity;
import com.talnodex.ttec.activity.MealDetailsActivity;
import com.talnodex.ttec.activity.MenuAddActivity;
import com.talnodex.ttec.activity.MenuDetailActivity;
import com.talnodex.ttec.activity.WebActivity;
import com.talnodex.ttec.activity.circle.CircleBenefitsDetailActivity;
import com.talnodex.ttec.activity.circle.CircleHomeActivity;
import com.talnodex.ttec.activity.person.PersonHomeActivity;
import com.talnodex.ttec.adapter.home.HomeAdapter;
import com.talnodex.ttec.adapter.home.HomeCircleAdapter;
import com.talnodex.ttec.broadcastreceiver.LoginChangeBroadcast;
import com.talnodex.ttec.custom.model.CircleRoleVo;
import com.talnodex.ttec.custom.model.home.HomeGoodsVO;
import com.talnodex.ttec.custom.model.home.HomeUserCircleDyncVO;
import com.talnodex.ttec.custom.model.home.HomeVO;
import com.talnodex.ttec.custom.view.ListListView;
import com.talnodex.ttec.custom.view.RoundedImageView;
import com.talnodex.ttec.custom.view.ScrollFixedTopView;
import com.talnodex.ttec.custom.view.SlideShowView;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.model.CircleActivity;
import com.talnodex.ttec.model.GoodsPics;
import com.talnodex.ttec.model.HomeModel;
import com.talnodex.ttec.utils.JSONUtil;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which action to resume after login: 0 is for the
     * add-dish, add-meal and change-circle buttons (told apart by actionType), 1 is for a circle
     * list item, and 2 is for a banner tap.
     */
    private static final int requestCode_for_login=0;
    private static final int requestCode_login_for_circle=1;
    private static final int requestCode_login_for_ads=2;
    private ScrollFixedTopView scrollView;
    private ImageButton ib_person;
    private ImageButton iv_search;
    private LinearLayout ll_tool;
    private ImageView iv_dish;
    private ImageView iv_fan;
    private RoundedImageView iv_header;
    private RelativeLayout rl_what_is;
    private TextView tv_what_is;
    private RelativeLayout rl_meal;
    private RelativeLayout rl_circle;
    private RelativeLayout rl_dish;
    private ListListView lv_food;
    private ListListView lv_dish;
    private ListListView lv_circle_watch;
    private ArrayList<HomeModel> foods;
    private ArrayList<HomeModel> dishes;
    private ArrayList<HomeModel> circles;
    private ArrayList<GoodsPics> goodsPics;
    private HomeAdapter foodAdapter;
    private HomeAdapter dishAdapter;
    private HomeCircleAdapter circleAdapter;

    private SlideShowView ssv_pics;
    private SwipeRefreshLayout swipe_rly;
    /**
     * Banner height read once in initView; the scroll listener compares the scroll offset against
     * it to decide where the toolbar sits.
     */
    private int height_pics;

    private LoginChangeBroadcast loginChangeBroadcast;

    /**
     * Group id of the last tapped circle item, kept in a field so it survives the login round
     * trip; it stays -1 until an item is tapped.
     */
    private Long groupIdForDetail=-1L;
    /**
     * Link and page id of the last tapped banner, kept for after login; url is only tested for
     * being non-empty, while the page that opens is built from pageId.
     */
    private String url;
    private int pageId;

    private ImageView ivSsvBg;

    private FrameLayout fl_user_circle_trends;
    private TextView tv_trends_desc;
    private LinearLayout ll_no_trends;
    private TextView tv_change_batch_circle;

    /**
     * Set by the getUserCircleDynamic reply and read by the tv_trends_desc click; either may be
     * null when the server sends no activity or group.
     */
    private CircleActivity circleActivity;
    private Circle circle;

    /**
     * Records which button sent the user to log in, so that a successful login under
     * requestCode_for_login opens the matching screen; the other two request codes ignore it.
     */
    private ActionType actionType;
    private enum ActionType{
        circle,meal,dish;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        swipe_rly = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_rly);
        ssv_pics = (SlideShowView) contentView.findViewById(R.id.ssv_pics);
        // Reads the height from the layout params before any layout pass, so the scroll threshold
        // is the declared banner height.
        height_pics = ssv_pics.getLayoutParams().height;
        // The same default background covers the stub, empty URI, loading and failure cases, so a
        // banner slot never shows blank; RGB_565 uses two bytes per pixel instead of four.
        ssv_pics.setOptions(new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.default_bg)//添加占位图
                .showImageForEmptyUri(R.mipmap.default_bg)
                .showImageOnLoading(R.mipmap.default_bg)
                .showImageOnFail(R.mipmap.default_bg)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build());
        ivSsvBg=(ImageView) contentView.findViewById(R.id.ivSsvBg);
        rl_what_is=(RelativeLayout) contentView.findViewById(R.id.rl_what_is);
        tv_what_is=(TextView) contentView.findViewById(R.id.tv_what_is);
        fl_user_circle_trends=(FrameLayout) contentView.findViewById(R.id.fl_user_circle_trends);
        tv_trends_desc=(TextView) contentView.findViewById(R.id.tv_trends_desc);
        ll_no_trends=(LinearLayout) contentView.findViewById(R.id.ll_no_trends);
        tv_change_batch_circle=(TextView) contentView.findViewById(R.id.tv_change_batch_circle);
        ib_person = (ImageButton) contentView.findViewById(R.id.ib_person);
        iv_search = (ImageButton) contentView.findViewById(R.id.iv_search);
        scrollView = (ScrollFixedTopView)contentView.findViewById(R.id.scrollView);
        ll_tool = (LinearLayout) contentView.findViewById(R.id.ll_tool);
        iv_dish=(ImageView) contentView.findViewById(R.id.iv_dish);
        iv_fan=(ImageView) contentView.findViewById(R.id.iv_fan);
        iv_header=(RoundedImageView) contentView.findViewById(R.id.iv_header);
        rl_meal=(RelativeLayout) contentView.findViewById(R.id.rl_meal);
        rl_circle=(RelativeLayout) contentView.findViewById(R.id.rl_circle);
        rl_dish=(RelativeLayout) contentView.findViewById(R.id.rl_dish);
        lv_food=(ListListView) contentView.findViewById(R.id.lv_food);
        lv_circle_watch=(ListListView) contentView.findViewById(R.id.lv_circle_watch);
        lv_dish=(ListListView) contentView.findViewById(R.id.lv_dish);

        // The receiver is registered here and unregistered in onDestroy; the two calls must stay
        // paired, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        loginChangeBroadcast = new LoginChangeBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talnodex.ttec.broadcastreceiver.login.change");
        getActivity().registerReceiver(loginChangeBroadcast, intentFilter);
        loginChangeBroadcast.setLoginChangeListener(new LoginChangeBroadcast.onLoginChangeListener() {

            @Override
            public void loginStateChange() {
                // A login or logout reloads everything, since the visible panels and the requests
                // sent in initData depend on the login state.
                initData();

            }
        });
    }

    @Override
    protected void initEvent() {
        swipe_rly.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh reuses initData; the spinner is stopped in showGoodsPics as soon as the
                // requests are sent, not when the replies arrive.
                initData();

            }
        });
        ib_person.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        iv_dish.setOnClickListener(this);
        iv_fan.setOnClickListener(this);
        rl_what_is.setOnClickListener(this);
        rl_meal.setOnClickListener(this);
        rl_circle.setOnClickListener(this);
        rl_dish.setOnClickListener(this);

        tv_trends_desc.setOnClickListener(this);
        tv_change_batch_circle.setOnClickListener(this);

        // Keeps ll_tool pinned: once the scroll offset t passes the banner height, the toolbar is
        // moved to y = t so it stays at the top of the visible area; otherwise it rests just under
        // the banner. With a banner 300 high, t = 450 gives y = 450 and t = 100 gives y = 300.
        scrollView.setOnScrollChangedListener(new ScrollFixedTopView.OnScrollChangedListener() {

            @Override
            public void onScrollChanged(int l, int t, int old_l, int old_t) {
                if(t>height_pics){
                    // A zero duration makes the move instant, so the toolbar tracks each scroll
                    // step without lagging behind.
                    ll_tool.animate().y(t).setDuration(0).start();
                }else{
                    ll_tool.animate().y(height_pics).setDuration(0).start();
                }

            }
        });

        lv_food.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The lists are null until the first getHeadLine reply; an out-of-range position
                // or any other failure is printed and the tap is ignored.
                if(foods!=null){
                    try {
                        HomeModel foodModel = foods.get(position);
                        Intent intent = new Intent();
                        // The item's subId is sent under the key "id"; the dish list below sends
                        // it under "dishesId".
                        intent.putExtra("id", foodModel.getSubId());
                        intent.setClass(getActivity(),
                                MealDetailsActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        lv_dish.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(dishes!=null){
                    try {
                        HomeModel dishModel = dishes.get(position);
                        Intent intent = new Intent();
                        intent.putExtra("dishesId", dishModel.getSubId());
                        intent.setClass(getActivity(),
                                MenuDetailActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        lv_circle_watch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(circles!=null){
                    try {
                        HomeModel circleWatch = circles.get(position);
                        // Stored before the login check so onActivityResult can still open this
                        // circle after a successful login.
                        groupIdForDetail=circleWatch.getSubId();
                        // Circle home needs a signed-in user; logged-out users log in first under
                        // requestCode_login_for_circle, which ignores actionType.
                        if(!ConfigInfo.getInstance().hasLogin()){
                            actionType=ActionType.dish;
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivityForResult(intent, requestCode_login_for_circle);
                        }else{
                            startCircleHome();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        ssv_pics.setOnItemClickListener(new SlideShowView.OnItemClickListener() {

            @Override
            public void OnItemClick(int position) {
                try {
                    // goodsPics is null until the banner reply arrives, so an early tap throws and
                    // is caught here.
                    url=goodsPics.get(position).getLink();
                    pageId=goodsPics.get(position).getPageId();
                    if(!ConfigInfo.getInstance().hasLogin()){
                        actionType=ActionType.dish;
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, requestCode_login_for_ads);
                    }else{
                        // An empty or null link opens nothing, both here and after login.
                        if(url!=null && !"".equals(url)){
                            startAdsDetail();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startAdsDetail(){
        Intent intent = new Intent();
        // Only pageId goes into the page address; url decides whether anything opens at all.
        intent.putExtra("url", "http://m.foodapp.example/foodtime/jsp/adTemplate/template1.jsp?id="+pageId);
        intent.setClass(getActivity(), WebActivity.class);
        startActivity(intent);
    }

    private void startCircleHome(){
        Intent intent = new Intent();
        // groupIdForDetail is a Long, so the extra is stored as a long.
        intent.putExtra("groupId", groupIdForDetail);
        intent.setClass(getActivity(),
                CircleHomeActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initData() {
        // Restarts the slideshow with the URLs it already holds before fresh banners arrive.
        ssv_pics.init();
        // Logged-out users see the introduction row instead of the circle panel, and no circle
        // requests are sent; when logged in, the getUserCircleDynamic reply decides which of the
        // two panels shows.
        if(!ConfigInfo.getInstance().hasLogin()){
            rl_what_is.setVisibility(View.VISIBLE);
            fl_user_circle_trends.setVisibility(View.GONE);
        }else{
            getUserCircleInfo();
            getUserCircleDyna();
        }
        // Headline lists and banners are loaded whatever the login state.
        showHeadline();
        showGoodsPics();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                Intent intent3 = new Intent(getActivity(), HomeSearchActivity.class);
                startActivity(intent3);
                break;
            case R.id.ib_person:
                // Login is judged here by a zero user id or an empty session id, not by hasLogin
                // as in the other branches.
                if (ConfigInfo.getInstance().getUserId() == 0
                        || "".equals(ConfigInfo.getInstance().getSessionId())) {
                    Intent intent4 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent4);
                } else {
                    Intent intent4 = new Intent(getActivity(), PersonHomeActivity.class);
                    // Opened for a result with Constants.RESULT_GO; onActivityResult has no case
                    // of its own for that code.
                    startActivityForResult(intent4, Constants.RESULT_GO);
                }
                break;
            case R.id.rl_what_is:
                Intent intentw = new Intent();
                intentw.setClass(getActivity(), CircleIntroductionActivity.class);
                startActivity(intentw);
                break;
            // Moves to the circle tab, signing in first if needed; actionType.circle makes a
            // successful login finish with the same tab switch.
            case R.id.tv_change_batch_circle:
                if(!ConfigInfo.getInstance().hasLogin()){
                    actionType=ActionType.circle;
                    Intent intent5 = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent5, requestCode_for_login);
                }else{
                    ((MainActivity)getActivity()).setTabSelection("FRAGMENT_FLAG_MAIN_CIRCLE");
                }
                break;
            case R.id.tv_trends_desc:
                // circleActivity is null when the server sent no activity; the resulting exception
                // is caught and nothing opens.
                try {
                    Intent intent6 = new Intent();
                    // The detail screen gets both the activity id and its category.
                    intent6.putExtra("objectId", circleActivity.getId());
                    intent6.putExtra("category", circleActivity.getCategory());
                    intent6.setClass(getActivity(), CircleBenefitsDetailActivity.class);
                    startActivity(intent6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rl_meal:
                ((MainActivity)getActivity()).setTabSelection("FRAGMENT_FLAG_MAIN_FF");
                break;
            case R.id.rl_circle:
                ((MainActivity)getActivity()).setTabSelection("FRAGMENT_FLAG_MAIN_CIRCLE");
                break;
            case R.id.rl_dish:
                ((MainActivity)getActivity()).setTabSelection("FRAGMENT_FLAG_MAIN_DISH");
                break;

            case R.id.iv_dish:
            {
                // Adding a dish needs a login; actionType.dish makes onActivityResult open
                // MenuAddActivity once login succeeds.
                if(!ConfigInfo.getInstance().hasLogin()){
                    actionType=ActionType.dish;
                    Intent intent4 = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent4, requestCode_for_login);
                }else{
                    Intent intent4 = new Intent(getActivity(), MenuAddActivity.class);
                    startActivity(intent4);
                }
            }

                break;
            case R.id.iv_fan:
            {
                // Same flow as the dish button, with actionType.meal leading to MealAddActivity
                // after login.
                if(!ConfigInfo.getInstance().hasLogin()){
                    actionType=ActionType.meal;
                    Intent intent4 = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent4, requestCode_for_login);
                }else{
                    Intent intent4 = new Intent(getActivity(), MealAddActivity.class);
                    startActivity(intent4);
                }
            }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        getActivity().unregisterReceiver(loginChangeBroadcast);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case requestCode_for_login:
                // A cancelled or failed login does nothing; on RESULT_OK the stored actionType
                // picks the screen to open.
                if (getActivity().RESULT_OK == resultCode) {
                    if(actionType==ActionType.circle){
                        ((MainActivity)getActivity()).setTabSelection("FRAGMENT_FLAG_MAIN_CIRCLE");
                    }else if(actionType==ActionType.dish){
                        Intent intent4 = new Intent(getActivity(), MenuAddActivity.class);
                        startActivity(intent4);
                    }else if(actionType==ActionType.meal){
                        Intent intent4 = new Intent(getActivity(), MealAddActivity.class);
                        startActivity(intent4);
                    }
                }
                break;
            case requestCode_login_for_circle:
                if (getActivity().RESULT_OK == resultCode) {
                    startCircleHome();
                }
                break;
            case requestCode_login_for_ads:
                // After login, a banner opens only if the stored link is non-empty, just as on a
                // tap made while logged in.
                if (getActivity().RESULT_OK == resultCode && url!=null && !"".equals(url)) {
                    startAdsDetail();
                }
                break;
            default:
                break;
        }
    }

    /**获取群信息*/
    private void getUserCircleInfo() {
        // A progress dialog is shown here and dismissed at the start of circleRole, whatever the
        // reply.
        createDialog(getString(R.string.waiting));
        CircleRoleVo vo = new CircleRoleVo(ConfigInfo.getInstance()
                .getUserId(), "http://m.foodapp.example/foodtime/user/judgeGroupInfo");
        // The key "circleRole" routes the reply to the method annotated with the same value.
        vo.request(getActivity().getApplication(), "circleRole", this);
    }

    @Response(thread = ResponseInvokThread.UI_THREAD, value = "circleRole")
    public void circleRole(JSONObject json) {
        // Dismissing first ensures the dialog closes even when the reply is null or fails to
        // parse.
        dismissDialog();
        // A null reply is taken as a network problem and reported to the user.
        if(json==null){
            showToast(getString(R.string.chect_net));
            return;
        }
        try {
            String result = json.getString("result");
            // "1" means failure with a message in desc; "0" means success; any other result is
            // ignored.
            if ("1".equals(result)) {
                String desc = json.getString("desc");
                showToast(desc);
            } else if ("0".equals(result)) {
                JSONObject data = json.getJSONObject("data");
                int isMaster = data.getInt("isMaster");
                // Any non-zero isMaster counts as true.
                ConfigInfo.getInstance().saveIsMaster(
                        isMaster != 0);
                // The circle id is saved as -1 when the data has no group object.
                ConfigInfo.getInstance().saveCircleId(
                        data.has("group") ? data
                                .getJSONObject("group").getLong(
                                        "id") : -1L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**获取群内动态*/
    private void getUserCircleDyna() {
        HomeUserCircleDyncVO vo = new HomeUserCircleDyncVO();
        // The reply is routed to getUserCircleDynamic by its key.
        vo.request(getActivity().getApplication(), "getUserCircleDynamic", this);

    }

    @Response(thread = ResponseInvokThread.UI_THREAD, value = "getUserCircleDynamic")
    public void getUserCircleDynamic(JSONObject json) {
        // The fragment may be detached by the time the reply arrives; without this check the view
        // and resource calls below would fail.
        if (getActivity() == null)
            return;
        // Network availability is checked again on arrival, so a reply that came back while
        // offline shows a toast instead of being applied.
        if (!isNetWorkAvailable()) {
            showToast(getString(R.string.check_net));
            return;
        }
        if(json==null)return;
        try {
            String result = json.getString("result");
            if("1".equals(result)){
                // On failure the desc is read but not shown; it only has to exist, since a missing
                // key throws and the catch below absorbs it.
                json.getString("desc");
            }else if ("0".equals(result)) {
                JSONObject data = json.getJSONObject("data");
                JSONObject temp;
                // A missing activity or group key leaves the matching field null instead of
                // throwing.
                temp=data.has("activity")?data.getJSONObject("activity"):null;
                circleActivity=temp==null?null:(CircleActivity)JSONUtil.toBean(temp, CircleActivity.class);
                temp=data.has("group")?data.getJSONObject("group"):null;
                circle=temp==null?null:(Circle)JSONUtil.toBean(temp, Circle.class);
                // A missing hint key throws before any visibility changes, leaving the panels as
                // they were.
                Boolean hint=data.getBoolean("hint");
                // A true hint means the introduction row is shown in place of the circle panel,
                // just as for logged-out users.
                if(hint){
                    rl_what_is.setVisibility(View.VISIBLE);
                    fl_user_circle_trends.setVisibility(View.GONE);
                }else{
                    rl_what_is.setVisibility(View.GONE);
                    fl_user_circle_trends.setVisibility(View.VISIBLE);
                    // Category 1 activities always show; category 2 shows only once openStartTime,
                    // in epoch milliseconds, has passed. A category 2 activity whose start lies an
                    // hour ahead gets the "no trends" layout until then.
                    if(circleActivity!=null &&
                            (
                                    circleActivity.getCategory()==1
                                            || (circleActivity.getCategory()==2 && circleActivity.getOpenStartTime()<System.currentTimeMillis())
                            )
                            ){
                        ll_no_trends.setVisibility(View.GONE);
                        tv_trends_desc.setVisibility(View.VISIBLE);
                        // Title and description go on two lines of one text view.
                        tv_trends_desc.setText(circleActivity.getTitle()+"\n"+circleActivity.getDescription());

                    }else{
                        ll_no_trends.setVisibility(View.VISIBLE);
                        tv_trends_desc.setVisibility(View.GONE);
                    }
                    // Without a group, the header falls back to the default avatar, so a previous
                    // circle's picture is not left showing.
                    if(circle!=null){
                        ImageLoader imageLoader=ImageLoader.getInstance();
                        imageLoader.displayImage(
                                UrlHelper.getImageUrl(circle.getPicture()),
                                iv_header, new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.mipmap.default_head)
                                .showImageOnFail(R.mipmap.default_head).cacheInMemory(true)
                                .cacheOnDisc(true)
                                .bitmapConfig(Bitmap.Config.RGB_565).build());
                    }else{
                        iv_header.setImageResource(R.mipmap.default_head);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**获取【每餐发现】【餐单】【小组】数据*/
    private void showHeadline() {
        HomeVO vo = new HomeVO(1, 2);
        // The reply is routed to getHeadLine by its key.
        vo.request(getActivity().getApplication(), "getHeadLine", this);

    }

    @Response(thread = ResponseInvokThread.UI_THREAD, value = "getHeadLine")
    public void getHeadLine(JSONObject json) {
        // Same detach and network guards as getUserCircleDynamic.
        if (getActivity() == null)
            return;
        if (!isNetWorkAvailable()) {
            showToast(getString(R.string.check_net));
            return;
        }
        if(json==null){
            return;
        }
        try {
            String result = json.getString("result");
            if("1".equals(result)){
                json.getString("desc");
            }else if ("0".equals(result)) {
                JSONObject data = json.getJSONObject("data");
                // Each list sits under data as an object whose listdata array holds the items; if
                // any of the three is missing, the exception is caught and none of the lists is
                // replaced.
                JSONObject fanfanObj = data.getJSONObject("fanfanList");
                JSONArray fanfanArr = fanfanObj.getJSONArray("listdata");
                JSONObject cookbookObj = data.getJSONObject("cookbookList");
                JSONArray cookbookArr = cookbookObj.getJSONArray("listdata");
                JSONObject groupObj = data.getJSONObject("groupList");
                JSONArray groupArr = groupObj.getJSONArray("listdata");
                // The list fields are replaced with fresh lists, which the item click handlers
                // then index by position.
                foods = (ArrayList<HomeModel>) JSONUtil.toBeans(
                        fanfanArr, HomeModel.class);
                dishes = (ArrayList<HomeModel>) JSONUtil.toBeans(
                        cookbookArr, HomeModel.class);
                circles = (ArrayList<HomeModel>) JSONUtil.toBeans(
                        groupArr, HomeModel.class);
                ImageLoader imageLoader=ImageLoader.getInstance();
                // New adapters are built on every reply instead of updating the old ones, so each
                // refresh rebinds all three lists.
                foodAdapter = new HomeAdapter(getActivity(),foods,imageLoader, new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.default_head_big)
                        .showImageOnFail(R.mipmap.default_head_big).cacheInMemory(true)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build());
                lv_food.setAdapter(foodAdapter);
                dishAdapter = new HomeAdapter(getActivity(),dishes,imageLoader, new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.default_head_big)
                        .showImageOnFail(R.mipmap.default_head_big).cacheInMemory(true)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build());
                lv_dish.setAdapter(dishAdapter);
                // Circle items use the wide default background as their placeholder, while meals
                // and dishes use the large default avatar.
                circleAdapter = new HomeCircleAdapter(getActivity(),circles,imageLoader, new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.default_bg)
                        .showImageOnFail(R.mipmap.default_bg).cacheInMemory(true)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build());
                lv_circle_watch.setAdapter(circleAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void showGoodsPics() {
        // Called from initData, this stops the pull-to-refresh spinner once the requests are sent.
        swipe_rly.setRefreshing(false);
        HomeGoodsVO vo=new HomeGoodsVO();
        // The reply is routed to getGoodsPics by its key.
        vo.request(getActivity().getApplication(), "getGoodsPics", this);
    }
    @Response(thread = ResponseInvokThread.UI_THREAD, value = "getGoodsPics")
    public void getGoodsPics(JSONObject json){
        if (getActivity() == null)
            return;
        if (!isNetWorkAvailable()) {
            showToast(getString(R.string.check_net));
            return;}
        if(json==null){
            return;
        }
        try {
            String result=json.getString("result");
            if("1".equals(result)){
                json.getString("desc");
            }else if("0".equals(result)){
                JSONObject data=json.getJSONObject("data");
                JSONArray bannerList=data.getJSONArray("bannerList");
                // Replaces the list that banner taps index into, so positions match the new
                // slides.
                goodsPics=(ArrayList<GoodsPics>)JSONUtil.toBeans(bannerList, GoodsPics.class);
                if(goodsPics!=null){
                    // Builds one image URL per banner, in list order, so slide positions line up
                    // with goodsPics indexes.
                    String[] picUrls=new String[goodsPics.size()];
                    int i=0;
                    for(GoodsPics goodsPics2:goodsPics){
                        picUrls[i++]=UrlHelper.getImageUrl(goodsPics2.getPicture());
                    }
                    // The static placeholder behind the slideshow is hidden only when at least one
                    // banner came back; an empty list leaves it visible.
                    if(i>0){
                        ivSsvBg.setVisibility(View.GONE);
                    }
                    // The URLs must be set before init restarts the slideshow, or it would keep
                    // showing the old set.
                    ssv_pics.setImageUrls(picUrls);
                    ssv_pics.init();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
