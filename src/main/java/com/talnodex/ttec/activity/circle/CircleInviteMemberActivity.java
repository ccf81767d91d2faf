/*
 * Shows the users who can be invited into the circle passed in the "circle" intent extra, lets the
 * user tick them, and sends the chosen ids in one invite request. onCreate wires the views and
 * then calls onLoadMore, which checks connectivity and sends the "getUsers" request. The matching
 * annotated callback builds the adapter from the reply on the UI thread. Row clicks toggle the
 * adapter's selection flags within the circle's size limit, and the confirm button is shown only
 * while at least one row is ticked. confirmInvite turns ticked flags into ids by index into data,
 * and a successful invite, or a successful search screen, finishes this screen with RESULT_OK.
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
import com.talnodex.ttec.adapter.Circle.CircleInviteMemberAdapter;
import com.talnodex.ttec.custom.model.circle.CircleInviteMemberVO;
import com.talnodex.ttec.custom.model.circle.InviteMemberVO;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.model.FocusMember;
import com.talnodex.ttec.utils.JSONUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邀请成员界面
 */
public class CircleInviteMemberActivity extends BaseActivity implements
        XListView.IXListViewListener {

    private ImageButton ib_go_back;// 返回按钮
    private TextView tv_confirm;// 提交按钮
    private TextView tv_title;// 标题
    private TextView et_search;// 搜索框按钮
    private XListView lv_circle_member_list;
    private CircleInviteMemberAdapter adapter;
    /**
     * Members parsed from the last successful "getUsers" reply; the adapter's selection flags are
     * matched to this list by index, so both must come from the same reply.
     */
    private ArrayList<FocusMember> data;
    private ImageLoader imageLoader;

    /**
     * Read from the intent in onCreate and used without a null check when building requests and
     * checking the size limit.
     */
    private Circle circle;// 上个界面传过来的群组对象

    private static final int requestCode_search = 0;// 搜索界面的请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_invite_member_list);
        ib_go_back = (ImageButton) findViewById(R.id.ib_go_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        et_search = (TextView) findViewById(R.id.et_search);
        lv_circle_member_list = (XListView) findViewById(R.id.lv_circle_member_list);

        // 设置按钮点击事件
        ib_go_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmInvite();
            }
        });
        et_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("circle", circle);
                intent.setClass(
                        CircleInviteMemberActivity.this,
                        SearchMemberToIniteActivity.class);
                startActivityForResult(intent, requestCode_search);
            }
        });
        lv_circle_member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                if (adapter == null) {
                    return;
                }
                // List positions run one ahead of the selection indices, hence the minus one;
                // deselecting a row needs no limit check.
                if (adapter.getSelections().get(position -1)) {
                    adapter.getSelections().set(position -1,
                            !adapter.getSelections().get(position -1));
                    adapter.notifyDataSetChanged();
                } else {
                    // 判断是否已经超过群人数上限
                    int count = 0;
                    for (Boolean exist : adapter.getSelections()) {
                        if (exist) {
                            count += 1;
                        }
                    }
                    if (circle.getCurrentSize() + count >= circle.getMaxSize()) {
                        showToast("邀请人数已达上限");
                        return;
                    }
                    adapter.getSelections().set(position -1,
                            !adapter.getSelections().get(position -1));
                    adapter.notifyDataSetChanged();
                }
                // Recomputed after every click so the confirm button only appears while something
                // is selected.
                boolean exist = false;
                for (Boolean b : adapter.getSelections()) {
                    if (b == true) {
                        exist = true;
                        break;
                    }
                }
                if (exist) {
                    tv_confirm.setVisibility(View.VISIBLE);
                } else {
                    tv_confirm.setVisibility(View.GONE);
                }
            }
        });
        // Both pulls are disabled, so the list is filled by the single request made from onCreate.
        lv_circle_member_list.setPullLoadEnable(false);
        lv_circle_member_list.setPullRefreshEnable(false);
        lv_circle_member_list.setXListViewListener(this);
        // 获取上个页面传过来的信息
        try {
            // A failure here is only printed, leaving circle null.
            circle = (Circle) getIntent().getSerializableExtra("circle");
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageLoader = ImageLoader.getInstance();
        // onLoadMore doubles as the initial load.
        onLoadMore();
    }

    /**
     * Left empty because pull-to-refresh is disabled above.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * 重置状态
     */
    private void stopLoad() {
        lv_circle_member_list.stopRefresh();
        lv_circle_member_list.stopLoadMore();
        lv_circle_member_list.setRefreshTime("刚刚");
    }

    @Override
    public void onLoadMore() {
        // Without a network, only the list's loading indicators are stopped and no request is
        // sent.
        if (!isNetWorkAvailable()) {
            lv_circle_member_list.stopRefresh();
            lv_circle_member_list.stopLoadMore();
            showToast(getString(R.string.check_net));// 提示用户网络连接异常
            return;
        }
        getCircleMembers();
    }

    private void getCircleMembers() {
        // Asks for one page of 40 entries for this circle's id, and no later page is ever
        // requested.
        CircleInviteMemberVO vo = new CircleInviteMemberVO(1, 40, circle.getId(), 1,
                "");
        vo.request(getApplication(), "getUsers", this);
    }

    /**
     * Invoked on the UI thread for the reply tagged "getUsers", the same tag passed to request in
     * getCircleMembers.
     */
    @Response(thread = ResponseInvokThread.UI_THREAD, value = "getUsers")
    public void getUsers(JSONObject json) {
        stopLoad();
        // Connectivity is checked again when the reply arrives; if it is gone, the reply is not
        // read at all.
        if (!isNetWorkAvailable()) {
            showToast(getString(R.string.check_net));// 提示用户网络连接异常
        } else {
            // A null reply means the request failed; the placeholder replaces the list only if
            // nothing was loaded before.
            if (json == null) {// 网络请求异常
                if (data == null) {
                    setListViewNoData(lv_circle_member_list);
                }
            } else {
                try {
                    String result = json.getString("result");
                    // "1" carries an error text in desc, "0" carries the user list, and any other
                    // value is ignored.
                    if ("1".equals(result)) { // 失败
                        String desc = json.getString("desc");
                        showToast(desc);
                        if (data == null) {
                            setListViewNoData(lv_circle_member_list);
                        }
                    } else if ("0".equals(result)) { // 成功
                        JSONArray listdata = json.getJSONObject(
                                "data").getJSONArray("userList");
                        // On success the list and a newly built adapter replace whatever was shown
                        // before.
                        if (listdata != null && listdata.length() != 0) {
                            data = JSONUtil.toBeans(
                                    listdata, FocusMember.class);
                            adapter = new CircleInviteMemberAdapter(
                                    CircleInviteMemberActivity.this, data,
                                    imageLoader);
                            lv_circle_member_list.setAdapter(adapter);
                        } else {
                            // 没有数据
                            if (data == null) {
                                setListViewNoData(lv_circle_member_list);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are only printed, so the screen keeps its previous state.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The local names shadow the fields, so the adapter field stays as it was; if it is null, row
     * clicks and confirm do nothing.
     */
    private void setListViewNoData(XListView listView) {
        ArrayList<String> data = new ArrayList<String>();
        data.add("暂无数据");
        NoDataAdapter adapter = new NoDataAdapter(
                CircleInviteMemberActivity.this, data);
        listView.setAdapter(adapter);
    }

    /**
     * 邀请选中的用户
     */
    private void confirmInvite() {
        if (adapter != null) {
            JSONArray ids = new JSONArray();
            // position walks in step with the flags; flags [false, true, true] send the ids of
            // data entries 1 and 2.
            int position = 0;
            for (Boolean b : adapter.getSelections()) {
                if (b) { // 已选中
                    ids.put(data.get(position).getId());
                }
                position += 1;
            }
            if (ids.length() > 0) {
                // The dialog is closed in inviteMembers when the reply arrives.
                createDialog("正在处理...");
                InviteMemberVO vo = new InviteMemberVO(circle.getId(), ids, 1);
                vo.request(getApplication(), "inviteMembers", this);
            } else {
                showToast("请选择");// 请选择
            }
        }
    }

    @Response(thread = ResponseInvokThread.UI_THREAD, value = "inviteMembers")
    public void inviteMembers(JSONObject json) {
        dismissDialog();
        if (!isNetWorkAvailable()) {
            showToast(getString(R.string.check_net));// 提示用户网络连接异常
        } else {
            // A null reply only closes the dialog and leaves the selection in place for another
            // try.
            if (json != null) {
                try {
                    String result = json.getString("result");
                    if ("1".equals(result)) { // 失败
                        String desc = json.getString("desc");
                        showToast(desc);
                    } else if ("0".equals(result)) { // 成功
                        showToast("邀请成功");
                        // RESULT_OK tells the caller the invite was accepted.
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED, whatever was ticked.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // When the search screen reports RESULT_OK, this screen also closes with RESULT_OK,
            // passing the outcome up; any other result leaves it open.
            case requestCode_search:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            default:
                break;
        }
    }

}
