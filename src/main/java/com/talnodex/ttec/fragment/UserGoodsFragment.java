/*
 * Shows a paged list of collected goods in an XListView, loading one more page each time the user
 * pulls up, and lets each row be deleted after a confirm dialog, opened as a detail page in
 * WebActivity, or added to the shopping cart. initEvent sets up the list and builds the
 * adapterOperation callbacks, and initData either reattaches a kept list or starts the first load
 * through onLoadMore. Each request goes out through a VO with a tag string, and the reply arrives
 * on the UI thread at the @Response method with the same tag. The request and reply methods share
 * the paging state (pageNo, totalPage), the data list, its adapter and delPosition.
 */
package com.talnodex.ttec.fragment;

import android.content.Intent;
import android.view.View;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.NoDataAdapter;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.WebActivity;
import com.talnodex.ttec.adapter.home.UserGoodsListAdapter;
import com.talnodex.ttec.custom.model.person.AddToShoppingCartVO;
import com.talnodex.ttec.custom.model.person.UserCollectionDeleteVO;
import com.talnodex.ttec.custom.model.person.UserCollectionVO;
import com.talnodex.ttec.custom.view.DialogTwoButton;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.UserCollection;
import com.talnodex.ttec.utils.JSONUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人已收藏的商品fragment
 */
public class UserGoodsFragment extends BaseFragment implements XListView.IXListViewListener {

