/*
 * Shows one user's meal posts in a list with pull-to-refresh and load-more, split into sections by
 * the value CommonUtils.getStartMouthByDate derives from each post's createTime, under a header
 * with the user's photo, name and optional shop and circle buttons. onCreate reads the user and
 * group details from the launching Intent, builds the header, list and adapter in initViews, and
 * requests page 1. Responses arrive in mealDate on the UI thread under the "mealDate" key. pageNo,
 * num, isPaging and totalPage are shared between the list listener and mealDate, and each
 * successful page adds rows to dateList and mealsList, which the section adapter renders.
 */
package com.talnodex.ttec.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.circle.CircleHomeActivity;
import com.talnodex.ttec.adapter.MealDateSectionAdapter;
import com.talnodex.ttec.custom.model.MealDateVo;
import com.talnodex.ttec.custom.view.CircleImageView;
import com.talnodex.ttec.custom.view.HeaderListView;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.MealShow;
import com.talnodex.ttec.utils.CommonUtils;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Description:饭范</p>
 */
public class MealDateListActivity extends BaseActivity implements View.OnClickListener{

    private LayoutInflater inflater;
    private CircleImageView civHead;
    private Button btnCircle;
    private Button btnBusiness;
    private TextView tvUsername;
    private ImageView ivLevel;
    private ImageButton ibBack;
    private TextView tvTitle;
    private ImageButton ibAdd;
    private LinearLayout llPersonMeal;
    private ImageLoader loader;
    private DisplayImageOptions options;
    private DisplayImageOptions headOptions;

    private HeaderListView headerListView;
    /**
     * Kept parallel to dateList: mealsList.get(i) holds the meals of the section whose key is
     * dateList.get(i), and both lists must grow together.
     */
    private List<List<MealShow>> mealsList;
    private List<Long> dateList;
    private MealDateSectionAdapter mealDateSectionAdapter;
    /**
     * True when the next response should be appended rather than replace the list; mealDate also
     * uses it to choose between stopLoadMore and stopRefresh.
     */
    private boolean isPaging;
    /**
     * Page sent with the next request, starting at 1; mealDate steps it back by one when a page
     * above 1 fails.
     */
    private int pageNo = 1;
    /**
     * Last page number that loaded successfully; onRefresh and onLoadMore restore pageNo from it.
     */
    private int num = 1;
    private SimpleDateFormat sdf;
    private int totalCount;
    private int totalPage;
    private boolean isLoading;
    /**
     * Only the first request shows the progress dialog; mealDate clears this flag, so later
     * refreshes and load-more rely on the list's own indicators.
     */
    private boolean isDialogLoad = true;

    private long userId;
    private String userPhoto;
    private String username;

    private long time;
    private int end;

