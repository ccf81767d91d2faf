/*
 * Shows one meal post with its author, text, pictures, like count and a paged comment list, and
 * lets the viewer like, share, comment, reply, delete their own comments or delete their own post.
 * The launch intent carries either a post id or a serialized MealShowDetail; initViews then calls
 * requestInfo while isHasInfo is set. Once the detail arrives, the header view is attached,
 * showBackInfo fills it and request loads the first comment page. Each server call goes through a
 * VO's request with a tag, and the @Response method with the same tag runs on the UI thread,
 * dismisses the progress dialog and branches on result "0" for success or "1" for an error
 * message. The fields msd, commList, pageNo, toUid, toName, poi and delCommId are state that the
 * listeners write and those callbacks read.
 */
package com.talnodex.ttec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.Constants;
import com.talnodex.ttec.R;
import com.talnodex.ttec.UMengSocialShare;
import com.talnodex.ttec.activity.circle.CircleHomeActivity;
import com.talnodex.ttec.activity.person.UserDomainActivity;
import com.talnodex.ttec.adapter.CommentAdapter;
import com.talnodex.ttec.custom.model.DelCommentVo;
import com.talnodex.ttec.custom.model.DelMealVo;
import com.talnodex.ttec.custom.model.FavorVo;
import com.talnodex.ttec.custom.model.GetCommentVo;
import com.talnodex.ttec.custom.model.MealDetailVo;
import com.talnodex.ttec.custom.model.SubmitCommentVo;
import com.talnodex.ttec.custom.view.CircleImageView;
import com.talnodex.ttec.custom.view.CustomShareBoard;
import com.talnodex.ttec.custom.view.ListGridView;
import com.talnodex.ttec.fragment.BaseFragmentActivity;
import com.talnodex.ttec.fragment.MealDetailsInputViewFragment;
import com.talnodex.ttec.fragment.MealFragment;
import com.talnodex.ttec.model.Comment;
import com.talnodex.ttec.model.MealShowDetail;
import com.talnodex.ttec.utils.CommonUtils;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 饭盒展开详情
 *
 */