    /**
     * Page size sent with each request. initData sets it to 20, and a successful reply replaces it
     * with the server's pageSize.
     */
    private int pageSize;
    /**
     * Last page shown. onLoadMore raises it before asking, getCollections lowers it when the reply
     * arrives, and a good reply sets it to the server's currentPage.
     */
    private int pageNo;
    /**
     * Starts at Integer.MAX_VALUE so the pageNo >= totalPage check in onLoadMore cannot block the
     * first request before the server has reported a page count.
     */
    private int totalPage = Integer.MAX_VALUE;
    private int totalCount;
    private ImageLoader imageLoader;
    private XListView lv_circle_manage_list;
    private UserGoodsListAdapter adapter;
    /**
     * Stays null until the first non-empty page arrives. Null means no goods adapter is attached,
     * and every row callback indexes this list by adapter position.
     */
    private ArrayList<UserCollection> data;
    private UserGoodsListAdapter.AdapterOperation adapterOperation;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_circle_manage_list;
    }

    @Override
    protected void initView() {
        lv_circle_manage_list = (XListView) contentView.findViewById(R.id.lv_circle_manage_list);
    }

    @Override
    protected void initEvent() {
        imageLoader = ImageLoader.getInstance();
        // Only pull-up paging is used, which is why onRefresh is empty.
        lv_circle_manage_list.setPullLoadEnable(true);
        lv_circle_manage_list.setPullRefreshEnable(false);
        lv_circle_manage_list.setXListViewListener(this);
        lv_circle_manage_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        // Row callbacks handed to the adapter; each receives a position into data.
        adapterOperation = new UserGoodsListAdapter.AdapterOperation() {
            @Override
            public void del(final int position) {
                // Only the right-hand button sends the delete; the left one just closes the
                // dialog.
                final DialogTwoButton dtb = new DialogTwoButton(getActivity());
                dtb.setMessage("确认要删除该商品吗?");
                dtb.setOnLetButtonClick("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dtb.dismiss();
                    }
                });
                dtb.setOnRightButtonClick("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delCollection(position);
                        dtb.dismiss();
                    }
                });
                dtb.show();
            }

            @Override
            public void onItemClick(int position) {
                // Without a network only a toast appears. Otherwise the item's objectId is
                // appended to a fixed detail address and passed to WebActivity as the url extra.
                if (isNetWorkAvailable()) {
                    Intent intent = new Intent();
                    intent.putExtra("url", "http://m.market.example/foodtime/jsp/market/detail.jsp?goodsId=" + data.get(position).getObjectId());
                    intent.setClass(getActivity(), WebActivity.class);
                    startActivity(intent);
                } else {
                    showToast(getString(R.string.check_net));
                }
            }

            @Override
            public void buy(int position) {
                toBuyGoods(position);
            }
        };
    }

    @Override
    protected void initData() {
        // Reset to 20 on every call, also when a kept list is reattached.
        pageSize = 20;
        // A list kept from an earlier load is reattached without a request and keeps its page.
        // Otherwise the first page is fetched.
        if (data == null) {
            pageNo = 0;
            // pageNo is 0 here, so onLoadMore raises it to 1 and asks for the first page.
            onLoadMore();
        } else {
            adapter = new UserGoodsListAdapter(getActivity(), data, imageLoader);
            adapter.setAdapterOperation(adapterOperation);
            lv_circle_manage_list.setAdapter(adapter);
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Ends both the pull-down and pull-up animations; runs on every list reply and when no further
     * page exists.
     */
    private void stopLoad() {
        lv_circle_manage_list.stopRefresh();
        lv_circle_manage_list.stopLoadMore();
        lv_circle_manage_list.setRefreshTime("刚刚");
    }

    @Override
    public void onLoadMore() {
        // Without a network nothing is sent and pageNo is left as is. Example: pageNo 3 with
        // totalPage 3 only stops the animation, while pageNo 2 becomes 3 and a request goes out.
        if (!isNetWorkAvailable()) {
            showToast(getString(R.string.check_net));
        } else if (pageNo >= totalPage) {
            stopLoad();
        } else {
            pageNo++;
            getCollectDishes();
        }
    }

    private void getCollectDishes() {
        // Sends the current pageNo and pageSize with the constant 3; the tag getCollections routes
        // the reply to the method of that name.
        createDialog("正在加载...");
        UserCollectionVO vo = new UserCollectionVO(pageNo, pageSize, 3);
        vo.request(getActivity().getApplication(), "getCollections", this);
    }

    @Response(thread = ResponseInvokThread.UI_THREAD, value = "getCollections")
    public void getCollections(JSONObject json) {
        // Closed first, so every reply path, including failures, leaves the list idle.
        stopLoad();
        dismissDialog();
        // Lowered so a page that did not load is asked for again. A successful response sets it
        // from the server.
        pageNo--;
        // Network state is checked again at reply time; when it is down the reply is dropped.
        if (!isNetWorkAvailable()) {
            showToast(getString(R.string.check_net));
        } else if (json == null) {
            // A null reply keeps any loaded rows and shows the placeholder only when nothing was
            // ever loaded.
            if (data == null) {
                setListViewNoData(lv_circle_manage_list);
            }
        } else {
            try {
                String result = json.getString("result");
                // Result 1 is a refusal whose desc text is shown; result 0 carries the page.
                if ("1".equals(result)) {
                    String desc = json.getString("desc");
                    showToast(desc);
                    if (data == null) {
                        setListViewNoData(lv_circle_manage_list);
                    }
                } else if ("0".equals(result)) {
                    JSONObject groups = json.getJSONObject("data").getJSONObject("collectList");
                    pageSize = groups.getInt("pageSize");
                    pageNo = groups.getInt("currentPage");
                    totalCount = groups.getInt("totalCount");
                    totalPage = groups.getInt("totalPage");
                    // Example: currentPage 2 of totalPage 2 turns paging off and shows the
                    // end-of-list toast, while a single-page result turns paging off without a
                    // toast.
                    if (pageNo == totalPage) {
                        lv_circle_manage_list.setPullLoadEnable(false);
                        if (totalPage > 1) {
                            showToast("触底啦");
                        }
                    } else {
                        lv_circle_manage_list.setPullLoadEnable(true);
                    }
                    // A missing listdata key is handled the same as an empty array.
                    JSONArray listdata = groups.has("listdata") ? groups.getJSONArray("listdata") : null;
                    if (listdata == null || listdata.length() == 0) {
                        if (data == null) {
                            setListViewNoData(lv_circle_manage_list);
                        }
                    } else {
                        // The first page creates the list and adapter. Later pages are appended to
                        // the same list, so existing row positions stay valid.
                        if (data == null) {
                            data = JSONUtil.toBeans(listdata, UserCollection.class);
                            adapter = new UserGoodsListAdapter(getActivity(), data, imageLoader);
                            adapter.setAdapterOperation(adapterOperation);
                            lv_circle_manage_list.setAdapter(adapter);
                        } else {
                            data.addAll(JSONUtil.toBeans(listdata, UserCollection.class));
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 空数据
     */
    private void setListViewNoData(XListView listView) {
        // This local list shadows the data field, which stays null, so a later non-empty page
        // still builds the goods adapter from scratch.
        ArrayList<String> data = new ArrayList<String>();
        data.add("暂无数据");
        NoDataAdapter adapter = new NoDataAdapter(getActivity(), data);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
    }

    /**
     * Row waiting for a delete reply. It is -1 before any delete, and each delCollection call
     * overwrites it.
     */
    private int delPosition = -1;

    /**
     * 删除
     */
    private void delCollection(int position) {
        createDialog("正在处理...");
        delPosition = position;
        // The delete sends the item's id, while the detail page and the cart use objectId.
        UserCollectionDeleteVO vo = new UserCollectionDeleteVO(data.get(position).getId(), (short) 3);
        vo.request(getActivity().getApplication(), "delUserCollection", this);
    }

    @Response(thread = ResponseInvokThread.UI_THREAD, value = "delUserCollection")
    public void delUserCollection(JSONObject json) {
        dismissDialog();
        if (!isNetWorkAvailable()) {
            showToast(getString(R.string.check_net));
        } else if (json != null) {
            try {
                String result = json.getString("result");
                if ("1".equals(result)) {
                    String desc = json.getString("desc");
                    showToast(desc);
                } else if ("0".equals(result)) {
                    showToast("删除成功");
                    // Removes the row recorded at request time; the list changes only when the
                    // server returns 0.
                    data.remove(delPosition);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 购买
     */
    private void toBuyGoods(int position) {
        createDialog("正在处理...");
        // Sends the item's objectId with the constant 1 under the tag buyGoods.
        AddToShoppingCartVO vo = new AddToShoppingCartVO(data.get(position).getObjectId(), 1);
        vo.request(getActivity().getApplication(), "buyGoods", this);
    }

    @Response(thread = ResponseInvokThread.UI_THREAD, value = "buyGoods")
    public void buyGoods(JSONObject json) {
        // Only toasts are shown; the list itself is left unchanged.
        dismissDialog();
        if (!isNetWorkAvailable()) {
            showToast(getString(R.string.check_net));
        } else if (json != null) {
            try {
                String result = json.getString("result");
                if ("1".equals(result)) {
                    String desc = json.getString("desc");
                    showToast(desc);
                } else if ("0".equals(result)) {
                    showToast("添加到购物车成功");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 切换编辑和取消
     */
    public void toggleOperation(boolean delete) {
        // Before any goods adapter exists, such as while the placeholder is shown, the call does
        // nothing.
        if (adapter != null) {
            adapter.toggleOperation(delete);
        }
    }

}