    private long groupId;
    private String merchant;
    private int groupMaster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_date_list);
        loader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.default_dishes)
                .showImageForEmptyUri(R.mipmap.default_dishes)
                .showImageOnFail(R.mipmap.default_dishes)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        headOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.default_head)
                .showImageForEmptyUri(R.mipmap.default_head)
                .showImageOnFail(R.mipmap.default_head)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Formats the refresh time that mealDate sets on the list after each successful page.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        inflater = LayoutInflater.from(this);
        // Missing extras come back as 0 for the ids and groupMaster and as null for the strings;
        // they are used as they are.
        userId = getIntent().getLongExtra("userId", 0);
        userPhoto = getIntent().getStringExtra("userPhoto");
        username = getIntent().getStringExtra("username");
        groupId = getIntent().getLongExtra("groupId", 0);
        merchant = getIntent().getStringExtra("merchant");
        groupMaster = getIntent().getIntExtra("groupMaster", 0);
        // initViews must run before request because mealDate writes into the lists and adapter
        // that initViews creates.
        initViews();
        request();
    }

    /**
     * 初始化
     */
    private void initViews() {
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("饭范");
        ibAdd = (ImageButton) findViewById(R.id.ibAdd);
        ibAdd.setOnClickListener(this);
        // The click listener is registered, but the button is hidden, so the MealAddActivity
        // branch of onClick is not reached from this screen.
        ibAdd.setVisibility(View.GONE);
        llPersonMeal = (LinearLayout) findViewById(R.id.llPersonMeal);
        headerListView = new HeaderListView(this);
        headerListView.getListView().setPullLoadEnable(true);
        headerListView.getListView().setPullRefreshEnable(true);
        View top = inflater.inflate(R.layout.user_info_top, null);
        civHead = (CircleImageView) top.findViewById(R.id.civHead);
        btnCircle = (Button) top.findViewById(R.id.btnCircle);
        btnBusiness = (Button) top.findViewById(R.id.btnBusiness);
        ivLevel = (ImageView) top.findViewById(R.id.ivLevel);
        // The shop button appears only for a non-empty merchant extra, and the circle button and
        // level icon only for a non-zero groupMaster.
        if (!TextUtils.isEmpty(merchant)) {
            btnBusiness.setVisibility(View.VISIBLE);
        } else {
            btnBusiness.setVisibility(View.GONE);
        }
        if (groupMaster != 0) {
            ivLevel.setVisibility(View.VISIBLE);
            btnCircle.setVisibility(View.VISIBLE);
        } else {
            ivLevel.setVisibility(View.GONE);
            btnCircle.setVisibility(View.GONE);
        }
        tvUsername = (TextView) top.findViewById(R.id.tvUsername);
        tvUsername.setText(username);
        // headOptions substitute the default head image when the URL is empty or the load fails.
        loader.displayImage(UrlHelper.getImageUrl(userPhoto), civHead, headOptions);
        ibBack.setOnClickListener(this);
        btnCircle.setOnClickListener(this);
        btnBusiness.setOnClickListener(this);
        headerListView.addHeaderView(top);
        mealsList = new ArrayList<>();
        dateList = new ArrayList<>();
        // The adapter holds the same list instances that mealDate clears and fills.
        mealDateSectionAdapter = new MealDateSectionAdapter(this, mealsList, dateList);
        headerListView.setAdapter(mealDateSectionAdapter);
        // The footer stays hidden until the first successful page, when mealDate shows it.
        headerListView.hideFooderView();
        headerListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Saves the current page in num before resetting to page 1, so if the refresh
                // fails, num still holds the old page for the next load-more.
                num = pageNo;
                pageNo = 1;
                // With isPaging false, mealDate clears both lists before adding the new page 1.
                isPaging = false;
                request();
            }

            @Override
            public void onLoadMore() {
                if (!isNetWorkAvailable()) {
                    showToast(getString(R.string.check_net));
                } else {
                    // Resumes from the last loaded page. Example: totalPage 3 and num 2 gives
                    // pageNo 2, then 2 < 3 requests page 3; when num is 3 the check fails and the
                    // end-of-list toast is shown instead.
                    pageNo = num;
                    if (pageNo < totalPage) {
                        num = pageNo;
                        pageNo++;
                        isPaging = true;
                        isLoading = true;
                        request();
                    } else {
                        showToast("触底啦");
                        headerListView.getListView().stopLoadMore();
                        headerListView.getListView().hideFooderView();
                    }
                }
            }
        });
        llPersonMeal.addView(headerListView);
    }

    /**
     * 获取饭范数据
     */
    private void request() {
        // The dialog is shown only until the first response arrives.
        if (isDialogLoad) {
            createDialog(getString(R.string.waiting));
        }
        // Page size is fixed at 20 items.
        MealDateVo vo = new MealDateVo(userId,pageNo, 20, "http://m.mealsite.example/foodtime/meal/getUserMealByPage");
        // The response is delivered to the method on this object annotated @Response with value
        // "mealDate".
        vo.request(getApplication(), "mealDate", this);
    }

    /**
     * 回调方法
     */
    @Response(thread = ResponseInvokThread.UI_THREAD,value = "mealDate")
    public void mealDate(JSONObject json) {
        // Stops whichever indicator this request started, chosen by isPaging.
        if (isPaging) {
            headerListView.getListView().stopLoadMore();
        } else {
            headerListView.getListView().stopRefresh();
        }
        if (isDialogLoad) {
            isDialogLoad = false;
            dismissDialog();
        }
        // If the network is down when the response arrives, pageNo is stepped back so the same
        // page is requested again.
        if (!isNetWorkAvailable()) {
            if (pageNo > 1) {
                pageNo--;
            }
            showToast(getString(R.string.check_net));

        } else {
            if(json != null) {
                try {
                    String result = json.getString("result");
                    // Result "1" is the error path: the page is rolled back and the server's desc
                    // is shown. Any other result value changes nothing.
                    if ("1".equals(result)) {
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        String desc = json.getString("desc");
                        showToast(desc);
                    } else if ("0".equals(result)) {
                        headerListView.getListView().setRefreshTime(sdf.format(System.currentTimeMillis()));
                        // Records this page as loaded, so the next load-more continues from it.
                        num = pageNo;
                        isLoading = false;
                        // After a refresh, the old sections are cleared only once, and isPaging is
                        // set so that later pages append.
                        if (!isPaging) {
                            dateList.clear();
                            mealsList.clear();
                            headerListView.getListView().showFooderView();
                            isPaging = true;
                        }
                        JSONObject jsonArray = json.getJSONObject("data")
                                .getJSONObject("jsonArray");
                        JSONArray listdata = jsonArray.getJSONArray("listdata");
                        totalCount = jsonArray.getInt("totalCount");
                        totalPage = jsonArray.getInt("totalPage");
                        for (int i= 0; i < listdata.length(); i++) {
                            JSONObject ms = listdata.getJSONObject(i);
                            MealShow mealShow = new MealShow();
                            mealShow.setId(ms.getLong("id"));
                            mealShow.setDishesName(ms.getString("dishName"));
                            mealShow.setDishesDescribe(ms.getString("description"));
                            // Only the first of the comma-separated picture values is kept.
                            mealShow.setPicture(ms.getString("picture").split(",")[0]);
                            long createTime = CommonUtils.getStartMouthByDate(new Date(ms.getLong("createTime")));
                            // A new section starts when the list is empty or this key differs from
                            // the last section's key, so only adjacent equal keys merge. Example:
                            // keys A, A, B give dateList [A, B] and mealsList [[m1, m2], [m3]]; a
                            // next page starting with B adds to the B section.
                            if(dateList.size() == 0 || dateList.get(dateList.size() - 1) != createTime) {
                                dateList.add(createTime);
                                List<MealShow> meals = new ArrayList<>();
                                mealsList.add(meals);
                            }
                            mealsList.get(mealsList.size() - 1).add(mealShow);
                        }
                        // The same list instances are passed back before the adapter is notified
                        // to redraw.
                        mealDateSectionAdapter.setDateList(dateList);
                        mealDateSectionAdapter.setMealsList(mealsList);
                        mealDateSectionAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the back, shop and circle views have visible buttons here.
        switch (v.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.ibAdd:
                Intent intent = new Intent(this, MealAddActivity.class);
                startActivity(intent);
                break;
            case R.id.btnBusiness:
                Intent orderIntent = new Intent(this, WebActivity.class);
                // Opens the shop page in WebActivity with this user's id as a query parameter.
                orderIntent.putExtra("url", "http://m.mealsite.example/foodtime/jsp/market/sellerIndex.jsp?userId="+userId);
                startActivity(orderIntent);
                break;
            case R.id.btnCircle:
                Intent intent2 = new Intent();
                // The circle screen receives the groupId extra this activity was started with.
                intent2.putExtra("groupId", groupId);
                intent2.setClass(this, CircleHomeActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_CANCELED to the caller before closing.
        setResult(RESULT_CANCELED);
        finish();
    }
}