public class MealDetailsActivity extends BaseFragmentActivity implements OnClickListener,
        OnCheckedChangeListener, OnScrollListener, TextWatcher {

    /**
     * Text of the comment being posted. submit sends it, submitComment appends it locally and
     * isFinish rejects it when empty. Nothing in this class assigns it, so it must be set before
     * submit is called.
     */
    public String commentContent;
    /**
     * User being answered: 0 for a top-level comment on the post (set by the tvComment click),
     * otherwise the author of the tapped comment. submit sends it and submitComment copies it into
     * the local Comment.
     */
    public long toUid;

    /**
     * The input fragment is created lazily and reused. showInputView and hideInputView each open a
     * fresh transaction in fragmentTransaction and clear it after committing.
     */
    private FragmentManager fragmentManager = null;
    private FragmentTransaction fragmentTransaction = null;
    private MealDetailsInputViewFragment fragmentOfInput;

    private SimpleDateFormat sdf;
    private ImageButton ibBack;
    private TextView tvTitle;
    private CircleImageView civHead;
    private ImageView ivLevel;
    private TextView tvUsername;
    private TextView tvDate;
    private TextView tvContent;
    private CheckBox cbFavor;
    private TextView tvAddOne;
    private TextView tvMinusOne;
    private TextView tvShare;
    private TextView tvComment;
    private TextView tvOther;
    private Button btnCircle;
    private Button btnBusiness;
    private Button btnGoMenu;
    private GridView gvImages;

    private ListView lvComment;
    private List<Comment> commList;
    private CommentAdapter commAdapter;
    private View parentView;
    private InputMethodManager imm; // 用于控制键盘收放

    private View top;
    private PopupWindow deletePop;
    private LinearLayout llDeletePop;
    private Button btnDelete;
    private Button btnCancel;
    /**
     * Chooses what btnDelete removes: true for the comment at poi / delCommId from a list tap,
     * false for the whole post from tvOther.
     */
    private boolean isDeleteComment;
    /**
     * Index into commList, which is the list position minus the header row, removed by delComment
     * after the server confirms.
     */
    private int poi;
    private long delCommId;
    private long delMealId;
    private boolean isHasInfo;
    /**
     * Detail of the shown post. When launched with only an id, it holds just that id until
     * getMealDetail fills the remaining fields.
     */
    private MealShowDetail msd;

    /**
     * Comment paging state. pageNo is the last requested page and starts at 1. isLoading blocks a
     * second fetch while one is in flight. totalCount and totalPage are refreshed from every
     * successful comment response.
     */
    private int pageNo = 1;
    private boolean isLoading;
    private int totalCount;
    private int totalPage;
    private UMSocialService mController;
    /**
     * Full URL of the first picture, set in showBackInfo and loaded by postShare before the share
     * board opens.
     */
    private String shareImageUrl;
    private String toName;
    private Animation animation;
    private int currFavorOper; // 当前点赞操作(0为取消赞，1为赞)

    private ImageLoader loader;
    private DisplayImageOptions headOptions;

    /**
     * Head image options: the default head shows while loading, for an empty URI and on failure.
     * Images are cached in memory and on disc, and RGB_565 uses 2 bytes per pixel instead of 4,
     * with no alpha.
     */
    private void initOptions() {
        loader = ImageLoader.getInstance();
        headOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.default_head)
                .showImageForEmptyUri(R.mipmap.default_head)
                .showImageOnFail(R.mipmap.default_head).cacheInMemory()
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public MealDetailsActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment manager is fetched here because showInputView and hideInputView use it
        // later without checking for null.
        fragmentManager = getSupportFragmentManager();
        // 设置内容布局
        parentView = inflater.inflate(R.layout.activity_meal_details, null);
        setContentView(parentView);

        // initData must run first, because initViews wraps commList in the adapter and reads msd
        // and isHasInfo to decide which request to send.
        initData();
        initViews();
    }

    private void request() {
        createDialog(getString(R.string.waiting));
        GetCommentVo vo = new GetCommentVo((short) 2, msd.getId(),
                pageNo, Constants.REQUEST_NUMBER,
                "http://m.mealshare.example/foodtime/comment/getComments");
        vo.request(getApplication(), "getCommentList", this);
    }

    /**
     * Appends one page to commList instead of replacing it, so pages pile up as the user scrolls,
     * and then refreshes the adapter.
     */
    @Response(thread = ResponseInvokThread.UI_THREAD, value = "getCommentList")
    public void getCommentList(JSONObject json) {

        this.dismissDialog();
        this.isLoading = false;

        // A failed fetch rolls pageNo back so the next idle scroll asks for the same page again.
        // For example, page 3 fails, pageNo goes from 3 to 2, and the next scroll raises it to 3
        // again. Page 1 is never lowered.
        if (json == null) {
            if (this.pageNo > 1) {
                pageNo--;
            }
            this.showToast(getString(R.string.chect_net));
        } else {
            try {
                String result = json.getString("result");

                if ("1".equals(result)) {
                    if (this.pageNo > 1) {
                        pageNo--;
                    }

                    String desc = json.getString("desc");
                    this.showToast(desc);
                } else if ("0".equals(result)) {
                    isLoading = false;
                    JSONObject json1 = json.getJSONObject("data");
                    JSONObject jsonArray = json1.getJSONObject("jsonArray");
                    // totalCount feeds the count shown on the comment button and the stop test in
                    // onScrollStateChanged. totalPage caps how far pageNo may rise.
                    totalCount = jsonArray.getInt("totalCount");
                    tvComment.setText(String.valueOf(totalCount));
                    totalPage = jsonArray.getInt("totalPage");

                    JSONArray listdata = jsonArray.getJSONArray("listdata");

                    // Every key is read with a getter that throws JSONException when the key is
                    // missing. The catch below then stops the loop: comments already added stay in
                    // commList, but the adapter is not refreshed for this page.
                    for (int i = 0; i < listdata.length(); i++) {
                        JSONObject item = listdata.getJSONObject(i);
                        Comment comment = new Comment();
                        comment.setCommentId(item.getLong("id"));
                        comment.setFromUid(item.getLong("fromUid"));
                        comment.setToUid(item.getLong("toUid"));
                        comment.setFromName(item.getString("fromUname"));
                        comment.setToName(item.getString("toUname"));
                        comment.setCreateTime(item.getLong("createTime"));
                        comment.setObjectId(item.getLong("objectId"));
                        comment.setComment(item.getString("comment"));

                        commList.add(comment);
                    }

                    commAdapter.setCommList(commList);
                    commAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initData() {

        initOptions();

        // getInstance is called before its static mController is read on the next line. The
        // controller is used later for share content and for SSO results in onActivityResult.
        UMengSocialShare.getInstance();
        mController = UMengSocialShare.mController;
        animation = AnimationUtils.loadAnimation(MealDetailsActivity.this,
                R.anim.anim_one);

        commList = new ArrayList<Comment>();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Post creation times appear as year-month-day only, without a time of day.
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        // 获取传入的信息
        long id = getIntent().getLongExtra("id", -1);
        if (id != -1) {
            msd = new MealShowDetail();
            msd.setId(id);
            this.isHasInfo = true;
        } else {
            this.isHasInfo = true;
            msd = (MealShowDetail) getIntent().getSerializableExtra("msd");
        }
    }

    /**
     * Header views come from meal_detail_top, which is inflated here but not yet added to the
     * list. getMealDetail attaches it once the data has arrived.
     */
    private void initViews() {
        ibBack = (ImageButton) this.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(this);

        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.title_meal));

        lvComment = (ListView) this.findViewById(R.id.lvComment);
        top = inflater.inflate(R.layout.meal_detail_top, null);

        civHead = (CircleImageView) top.findViewById(R.id.civHead);
        civHead.setOnClickListener(this);

        ivLevel = (ImageView) top.findViewById(R.id.ivLevel);
        tvUsername = (TextView) top.findViewById(R.id.tvUsername);
        tvDate = (TextView) top.findViewById(R.id.tvDate);
        tvContent = (TextView) top.findViewById(R.id.tvContent);
        cbFavor = (CheckBox) top.findViewById(R.id.cbFavor);
        cbFavor.setVisibility(View.INVISIBLE);

        tvAddOne = (TextView) top.findViewById(R.id.tvAddOne);
        tvMinusOne = (TextView) top.findViewById(R.id.tvMinusOne);
        tvShare = (TextView) top.findViewById(R.id.tvShare);
        tvComment = (TextView) top.findViewById(R.id.tvComment);
        tvOther = (TextView) top.findViewById(R.id.tvOther);
        btnCircle = (Button) top.findViewById(R.id.btnCircle);
        btnBusiness = (Button) top.findViewById(R.id.btnBusiness);
        btnGoMenu = (Button) top.findViewById(R.id.btnGoMenu);
        gvImages = (ListGridView) top.findViewById(R.id.gvImages);

        commAdapter = new CommentAdapter(this, commList);
        lvComment.setAdapter(commAdapter);
        // Comment taps require a login, meaning a non-zero user id and a non-empty session;
        // otherwise LoginActivity opens. The header is row 0 and the footer is row size+1, so a
        // comment sits at position-1. With 3 comments, positions 1 to 3 map to indexes 0 to 2, and
        // positions 0 and 4 are ignored.
        lvComment.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                if (ConfigInfo.getInstance().getUserId() == 0l
                        || "".equals(ConfigInfo.getInstance().getSessionId())) {
                    Intent it = new Intent(MealDetailsActivity.this,
                            LoginActivity.class);
                    startActivity(it);
                } else {
                    // 列表第一行为头部视图，头部与尾部不对应评论
                    if (position < 1 || position > commList.size()) {
                        return;
                    }
                    // Tapping your own comment offers deletion. Tapping anyone else's comment
                    // opens the input box as a reply to that comment's author, with their name in
                    // the hint.
                    if (ConfigInfo.getInstance().getUserId() == commList.get(
                            position - 1).getFromUid()) {// 删除
                        isDeleteComment = true;
                        poi = position - 1;
                        delCommId = commList.get(position - 1).getCommentId();
                        deleteMenu();
                    } else {// 回复
                        toUid = commList.get(position - 1).getFromUid();
                        toName = commList.get(position - 1).getFromName();
                        // showInputView runs executePendingTransactions, so the fragment's text
                        // box exists before its hint is set on the next line.
                        showInputView(imm);
                        fragmentOfInput.getEtContent().setHint("回复" + toName + ":");
                    }
                }
            }
        });

        // A long press offers only the deletion of your own comment. Returning true in every
        // branch consumes the event, so onItemClick does not fire as well.
        lvComment.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                if (ConfigInfo.getInstance().getUserId() == 0l
                        || "".equals(ConfigInfo.getInstance().getSessionId())) {
                    Intent it = new Intent(MealDetailsActivity.this,
                            LoginActivity.class);
                    startActivity(it);
                } else {
                    // 列表第一行为头部视图，头部与尾部不对应评论
                    if (position < 1 || position > commList.size()) {
                        return true;
                    }
                    if (ConfigInfo.getInstance().getUserId() == commList.get(
                            position - 1).getFromUid()) {// 删除
                        isDeleteComment = true;
                        poi = position - 1;
                        delCommId = commList.get(position - 1).getCommentId();
                        deleteMenu();
                    }
                }

                return true;
            }
        });
        lvComment.setOnScrollListener(this);
        btnCircle.setOnClickListener(this);
        btnBusiness.setOnClickListener(this);

        // The starting visibility comes from the viewer's own master flag. showBackInfo later
        // overrides it with the post author's groupMaster value.
        if (ConfigInfo.getInstance().isMaster()) {
            ivLevel.setVisibility(View.VISIBLE);
            btnCircle.setVisibility(View.VISIBLE);
        } else {
            ivLevel.setVisibility(View.GONE);
            btnCircle.setVisibility(View.GONE);
        }

        cbFavor.setOnCheckedChangeListener(this);
        tvShare.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        tvOther.setOnClickListener(this);
        btnGoMenu.setOnClickListener(this);

        // One popup is built and reused for deleting both comments and the post. A non-null
        // background together with focusable and outside-touchable lets a tap outside it or the
        // back key dismiss it on older platform versions.
        deletePop = new PopupWindow(this);
        View deleteView = inflater.inflate(R.layout.layout_delete_menu, null);
        llDeletePop = (LinearLayout) deleteView
                .findViewById(R.id.llDeletePop);
        btnDelete = (Button) deleteView.findViewById(R.id.btnDelete);
        btnCancel = (Button) deleteView.findViewById(R.id.btnCancel);
        btnDelete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        deletePop.setWidth(LayoutParams.MATCH_PARENT);
        deletePop.setHeight(LayoutParams.WRAP_CONTENT);
        deletePop.setBackgroundDrawable(new BitmapDrawable());
        deletePop.setFocusable(true);
        deletePop.setOutsideTouchable(true);
        deletePop.setContentView(deleteView);

        // In the isHasInfo branch the header waits for getMealDetail. The other branch shows the
        // passed-in detail at once and loads the comments.
        if (isHasInfo) {
            requestInfo();
        } else {
            showBackInfo();
            request();
        }
    }

    /**
     * 获取本条美食信息
     */
    private void requestInfo() {
        createDialog(getString(R.string.waiting));
        // Sends the viewer's user id along with the post id. showBackInfo reads the reply's favour
        // field and checks the like box when it equals 1.
        MealDetailVo vo = new MealDetailVo(
                ConfigInfo.getInstance().getUserId(), msd.getId(),
                "http://m.mealshare.example/foodtime/meal/getMealDetail");
        vo.request(getApplication(), "getMealDetail", this);
    }

    /**
     * 获取美食详情回调
     *
     * @param json
     */
    @Response(thread = ResponseInvokThread.UI_THREAD, value = "getMealDetail")
    public void getMealDetail(JSONObject json) {

        this.dismissDialog();

        if (json == null) {
            this.showToast(getString(R.string.chect_net));
        } else {
            try {
                String result = json.getString("result");

                if ("1".equals(result)) {
                    String desc = json.getString("desc");
                    this.showToast(desc);
                } else if ("0".equals(result)) {
                    // Every field below is required. A missing key throws, the exception is caught
                    // further down, and the header then stays detached and no comments are
                    // requested.
                    JSONObject msdJson = json.getJSONObject("data")
                            .getJSONObject("fanfan");
                    msd.setId(msdJson.getLong("id"));
                    msd.setCreateTime(msdJson.getLong("createTime"));
                    msd.setMenuId(msdJson.getLong("menuId"));
                    msd.setDishesDescribe(msdJson.getString("description"));
                    msd.setDishesName(msdJson.getString("dishName"));
                    msd.setPicture(msdJson.getString("picture"));
                    msd.setUid(msdJson.getLong("uid"));
                    msd.setUserLevel(msdJson.getInt("userLevel"));
                    msd.setUserName(msdJson.getString("userName"));
                    msd.setUserPhoto(msdJson.getString("userPhoto"));
                    msd.setFavor(msdJson.getInt("favour"));
                    msd.setFavorTotal(msdJson.getInt("favourCount"));
                    msd.setMerchant(msdJson.getString("merchant"));
                    msd.setGroupMaster(msdJson.getInt("groupMaster"));
                    msd.setGroupId(msdJson.getLong("groupId"));

                    // The adapter is cleared before the header and footer are added, because
                    // ListView before API 19 refuses addHeaderView once an adapter is set. Setting
                    // commAdapter again afterwards wraps it together with both extra rows.
                    lvComment.setAdapter(null);
                    lvComment.addHeaderView(top);
                    FrameLayout footer = new FrameLayout(this);
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // The footer is an empty 16dp spacer converted to pixels. At density 2.0 its
                    // top padding is 32 px. It also serves as the last row that
                    // onScrollStateChanged watches for.
                    float density = dm.density;
                    footer.setPadding(0, (int) (16f * density), 0, 0);
                    lvComment.addFooterView(footer);
                    lvComment.setAdapter(commAdapter);
                    // showBackInfo runs before request, so the header is already filled when the
                    // first comment page arrives.
                    showBackInfo();
                    request();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 回传信息，显示出来
     */
    private void showBackInfo() {
        // This text is also the counter that favor parses and changes by one, so it must stay a
        // plain integer string.
        cbFavor.setText(String.valueOf(msd.getFavorTotal()));

        // The listener is detached while the saved liked state is restored, so setChecked does not
        // call onCheckedChanged and send an addFavour request.
        if (msd.getFavor() == 1) {
            cbFavor.setOnCheckedChangeListener(null);
            cbFavor.setChecked(true);
            cbFavor.setOnCheckedChangeListener(this);
        }

        // The delete-post entry appears only when a logged-in viewer is the post's author. User id
        // 0 means nobody is logged in.
        if (ConfigInfo.getInstance().getUserId() != 0l
                && ConfigInfo.getInstance().getUserId() == msd.getUid()) {
            tvOther.setVisibility(View.VISIBLE);
        } else {
            tvOther.setVisibility(View.GONE);
        }

        // A menuId of 0 means the post has no linked menu. In the same way, an empty merchant
        // hides the shop button.
        if (msd.getMenuId() == 0)
            btnGoMenu.setVisibility(View.GONE);
        else
            btnGoMenu.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(msd.getMerchant()))
            btnBusiness.setVisibility(View.VISIBLE);
        else
            btnBusiness.setVisibility(View.GONE);

        // Both the level badge and the circle button follow the post author's groupMaster flag,
        // where 0 hides them.
        if (msd.getGroupMaster() == 0) {
            ivLevel.setVisibility(View.GONE);
            btnCircle.setVisibility(View.GONE);
        } else {
            ivLevel.setVisibility(View.VISIBLE);
            btnCircle.setVisibility(View.VISIBLE);
        }

        tvDate.setText(sdf.format(msd.getCreateTime()));
        tvUsername.setText(msd.getUserName());
        loader.displayImage(UrlHelper.getImageUrl(msd.getUserPhoto()), civHead,
                headOptions);

        // Builds "name:description" with only the name styled. For the name " Noodles " and the
        // description "tasty", the trimmed name fills span 0 to 7, and ":" and "tasty" follow
        // unstyled because the span is exclusive at its end. A null, literal "null" or blank name
        // gives just the description, with no colon.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int start = 0;
        builder.append((msd.getDishesName() == null || "null".equals(msd
                .getDishesName())) ? "" : msd.getDishesName().trim());
        int end = builder.length();
        builder.setSpan(new TextAppearanceSpan(this, R.style.content_style),
                start, end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        builder.append(msd.getDishesName() == null || "null".equals(msd.getDishesName()) || "".equals(msd.getDishesName().trim()) ? "" : ":");
        builder.append(msd.getDishesDescribe());
        tvContent.setText(builder);

        // picture holds comma-separated relative paths. For example, "a.jpg,b.jpg" gives two grid
        // cells, and the first path also becomes the share image through UrlHelper.
        String[] pic = msd.getPicture().split(",");
        int count = pic.length;
        List<String> picList = new ArrayList<String>();

        for (int i = 0; i < count; i++) {
            picList.add(pic[i]);
        }

        // A final array copy is needed because the anonymous click listener captures it and passes
        // it to ImagePagerActivity together with the tapped index.
        final String[] array = new String[picList.size()];
        for (int i = 0; i < picList.size(); i++) {
            array[i] = picList.get(i);
        }

        if (count > 0) {
            shareImageUrl = UrlHelper.getImageUrl(pic[0]);
        }
        DishImageAdapter dishImageAdapter = new DishImageAdapter(picList);
        gvImages.setAdapter(dishImageAdapter);
        gvImages.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent it = new Intent(MealDetailsActivity.this,
                        ImagePagerActivity.class);
                it.putExtra("currIndex", position);
                it.putExtra("array", array);
                startActivity(it);
            }
        });
    }

    /**
     * Handles clicks from the header, the title bar and the delete popup. The profile, share,
     * comment, shop and circle actions first send a logged-out viewer to LoginActivity. Back,
     * menu, cancel and the delete entries skip that check.
     */
    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
            case R.id.ibBack:
                this.finish();
                break;
            case R.id.civHead:
                if (ConfigInfo.getInstance().getUserId() == 0l
                        || "".equals(ConfigInfo.getInstance().getSessionId())) {
                    it = new Intent(this, LoginActivity.class);
                    startActivity(it);
                } else {
                    Intent domainIntent = new Intent(this, UserDomainActivity.class);
                    domainIntent.putExtra("domainId", msd.getUid());
                    startActivity(domainIntent);
                }
                break;
            case R.id.tvShare:
                if (ConfigInfo.getInstance().getUserId() == 0l
                        || "".equals(ConfigInfo.getInstance().getSessionId())) {
                    it = new Intent(this, LoginActivity.class);
                    startActivity(it);
                } else {
                    postShare();
                }
                break;
            case R.id.tvComment:
                if (ConfigInfo.getInstance().getUserId() == 0l
                        || "".equals(ConfigInfo.getInstance().getSessionId())) {
                    it = new Intent(this, LoginActivity.class);
                    startActivity(it);
                } else {
                    // toUid 0 together with the author's name marks a top-level comment on the
                    // post rather than a reply. The hint switches back to the general comment
                    // text.
                    toUid = 0L;
                    toName = msd.getUserName();
                    showInputView(imm);
                    fragmentOfInput.getEtContent().setHint(getString(R.string.comment_hint));
                }
                break;
            case R.id.tvOther:
                // false makes btnDelete call requestDeleteMeal; tvOther is only visible to the
                // post's author.
                isDeleteComment = false;
                deleteMenu();
                break;
            case R.id.btnBusiness:
                if (ConfigInfo.getInstance().getUserId() == 0l
                        || "".equals(ConfigInfo.getInstance().getSessionId())) {
                    it = new Intent(this, LoginActivity.class);
                    startActivity(it);
                } else {

                    // The shop page opens in WebActivity for the post author's user id.
                    Intent orderIntent = new Intent(this, WebActivity.class);
                    orderIntent.putExtra("url", "http://m.mealshare.example/foodtime/jsp/market/sellerIndex.jsp?userId=" + msd.getUid());
                    this.startActivity(orderIntent);
                }
                break;
            case R.id.btnCircle:
                if (ConfigInfo.getInstance().getUserId() == 0l
                        || "".equals(ConfigInfo.getInstance().getSessionId())) {
                    it = new Intent(this, LoginActivity.class);
                    startActivity(it);
                } else {
                    it = new Intent();
                    it.putExtra("groupId", msd.getGroupId());
                    it.setClass(this, CircleHomeActivity.class);
                    startActivity(it);
                }

                break;
            case R.id.btnCancel:
                deletePop.dismiss();
                break;
            case R.id.btnGoMenu:
                Intent intent = new Intent(this, MenuDetailActivity.class);
                Bundle bd = new Bundle();
                bd.putLong("dishesId", msd.getMenuId());
                intent.putExtras(bd);
                startActivity(intent);
                break;
            // isDeleteComment, set by whichever control opened the popup, decides whether the
            // comment or the post is deleted.
            case R.id.btnDelete:
                if (isDeleteComment)
                    requestDeleteComment();
                else
                    requestDeleteMeal();
                break;
            default:
                break;
        }
    }

    /**
     * Loads the first picture before sharing so the share card can carry it. On failure the
     * launcher icon is used instead, on success the image URL is used, and both paths end in
     * share. onLoadingCancelled does nothing, so a cancelled load opens no board.
     */
    private void postShare() {
        loader.loadImage(shareImageUrl, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                UMImage umImage = new UMImage(MealDetailsActivity.this,
                        R.mipmap.ic_launcher);
                share(umImage);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                UMImage umImage = new UMImage(MealDetailsActivity.this,
                        shareImageUrl);
                share(umImage);
            }

            // Puts one content object per platform (the Sina, WeiXin, Moments circle and QZone
            // types) on the shared controller, then shows the custom board at the bottom of the
            // window. The text is the dish name, or the description when the name is null, "null"
            // or empty.
            private void share(UMImage umImage) {
                String targetUrl = "http://m.mealshare.example/foodtime/jsp/fanfan/detail.jsp?id="
                        + msd.getId();
                String shareContent;
                if(msd.getDishesName() != null && !"null".equals(msd.getDishesName()) && !"".equals(msd.getDishesName()))
                    shareContent = msd.getDishesName();
                else
                    shareContent = msd.getDishesDescribe();

                String title = "来自味道坊的饭范";
                // ////////////设置分享到新浪微博平台
                SinaShareContent sinaShareContent = new SinaShareContent();
                // 设置分享文字内容，超过120字时截断
                sinaShareContent.setShareContent(title + ":" + (shareContent.length() > 120 ? shareContent.substring(0, 119) + "..." : shareContent) + targetUrl
                        + " @味道坊");
                sinaShareContent.setTitle(title);
                sinaShareContent.setShareImage(umImage);
                mController.setShareMedia(sinaShareContent);

                // ////////////设置微信好友平台
                WeiXinShareContent weixinContent = new WeiXinShareContent();
                weixinContent.setShareContent(shareContent);
                weixinContent.setTitle(title);
                weixinContent.setTargetUrl(targetUrl);
                weixinContent.setShareImage(umImage);
                mController.setShareMedia(weixinContent);

                // ////////////设置微信朋友圈平台标题、内容、缩略图和链接
                CircleShareContent circleMedia = new CircleShareContent();
                // The Moments title carries the description. The other platforms use the plain
                // title and put the content in the body.
                circleMedia.setTitle(title + "：" + msd.getDishesDescribe());
                circleMedia.setShareContent(shareContent);
                circleMedia.setShareMedia(umImage);
                circleMedia.setTargetUrl(targetUrl);
                mController.setShareMedia(circleMedia);

                // ////////////设置QQ空间
                QZoneShareContent qzone = new QZoneShareContent();
                qzone.setShareContent(shareContent);
                qzone.setTitle(title);
                qzone.setTargetUrl(targetUrl);
                qzone.setShareMedia(umImage);
                mController.setShareMedia(qzone);

                // The board gets type code 2 and the post id along with the configured controller.
                CustomShareBoard shareBoard = new CustomShareBoard(
                        MealDetailsActivity.this, mController, (short) 2, msd.getId());
                shareBoard.showAtLocation(
                        MealDetailsActivity.this.getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, 0);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    private void requestDeleteMeal() {
        createDialog(getString(R.string.waiting));
        // Sends only the post id. delMeal closes this screen when the server confirms.
        DelMealVo vo = new DelMealVo(msd.getId(),
                "http://m.mealshare.example/foodtime/meal/delMeal");
        vo.request(getApplication(), "delMeal", this);
    }

    /**
     * On result "1" it shows desc and passes the JSON to CommonUtils.reLogin. On success it closes
     * the popup, sets MealFragment.isReflash so that list can refresh, and finishes this activity.
     */
    @Response(thread = ResponseInvokThread.UI_THREAD, value = "delMeal")
    public void delMeal(JSONObject json) {

        this.dismissDialog();

        if (json == null) {
            this.showToast(getString(R.string.chect_net));
        } else {
            try {
                String result = json.getString("result");

                if ("1".equals(result)) {
                    String desc = json.getString("desc");
                    this.showToast(desc);
                    CommonUtils.reLogin(json, this);
                } else if ("0".equals(result)) {
                    deletePop.dismiss();
                    MealFragment.isReflash = true;
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void requestDeleteComment() {
        createDialog(getString(R.string.waiting));
        DelCommentVo vo = new DelCommentVo(delCommId,
                "http://m.mealshare.example/foodtime/comment/delComment");
        vo.request(getApplication(), "delComment", this);
    }

    /**
     * On success it parses the count text back to an int and lowers it by one, so "5" becomes "4",
     * then removes the entry at poi. poi must still point at the comment whose delCommId was sent.
     * Result "1" shows desc and hands the JSON to CommonUtils.reLogin.
     */
    @Response(thread = ResponseInvokThread.UI_THREAD, value = "delComment")
    public void delComment(JSONObject json) {

        this.dismissDialog();

        if (json == null) {
            this.showToast(getString(R.string.chect_net));
        } else {
            try {
                String result = json.getString("result");

                if ("1".equals(result)) {
                    String desc = json.getString("desc");
                    this.showToast(desc);
                    CommonUtils.reLogin(json, this);
                } else if ("0".equals(result)) {
                    tvComment.setText(String.valueOf(Integer.valueOf(tvComment
                            .getText().toString().trim()) - 1));
                    commList.remove(poi);
                    commAdapter.setCommList(commList);
                    commAdapter.notifyDataSetChanged();
                    deletePop.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除
     */
    private void deleteMenu() {
        // Hides the soft keyboard first when some view has focus, so it does not cover the popup.
        // The menu then slides in with its animation and is anchored at the bottom of the root
        // view.
        if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        llDeletePop.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.anim_pic_menu_in));
        deletePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Posts commentContent on this post as the logged-in user, addressed to toUid (0 for the post
     * itself). isFinish is the empty-text check for commentContent.
     */
    public void submit(long toUid) {
        createDialog(getString(R.string.waiting));
        SubmitCommentVo svc = new SubmitCommentVo((short) 2,
                msd.getId(), ConfigInfo.getInstance().getUserId(), toUid,
                commentContent, "http://m.mealshare.example/foodtime/comment/addComment");
        svc.request(getApplication(), "submitComment", this);
    }

    /**
     * Closes and clears the input box whatever the outcome. On success it raises the count text by
     * one and appends a local Comment built from the request fields and the returned commentId,
     * with no createTime set.
     */
    @Response(thread = ResponseInvokThread.UI_THREAD, value = "submitComment")
    public void submitComment(JSONObject json) {

        this.dismissDialog();
        this.hideInputView();

        if (json == null) {
            this.showToast(getString(R.string.chect_net));
        } else {
            try {
                String result = json.getString("result");

                if ("1".equals(result)) {
                    String desc = json.getString("desc");
                    this.showToast(desc);
                    CommonUtils.reLogin(json, MealDetailsActivity.this);
                } else if ("0".equals(result)) {
                    this.showToast("评论成功");
                    tvComment.setText(String.valueOf(Integer.valueOf(tvComment
                            .getText().toString().trim()) + 1));

                    JSONObject object = json.getJSONObject("data");
                    long commentId = object.getLong("commentId");

                    Comment comment = new Comment();
                    comment.setCommentId(commentId);
                    comment.setFromUid(ConfigInfo.getInstance().getUserId());
                    comment.setToUid(toUid);
                    comment.setFromName(ConfigInfo.getInstance().getUsername());
                    comment.setToName(toName);
                    comment.setComment(commentContent);

                    commList.add(comment);

                    commAdapter.setCommList(commList);
                    commAdapter.notifyDataSetChanged();
                    lvComment.setSelection(commList.size() - 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false and shows a toast only when commentContent is exactly the empty string. Null
     * or whitespace-only text passes.
     */
    public boolean isFinish() {
        boolean isFinish = true;
        if ("".equals(commentContent)) {
            this.showToast("评论内容不能为空！");
            isFinish = false;
        }
        return isFinish;
    }

    /**
     * For a logged-out user, the toggle is undone through showBackCheckBox before LoginActivity
     * opens. Otherwise the new state picks the addFavour or delFavour endpoint and records the
     * direction in currFavorOper for the reply.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (ConfigInfo.getInstance().getUserId() == 0l
                || "".equals(ConfigInfo.getInstance().getSessionId())) {
            showBackCheckBox(cbFavor);
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            if (isChecked) {
                currFavorOper = 1;
                requestFavor("http://m.mealshare.example/foodtime/favour/addFavour");
            } else {
                currFavorOper = 0;
                requestFavor("http://m.mealshare.example/foodtime/favour/delFavour");
            }
        }
    }

    private void requestFavor(String url) {
        createDialog(getString(R.string.waiting));
        // Uses the same type code 2 as the comment calls, with the viewer's id and the post id.
        // The tag "favor" routes the reply to favor.
        FavorVo fv = new FavorVo((short) 2,
                ConfigInfo.getInstance().getUserId(), msd.getId(), url);
        fv.request(getApplication(), "favor", this);
    }

    /**
     * Any failure, either no reply or result "1", flips the box back so it matches the server. On
     * success the count text moves by one in the recorded direction, for example "12" to "13" on a
     * like, and a +1 or -1 label plays the shared animation and is hidden again 1000 ms later.
     */
    @Response(thread = ResponseInvokThread.UI_THREAD, value = "favor")
    public void favor(JSONObject json) {

        this.dismissDialog();

        if (json == null) {
            showBackCheckBox(cbFavor);
            this.showToast(getString(R.string.chect_net));
        } else {
            try {
                String result = json.getString("result");

                if ("1".equals(result)) {
                    String desc = json.getString("desc");
                    this.showToast(desc);
                    showBackCheckBox(cbFavor);
                    CommonUtils.reLogin(json, this);
                } else if ("0".equals(result)) {
                    if (currFavorOper == 1) {
                        cbFavor.setText(String.valueOf(Integer.valueOf(cbFavor
                                .getText().toString().trim()) + 1));
                        tvAddOne.setVisibility(View.VISIBLE);
                        tvAddOne.startAnimation(animation);

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                tvAddOne.setVisibility(View.GONE);
                            }
                        }, 1000);
                    } else {
                        cbFavor.setText(String.valueOf(Integer.valueOf(cbFavor
                                .getText().toString().trim()) - 1));
                        tvMinusOne.setVisibility(View.VISIBLE);
                        tvMinusOne.startAnimation(animation);

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                tvMinusOne.setVisibility(View.GONE);
                            }
                        }, 1000);
                    }
                    // MealFragment is flagged for a refresh only after the server has accepted the
                    // change.
                    MealFragment.isReflash = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inverts the box without calling onCheckedChanged, by detaching the listener around
     * setChecked. It undoes a toggle that the server did not accept or that a logged-out user
     * made.
     */
    private void showBackCheckBox(CheckBox cb) {
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(!cb.isChecked());
        cb.setOnCheckedChangeListener(this);
    }

    /**
     * Loads the next page when scrolling stops with the footer row in view. The last visible
     * position minus 1 equals commList.size() exactly when the footer, at row size+1, is the last
     * visible row: with 20 comments the footer is row 21, which gives 20. No fetch happens when
     * the list already holds totalCount items, while a load is running, or once pageNo has reached
     * totalPage.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:// 当不滚动时
                int position = view.getLastVisiblePosition() - 1;

                if (commList != null) {
                    int listSize = commList.size();
                    if (listSize != totalCount) {
                        if (listSize == position && !isLoading && pageNo < totalPage) {
                            // pageNo is raised before the request is sent, and getCommentList
                            // lowers it again if the page fails.
                            pageNo++;
                            isLoading = true;
                            request();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /**
     * Grid adapter for the post's pictures. It reuses convert views through ViewHolder and hides
     * the delete button that the shared item layout contains.
     */
    class DishImageAdapter extends BaseAdapter {

        class ViewHolder {

            public ImageView ivImage;
            public ImageButton ibDeleteImage;
        }

        private LayoutInflater inflater;
        private List<String> picPathList;

        private ImageLoader loader;
        private DisplayImageOptions options;

        public DishImageAdapter(List<String> picPathList) {
            inflater = LayoutInflater.from(MealDetailsActivity.this);
            this.picPathList = picPathList;
            initOptions();
        }

        /**
         * Same caching setup as the head options, but with the default dish picture as the stub,
         * empty and failure image.
         */
        private void initOptions() {
            loader = ImageLoader.getInstance();
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.mipmap.default_dishes)
                    .showImageForEmptyUri(R.mipmap.default_dishes)
                    .showImageOnFail(R.mipmap.default_dishes).cacheInMemory()
                    .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        @Override
        public int getCount() {
            return picPathList.size();
        }

        @Override
        public Object getItem(int position) {
            return picPathList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.layout_item_image, parent, false);
                holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
                holder.ibDeleteImage = (ImageButton) convertView
                        .findViewById(R.id.ibDeleteImage);
                holder.ibDeleteImage.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Paths are joined to a fixed image host here, unlike UrlHelper.getImageUrl, which is
            // used for the head and the share picture.
            loader.displayImage(
                    "http://m.mealshare.example:80/image/"
                            + picPathList.get(position), holder.ivImage,
                    options);

            return convertView;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Passes results to the social SDK's sign-on handler for the request code, so a platform login
     * started from the share board can complete. Request codes with no handler are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null)
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    /**
     * The first time, adds the input fragment into R.id.input; after that it only shows it.
     * executePendingTransactions forces the commit to run now so that getEtContent returns a
     * created view, and requesting focus then raises the keyboard through the focus listener.
     */
    public void showInputView(final InputMethodManager imm) {
        if (fragmentOfInput == null) {
            fragmentOfInput = new MealDetailsInputViewFragment();
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        if (!(fragmentOfInput.isAdded())) {
            fragmentTransaction.add(R.id.input,
                    fragmentOfInput, "FRAGMENT_FLAG_MAIN_INPUT");
        } else {
            fragmentTransaction.show(fragmentOfInput);
        }
        // Committing only a non-empty transaction avoids an empty commit. The field is cleared so
        // a later call starts a new transaction.
        if (fragmentTransaction != null && !(fragmentTransaction.isEmpty())) {
            fragmentTransaction.commit();
            fragmentTransaction = null;
        }
        fragmentManager.executePendingTransactions();

        EditText etContent = fragmentOfInput.getEtContent();

        // The listener is set again on every call. It shows the keyboard when the box gains focus
        // and hides it when the box loses focus.
        etContent.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        etContent.requestFocus();

    }

    /**
     * Clears any typed text and hides the fragment without removing it, so the next showInputView
     * only needs to show it. Unlike showInputView, this commit is not executed right away.
     */
    public void hideInputView() {
        if (fragmentOfInput == null) {
            fragmentOfInput = new MealDetailsInputViewFragment();
        }
        fragmentOfInput.etContent.setText("");

        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(fragmentOfInput);
        if (fragmentTransaction != null && !(fragmentTransaction.isEmpty())) {
            fragmentTransaction.commit();
            fragmentTransaction = null;
        }
    }
}
