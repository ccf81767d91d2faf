/*
 * Shows one user's meal posts in a plain ListView, as groups keyed by the server's month value
 * under the same user header, and loads further pages when scrolling stops at the bottom instead
 * of through pull gestures. onCreate reads the user and group extras, initViews builds the header
 * and adapter and registers this activity as the scroll listener, and request fetches the page in
 * pageNo. The server sends posts already grouped: mealDate turns each group into a MealShowGroup
 * appended to groupList and records the end flag. onScrollStateChanged combines groupList's size,
 * end and isLoading to decide when to ask for the next page.
 */
package com.talnodex.ttec.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.circle.CircleHomeActivity;
import com.talnodex.ttec.adapter.MealDateGroupAdapter;
import com.talnodex.ttec.custom.model.MealDateVo;
import com.talnodex.ttec.custom.view.CircleImageView;
import com.talnodex.ttec.model.MealShow;
import com.talnodex.ttec.model.MealShowGroup;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MealDateListActivitySave extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    private LayoutInflater inflater;
    private CircleImageView civHead;
    private Button btnCircle;
    private Button btnBusiness;
    private TextView tvUsername;
    private ImageView ivLevel;
    private ImageButton ibBack;
    private TextView tvTitle;
    private ImageButton ibAdd;
    private ListView lvMealDate;
    private ImageLoader loader;
    private DisplayImageOptions options;
    private DisplayImageOptions headOptions;

    /**
     * One entry per server group across all loaded pages; this class never clears it, so each page
     * is appended after the previous one.
     */
    private List<MealShowGroup> groupList;
    private MealDateGroupAdapter mealDateGroupAdapter;
    private boolean isPaging;
    /**
     * Page to request next; scrolling to the bottom raises it before the request, and mealDate
     * steps it back when the load fails.
     */
    private int pageNo = 1;
    /**
     * Set when a scroll-triggered request starts and cleared at the start of every response, so
     * scrolling starts only one page request at a time.
     */
    private boolean isLoading;

    private long userId;
    private String userPhoto;
    private String username;

    private long time;
    /**
     * Paging flag from the server's data.end; further pages are requested only while it is 0.
     */
    private int end;

    private long groupId;
    private String merchant;
    private int groupMaster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_date_list_save);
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
        inflater = LayoutInflater.from(this);
        userId = getIntent().getLongExtra("userId", 0);
        userPhoto = getIntent().getStringExtra("userPhoto");
        username = getIntent().getStringExtra("username");
        groupId = getIntent().getLongExtra("groupId", 0);
        merchant = getIntent().getStringExtra("merchant");
        groupMaster = getIntent().getIntExtra("groupMaster", 0);
        // initViews must run before request because mealDate appends to the list and adapter that
        // initViews creates.
        initViews();
        request();
    }

    private void initViews() {
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("饭范");
        ibAdd = (ImageButton) findViewById(R.id.ibAdd);
        ibAdd.setOnClickListener(this);
        // The add button is hidden, so its onClick branch is not reached from this screen.
        ibAdd.setVisibility(View.GONE);
        lvMealDate = (ListView) findViewById(R.id.lvMealDate);
        View top = inflater.inflate(R.layout.user_info_top, null);
        civHead = (CircleImageView) top.findViewById(R.id.civHead);
        btnCircle = (Button) top.findViewById(R.id.btnCircle);
        btnBusiness = (Button) top.findViewById(R.id.btnBusiness);
        ivLevel = (ImageView) top.findViewById(R.id.ivLevel);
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
        loader.displayImage(UrlHelper.getImageUrl(userPhoto), civHead, headOptions);
        ibBack.setOnClickListener(this);
        btnCircle.setOnClickListener(this);
        btnBusiness.setOnClickListener(this);
        // The header occupies list position 0, which shifts every group row by one;
        // onScrollStateChanged relies on this.
        lvMealDate.addHeaderView(top);
        groupList = new ArrayList<>();
        mealDateGroupAdapter = new MealDateGroupAdapter(this, groupList);
        lvMealDate.setAdapter(mealDateGroupAdapter);
        // Scroll state changes drive paging here; there is no pull-to-load control.
        lvMealDate.setOnScrollListener(this);

    }

    /**
     * 获取饭范数据
     */
    private void request() {
        // Unlike the section variant, the dialog is shown for every request, including
        // scroll-triggered ones.
        createDialog(getString(R.string.waiting));
        MealDateVo vo = new MealDateVo(userId,pageNo, 20, "http://m.mealsite.example/foodtime/meal/getUserMealByPage");
        vo.request(getApplication(), "mealDate", this);
    }

    /**
     * 回调方法
     */
    @Response(thread = ResponseInvokThread.UI_THREAD,value = "mealDate")
    public void mealDate(JSONObject json) {
        // Both the dialog and isLoading are cleared before parsing, so the failure paths also
        // allow a new scroll-triggered load.
        dismissDialog();
        isLoading = false;
        // With no network, the page is rolled back so the next scroll to the bottom asks for the
        // same page again.
        if (!isNetWorkAvailable()) {
            if (pageNo > 1) {
                pageNo--;
            }
            showToast(getString(R.string.check_net));

        } else {
            if(json != null) {
                try {
                    String result = json.getString("result");
                    // Result "1" rolls the page back and shows the server's desc. Any other result
                    // value leaves everything unchanged.
                    if ("1".equals(result)) {
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        String desc = json.getString("desc");
                        showToast(desc);
                    } else if ("0".equals(result)) {
                        JSONObject data = json.getJSONObject("data");
                        // end is stored before the groups are read, so it is updated even if a
                        // later field fails to parse.
                        end = data.getInt("end");
                        JSONArray jsonArray = data.getJSONArray("fanfan");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject j = jsonArray.getJSONObject(i);
                            MealShowGroup group = new MealShowGroup();
                            group.setDate(j.getLong("month"));
                            // time is overwritten for each group and ends up holding the last
                            // group's month.
                            time = j.getLong("month");
                            JSONArray mealList = j.getJSONArray("mealList");
                            List<MealShow> msList = new ArrayList<>();
                            for (int m = 0; m < mealList.length(); m++) {
                                JSONObject ms = mealList.getJSONObject(m);
                                MealShow mealShow = new MealShow();
                                mealShow.setId(ms.getLong("id"));
                                mealShow.setDishesName(ms.getString("dishName"));
                                mealShow.setDishesDescribe(ms.getString("description"));
                                // Only the first of the comma-separated picture values is kept.
                                mealShow.setPicture(ms.getString("picture").split(",")[0]);
                                msList.add(mealShow);
                            }
                            group.setMsList(msList);
                            // Groups are appended without merging, so a month that continues onto
                            // the next page appears as a second group.
                            groupList.add(group);
                        }
                        // Passes the same list instance back and redraws.
                        mealDateGroupAdapter.setGroupList(groupList);
                        mealDateGroupAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    @Override
    public void onClick(View v) {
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

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // getLastVisiblePosition counts the header row as position 0, so position is the
                // number of group rows up to and including the last visible one. With 5 groups the
                // check matches when the last visible index is 5.
                int position = view.getLastVisiblePosition();
                if (groupList != null) {
                    int listSize = groupList.size();
                    // load the next page once the last group is visible and no load is running
                    if (end != 1) {
                        // The equality must be exact, so a load fires only when the last visible
                        // row is exactly the last group. Both end checks must pass, so any end
                        // value other than 0 stops paging.
                        if (listSize == position) {
                            if (!isLoading) {
                                if (end == 0) {
                                    // The page is advanced before the request, and mealDate rolls
                                    // it back if the load fails.
                                    pageNo++;
                                    isPaging = true;
                                    isLoading = true;
                                    request();

                                }
                            }
                        }
                    }
                }
            break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
