/*
 * Shows a paged list of circles whose source is chosen by the integer "type" extra, where 1, 2 and
 * 3 each select a different request object and all three share the "getCircles" reply callback.
 * loadData resets the paging state and calls onLoadMore, which moves pageNo forward before each
 * request. The callback either steps pageNo back on failure, or overwrites pageNo, pageSize and
 * the totals from the server's "groups" block and appends the rows to data. Tapping a row opens
 * that circle's home screen for a result, and a RESULT_OK result reloads the list from the first
 * page.
 */
package com.talnodex.ttec.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.NoDataAdapter;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.adapter.Circle.CircleListAdapter;
import com.talnodex.ttec.custom.model.circle.HotCircleVO;
import com.talnodex.ttec.custom.model.circle.LatestCircleVO;
import com.talnodex.ttec.custom.model.circle.MyCircleVO;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.utils.JSONUtil;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 圈子列表界面（根据type="我的群组:1 最新:2 热门:3"传递的参数显示不同的列表）
 */
public class CircleListActivity extends BaseActivity implements XListView.IXListViewListener {

    private ImageButton ib_go_back;//返回按钮
    private TextView tv_title;//标题
    private XListView lv_circle_list;//列表

    private CircleListAdapter adapter;
    /**
     * Defaults to 1 when the extra is missing; any value other than 1 to 3 sends no request.
     */
    private int type;//我的群组:1 最新:2 热门:3

    private ArrayList<Circle> data;
    /**
     * Last page requested or confirmed by the server; 0 means nothing has been loaded yet.
     */
    private int pageNo;
    private int pageSize;
    private int totalCount;
    /**
     * Starting at Integer.MAX_VALUE keeps the pageNo >= totalPage check in onLoadMore from
     * blocking the first request.
     */
    private int totalPage = Integer.MAX_VALUE;//默认为int最大，在访问网络时更新

    private static final int requestCode_circle_home = 1;//圈子主页界面的请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_list);
        ib_go_back = (ImageButton) findViewById(R.id.ib_go_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_circle_list = (XListView) findViewById(R.id.lv_circle_list);
        // 获取上个界面传过来的信息
        try {
            tv_title.setText(getIntent().getStringExtra("title"));
            type = getIntent().getIntExtra("type", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 设置按钮点击事件
        ib_go_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_circle_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                if (data != null) {
                    // Subtracts one because list positions run one ahead of indices into data.
                    startCircleHomeActivity(data.get(position - 1));
                }
            }
        });
        lv_circle_list.setPullLoadEnable(true);
        lv_circle_list.setPullRefreshEnable(false);
        lv_circle_list.setXListViewListener(this);
        // Pauses image loading while the list scrolls and while it flings.
        lv_circle_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, true,
                true));

        loadData();
    }

    /**
     * 退出加载状态等设置状态
     */
    private void stopLoad() {
        lv_circle_list.stopRefresh();
        lv_circle_list.stopLoadMore();
        lv_circle_list.setRefreshTime("刚刚");
    }

    /**
     * 加载数据
     */
    private void loadData() {
        pageNo = 0;// 请求前先加1，第一次请求第1页
        pageSize = 20;
        // Clearing data makes the next successful reply build a new adapter instead of appending.
        data = null;
        onLoadMore();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (!isNetWorkAvailable()) {
            lv_circle_list.stopRefresh();
            lv_circle_list.stopLoadMore();
            showToast(getString(R.string.check_net));// 提示用户网络连接异常
            return;
        }
        // Stops at the last known page; with totalPage 3 and pageNo 3, no request is made.
        if (pageNo >= totalPage) {
            stopLoad();
            return;
        }
        // Incremented before the request; the failure paths in getCircles step it back.
        pageNo += 1;// 增加一页
        createDialog("正在加载...");
        switch (type) {
            case 1:
                getMyCircles();
                break;
            case 2:
                getLatestCircles();
                break;
            case 3:
                getHotCircles();
                break;
            default:
                break;
        }

    }

    private void getMyCircles() {
        MyCircleVO myCircleVO = new MyCircleVO(pageNo, pageSize, "true");
        myCircleVO.request(getApplication(), "getCircles", this);
    }

    private void getLatestCircles() {
        LatestCircleVO vo = new LatestCircleVO(pageNo, pageSize, "true");
        vo.request(getApplication(), "getCircles", this);
    }

    private void getHotCircles() {
        HotCircleVO vo = new HotCircleVO(pageNo, pageSize, "true");
        vo.request(getApplication(), "getCircles", this);
    }

    @Response(thread = ResponseInvokThread.UI_THREAD, value = "getCircles")
    public void getCircles(JSONObject json) {
        dismissDialog();
        stopLoad();
        if (!isNetWorkAvailable()) {
            showToast(getString(R.string.check_net));// 提示用户网络连接异常
        } else {
            if (json == null) {// 网络请求异常
                // Rolls the page back so the next pull asks for the same page again; for example
                // pageNo 2 becomes 3 for the request, then returns to 2 on failure.
                pageNo -= 1;
                if (data == null) {
                    setListViewNoData(lv_circle_list);
                }
            } else {
                try {
                    String result = json.getString("result");
                    if ("1".equals(result)) { // 失败
                        pageNo -= 1;
                        String desc = json.getString("desc");
                        showToast(desc);
                        if (data == null) {
                            setListViewNoData(lv_circle_list);
                        }
                    } else if ("0".equals(result)) { // 成功
                        JSONObject groups = json.getJSONObject("data").getJSONObject(
                                "groups");
                        pageSize = groups.getInt("pageSize");
                        // The server's currentPage replaces the local counter, so later requests
                        // follow the server's paging.
                        pageNo = groups.getInt("currentPage");
                        totalCount = groups.getInt("totalCount");
                        totalPage = groups.getInt("totalPage");
                        // On the last page further pulls are disabled, and the no-more-data toast
                        // is shown only when there is more than one page.
                        if (pageNo == totalPage) {// 已经到最后一页了
                            lv_circle_list.setPullLoadEnable(false);
                            if (totalPage > 1) {// 大于1页的时候才提示
                                showToast(getString(R.string.no_more_data));
                            }
                        } else {
                            lv_circle_list.setPullLoadEnable(true);
                        }
                        JSONArray listdata;
                        // "listdata" may be absent, in which case the reply is treated like an
                        // empty page.
                        if (groups.has("listdata")) {
                            listdata = groups.getJSONArray("listdata");
                        } else {
                            listdata = null;
                        }
                        if (listdata != null && listdata.length() != 0) {
                            // The first page creates the adapter; later pages are appended to the
                            // same list and the adapter is notified.
                            if (data == null) {
                                data = JSONUtil.toBeans(listdata,
                                        Circle.class);
                                adapter = new CircleListAdapter(this, imageLoader, data);
                                lv_circle_list.setAdapter(adapter);
                            } else {
                                data.addAll(JSONUtil.toBeans(
                                        listdata, Circle.class));
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // 没有数据
                            if (data == null) {
                                setListViewNoData(lv_circle_list);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置无数据的ListView
     * @param listView
     */
    private void setListViewNoData(XListView listView) {
        ArrayList<String> data = new ArrayList<String>();
        data.add("暂无数据");
        NoDataAdapter adapter = new NoDataAdapter(this, data);
        listView.setAdapter(adapter);
        // Also turns off pull-to-load so the placeholder cannot trigger more requests.
        listView.setPullLoadEnable(false);
    }

    /**
     * @Description: 启动圈子主页Activity
     */
    private void startCircleHomeActivity(Circle circle) {
        Intent intent = new Intent();
        intent.putExtra("circle", circle);
        intent.setClass(CircleListActivity.this, CircleHomeActivity.class);
        startActivityForResult(intent, requestCode_circle_home);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case requestCode_circle_home:
                if (resultCode == RESULT_OK) {// 圈子状态改变
                    // A status change on the home screen restarts paging from page 1 and rebuilds
                    // the list.
                    loadData();// 重载数据
                }
                break;

            default:
                break;
        }
    }

}
