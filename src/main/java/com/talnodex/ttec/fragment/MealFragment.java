/*
 * Shows a paged feed of meal posts from the server in a pull-to-refresh list, and lets the user
 * favor, comment on, reply to, delete and share posts. Each network call builds a request model
 * and passes it a tag and a receiver. The reply comes back on the UI thread to the method
 * annotated with the same tag, such as getMealHome for the feed. The inner MealAdapter draws each
 * post and its first ten comments. Its click handlers store the chosen post index, comment index
 * and reply target in fragment fields, which the popup buttons and response handlers read later,
 * so those fields must be set before a delete, reply or comment request goes out.
 */
package com.talnodex.ttec.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.Constants;
import com.talnodex.ttec.R;
import com.talnodex.ttec.UMengSocialShare;
import com.talnodex.ttec.activity.ImagePagerActivity;
import com.talnodex.ttec.activity.LoginActivity;
import com.talnodex.ttec.activity.MainActivity;
import com.talnodex.ttec.activity.MealAddActivity;
import com.talnodex.ttec.activity.MealDateListActivity;
import com.talnodex.ttec.activity.MealDetailsActivity;
import com.talnodex.ttec.activity.MenuDetailActivity;
import com.talnodex.ttec.activity.person.UserDomainActivity;
import com.talnodex.ttec.custom.model.DelCommentVo;
import com.talnodex.ttec.custom.model.DelMealVo;
import com.talnodex.ttec.custom.model.FavorVo;
import com.talnodex.ttec.custom.model.MealVo;
import com.talnodex.ttec.custom.model.SubmitCommentVo;
import com.talnodex.ttec.custom.view.CircleImageView;
import com.talnodex.ttec.custom.view.CustomShareBoard;
import com.talnodex.ttec.custom.view.EllipsisTextView;
import com.talnodex.ttec.custom.view.ListGridView;
import com.talnodex.ttec.custom.view.ListListView;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.custom.view.XListView.IXListViewListener;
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
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 饭场界面
 * 
 */
public class MealFragment extends BaseFragment implements OnClickListener,
		TextWatcher {
	private XListView mListView;
	private MealAdapter mealAdapter;

	private SimpleDateFormat sdf;

	/**
	 * Backing list shared with MealAdapter. A first-page reply clears and refills it, later pages
	 * append to it, and the comment and delete replies edit it in place.
	 */
	private List<MealShowDetail> msdList;
	/** 页码 */
	private int pageNo = 1, num = 1;
	/** 是否上拉加载，下拉刷新 */
	private boolean isPaging;
	/** 是否点击加载按钮 */
	private boolean isLoading;
	/** 第一页第一次用进度条 */
	private boolean isDialogLoad = true;

	/**
	 * Kept public so the keyboard manager can be handed to MainActivity.showInputView when a
	 * comment or reply starts.
	 */
	public InputMethodManager imm;
	public LayoutInflater inflater;

	private LinearLayout llDeletePop, llReplyPop;

	private Button btnDelete, btnCancel, btnReply, btnCancelReply;

	private ImageButton ibAdd, ibBack;
	private TextView tvTitle;

	/**
	 * Asks the server for page pageNo, sized by Constants.REQUEST_NUMBER, for the current user.
	 * The wait dialog shows only while isDialogLoad is true, which means the first load or a
	 * forced reload from onResume. The reply is routed by the getMealHome tag to the method of
	 * that name on this fragment.
	 */
	private void request() {
		if (isDialogLoad) {
			createDialog(getString(R.string.waiting));
		}
		MealVo model = new MealVo(ConfigInfo.getInstance().getUserId(), pageNo,
				Constants.REQUEST_NUMBER, "http://m.mealapp.example/foodtime/meal/getMeals");
		model.request(getActivity().getApplication(), "getMealHome", this);
	}

	/**
	 * Static flag read in onResume. When it is set, the next resume goes back to page one, shows
	 * the wait dialog again and reloads. The flag is cleared first, so one set causes exactly one
	 * reload.
	 */
	public static boolean isReflash;

	@Override
	public void onResume() {
		super.onResume();
		if (isReflash) {
			isReflash = false;
			isPaging = false;
			isDialogLoad = true;
			pageNo = 1;
			request();
		}
	}

	@Override
	protected int getContentLayout() {
		return R.layout.fragment_meal;
	}

	@Override
	protected void initView() {

		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
		tvTitle.setOnClickListener(this);
		tvTitle.setText(getString(R.string.title_meal));
		ibAdd = (ImageButton) contentView.findViewById(R.id.ibAdd);
		ibBack = (ImageButton) contentView.findViewById(R.id.ibBack);
		ibBack.setVisibility(View.GONE);
		ibAdd.setOnClickListener(this);
		ibAdd.setVisibility(View.VISIBLE);
		mListView = (XListView) contentView.findViewById(R.id.mListView);
		// Both pull gestures are enabled, but the footer stays hidden until the first successful
		// page reply shows it in getMealHome.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		msdList = new ArrayList<MealShowDetail>();
		mealAdapter = new MealAdapter(getActivity(), msdList);
		mListView.setAdapter(mealAdapter);
		mListView.hideFooderView();
		// Opens MealDetailsActivity with the tapped post as the msd extra, so MealShowDetail must
		// be a type that Intent extras accept.
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				getActivity().startActivity(
						new Intent(getActivity(), MealDetailsActivity.class).putExtra("msd",
								(MealShowDetail) parent.getItemAtPosition(position)));
			}
		});
		mListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// Saves the current page in num before resetting to page one. If the refresh reply
				// fails, num still points at the last loaded page and load-more continues from
				// there. Clearing isPaging makes getMealHome replace the list instead of appending
				// to it.
				num = pageNo;
				pageNo = 1;
				isPaging = false;
				request();
			}

			@Override
			public void onLoadMore() {
				if (!isNetWorkAvailable()) {
					showToast(getString(R.string.check_net));
				} else {
					// num holds the last page the server returned successfully, so pageNo is
					// restored from it before advancing. Example: num 2 and totalPage 5 request
					// page 3, and num becomes 3 only when that reply succeeds; if it fails, the
					// next pull asks for page 3 again. Before any reply totalPage is 0, so the
					// check fails and the end-of-list toast shows.
					pageNo = num;
					if (pageNo < totalPage) {
						num = pageNo;
						pageNo++;
						isPaging = true;
						isLoading = true;
						request();
					} else {
						showToast("触底啦");
						mListView.stopLoadMore();
						mListView.hideFooderView();
					}
				}
			}
		});

		inflater = LayoutInflater.from(getActivity());
		// Bottom popup that holds the comment editor. It is focusable so the EditText can take
		// keyboard input, and ADJUST_RESIZE lets the window resize when the keyboard opens.
		pop = new PopupWindow(getActivity());
		View view = inflater.inflate(R.layout.layout_edit_comment, null);
		llPop = (LinearLayout) view.findViewById(R.id.llPop);
		etContent = (EditText) view.findViewById(R.id.etContent);
		etContent.addTextChangedListener(this);
		btnPublish = (Button) view.findViewById(R.id.btnPublish);
		// Publish starts disabled in the hint color. afterTextChanged enables it once the trimmed
		// text is non-empty.
		btnPublish.setEnabled(false);
		btnPublish.setTextColor(getResources().getColor(R.color.text_hint));
		btnPublish.setOnClickListener(this);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// An empty BitmapDrawable background is set because on older platform versions PopupWindow
		// only dismisses on an outside touch when it has a background.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		// One confirm popup serves both a comment delete and a whole-post delete. isDeleteComment,
		// set by whichever handler opens it, decides which request btnDelete sends.
		deletePop = new PopupWindow(getActivity());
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

		replyPop = new PopupWindow(getActivity());
		View replyView = inflater.inflate(R.layout.layout_reply_menu, null);
		llReplyPop = (LinearLayout) replyView
				.findViewById(R.id.llReplyPop);
		btnReply = (Button) replyView.findViewById(R.id.btnReply);
		btnCancelReply = (Button) replyView.findViewById(R.id.btnCancelReply);
		btnReply.setOnClickListener(this);
		btnCancelReply.setOnClickListener(this);
		replyPop.setWidth(LayoutParams.MATCH_PARENT);
		replyPop.setHeight(LayoutParams.WRAP_CONTENT);
		replyPop.setBackgroundDrawable(new BitmapDrawable());
		// Unlike the editor popup this one is not focusable, so it takes no keyboard focus. It
		// only offers reply and cancel for a tapped comment.
		replyPop.setFocusable(false);
		replyPop.setOutsideTouchable(true);
		replyPop.setContentView(replyView);

		// The first page is requested as soon as the views exist. isDialogLoad is still true at
		// this point, so the wait dialog shows.
		request();
	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void initData() {
		// Full date-time format, used only to stamp the list's last-refresh label in getMealHome.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Handles replies tagged getMealHome. The activity check skips all work once the fragment is
	 * detached. The spinner to stop depends on isPaging, and the wait dialog is dismissed once,
	 * after the first reply.
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getMealHome")
	public void getMealHome(JSONObject json) {
		final FragmentActivity activity = getActivity();
		if (activity != null) {
			if (isPaging) {
				mListView.stopLoadMore();
			} else {
				mListView.stopRefresh();
			}
			if (isDialogLoad) {
				isDialogLoad = false;
				dismissDialog();
			}
			// When the network is down, only a toast is shown and the reply is not parsed, even if
			// json carries data.
			if (!isNetWorkAvailable()) {
				showToast(getString(R.string.check_net));
			} else {
				if (json != null) {
					try {
						final String result = json.getString("result");
						// A result of 1 is a server error whose desc is shown as a toast, and 0 is
						// success. Any other value, or a missing result, is ignored.
						if ("1".equals(result)) {
							String desc = json.getString("desc");
							showToast(desc);
						} else if ("0".equals(result)) {
							mListView
									.setRefreshTime(sdf.format(System
											.currentTimeMillis()));
							// num records this page as loaded, and onLoadMore uses it as its base.
							// On a first-page reply (isPaging false) the old items are cleared,
							// the footer is shown, and isPaging turns true so that later pages
							// append.
							num = pageNo;
							isLoading = false;
							if (!isPaging) {
								msdList.clear();
								mListView.showFooderView();
								isPaging = true;
							}
							JSONObject data = json.getJSONObject("data");
							JSONObject jsonArray = data
									.getJSONObject("jsonArray");
							totalCount = jsonArray.getInt("totalCount");
							// totalPage is the bound that onLoadMore checks before requesting the
							// next page.
							totalPage = jsonArray.getInt("totalPage");
							JSONArray listdata = jsonArray
									.getJSONArray("listdata");

							// Every key is read with a getter that throws when the key is missing.
							// One malformed item therefore raises JSONException, which ends the
							// loop and skips the adapter refresh below; items parsed before it
							// stay in msdList.
							for (int i = 0; i < listdata.length(); i++) {
								JSONObject item = listdata.getJSONObject(i);
								MealShowDetail msd = new MealShowDetail();
								msd.setId(item.getLong("id"));
								msd.setCreateTime(item.getLong("createTime"));
								msd.setMenuId(item.getLong("menuId"));
								msd.setDishesDescribe(item
										.getString("description"));
								msd.setDishesName(item.getString("dishName"));
								msd.setPicture(item.getString("picture"));
								msd.setUid(item.getLong("uid"));
								msd.setUserLevel(item.getInt("userLevel"));
								msd.setUserName(item.getString("userName"));
								msd.setAddress(item.getString("address"));
								msd.setUserPhoto(item.getString("userPhoto"));
								msd.setFavor(item.getInt("favour"));
								msd.setFavorTotal(item.getInt("favourCount"));
								JSONArray commArray = item
										.getJSONArray("commentList");
								List<Comment> commList = new ArrayList<Comment>();
								// 评论列表做逆序处理
								for (int j = commArray.length() - 1; j >= 0; j--) {
									JSONObject comm = commArray.getJSONObject(j);
									Comment comment = new Comment();
									comment.setCommentId(comm.getLong("id"));
									comment.setFromUid(comm.getLong("fromUid"));
									comment.setToUid(comm.getLong("toUid"));
									comment.setFromName(comm
											.getString("fromUname"));
									comment.setToName(comm.getString("toUname"));
									comment.setCreateTime(comm
											.getLong("createTime"));
									comment.setObjectId(comm.getLong("objectId"));
									comment.setComment(comm
											.getString("comment"));
									commList.add(comment);
								}
								msd.setCommList(commList);
								msdList.add(msd);
							}
							// setMsList passes the same list object the adapter already holds, so
							// it is notifyDataSetChanged that makes the new rows appear.
							mealAdapter.setMsList(msdList);
							mealAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private Button btnPublish;
	private PopupWindow pop;
	private LinearLayout llPop;
	public String commentContent;
	private EditText etContent;
	private int totalCount, totalPage;
	private boolean isGoReply;
	public long toUid;
	private PopupWindow deletePop, replyPop;
	private String toName;
	private long delCommId, delMealId;
	private boolean isDeleteComment;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sends the trimmed editor text as a comment on the post at poiMeal, addressed to toUid.
		// The comment icon sets toUid to 0 for a plain comment, and a tapped comment sets it to
		// that comment's author for a reply.
		case R.id.btnPublish:
			commentContent = etContent.getText().toString().trim();
			if (isFinish()) {
				submit(toUid);
			}
			break;
		case R.id.tvTitle:
			// A user counts as logged in when the user id is non-zero and the session id is not
			// the empty string; otherwise the login screen opens. The adapter's handlers repeat
			// the same test.
			if (ConfigInfo.getInstance().getUserId() != 0
					&& !"".equals(ConfigInfo.getInstance().getSessionId())) {
				Intent intent = new Intent(getActivity(), MealDateListActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ibAdd:
			if (ConfigInfo.getInstance().getUserId() != 0
			&& !"".equals(ConfigInfo.getInstance().getSessionId())) {
				Intent intent = new Intent(getActivity(), MealAddActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btnCancel:
			deletePop.dismiss();
			break;
		case R.id.btnDelete:
			// isDeleteComment was set by the handler that opened this popup: true after a tap on
			// the user's own comment, false after a tap on the post's delete icon.
			if (isDeleteComment) {
				requestDeleteComment();
			} else {
				requestDeleteMeal();
			}
			break;
		case R.id.btnReply:
			replyPop.dismiss();
			((MainActivity) getActivity()).showInputView(imm, toName);
			break;
		case R.id.btnCancelReply:
			replyPop.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Index of the chosen post in msdList and of the chosen comment in that post's comment list.
	 * The adapter's click handlers set them, and submit, submitComment, delComment,
	 * requestDeleteMeal and delMeal read them.
	 */
	private int poiMeal, poiComm;

	/**
	 * 输入窗口显示
	 */
	private void inputEdit() {
		// Toggles the soft keyboard, slides the editor panel in, and shows the comment popup at
		// the bottom of the window.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		llPop.startAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.anim_pic_menu_in));
		pop.showAtLocation(getActivity().getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 评论内容是否已填
	 */
	public boolean isFinish() {
		// Only the exact empty string fails this check. onClick trims the text first, so input
		// made only of spaces fails too.
		boolean isFinish = true;
		if ("".equals(commentContent)) {
			showToast("评论内容不能为空！");
			isFinish = false;
		}
		return isFinish;
	}

	/**
	 * 提交
	 */
	public void submit(long  toUid) {
		// Type code 2 and the id of the post at poiMeal identify what is being commented on. The
		// toUid parameter is what gets sent, and onClick passes in the field of the same name.
		createDialog(getString(R.string.waiting));
		SubmitCommentVo model = new SubmitCommentVo((short) 2,
				msdList.get(poiMeal).getId(), ConfigInfo.getInstance()
						.getUserId(), toUid, commentContent,
				"http://m.mealapp.example/foodtime/comment/addComment");
		model.request(getActivity().getApplication(), "submitComment", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "submitComment")
	public void submitComment(JSONObject json) {

		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		// The dialog and the input view are closed for every reply, failures included, before the
		// result is examined.
		dismissDialog();
		((MainActivity) activity).hideInputView();

		if (json == null) {
			showToast(getString(R.string.chect_net));
		} else {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
					CommonUtils.reLogin(json, getActivity());
				} else if ("0".equals(result)) {
					showToast("评论成功");
					JSONObject data = json.getJSONObject("data");
					long commentId = data.getLong("commentId");
					// The new comment is built locally from the request's values and the returned
					// commentId, so the feed is not reloaded; it has no createTime. It goes in at
					// index 0 to match the newest-first order of the feed parse, and the post's
					// comment panel is switched on so the comment is visible.
					Comment comment = new Comment();
					comment.setCommentId(commentId);
					comment.setFromUid(ConfigInfo.getInstance().getUserId());
					comment.setToUid(toUid);
					comment.setFromName(ConfigInfo.getInstance().getUsername());
					comment.setToName(toName);
					comment.setComment(commentContent);
					msdList.get(poiMeal).getCommList().add(0, comment);
					// 更数据内容
					mealAdapter.setMsList(msdList);
					mealAdapter.notifyDataSetChanged();
					etContent.setText("");
					pop.dismiss();
					msdList.get(poiMeal).setShowComm(true);
					mListView.setSelection(poiMeal + 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes the comment whose id was stored in delCommId when the user tapped their own comment.
	 */
	private void requestDeleteComment() {
		createDialog(getString(R.string.waiting));
		DelCommentVo model = new DelCommentVo(delCommId,
				"http://m.mealapp.example/foodtime/comment/delComment");
		model.request(getActivity().getApplication(), "delComment", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "delComment")
	public void delComment(JSONObject json) {

		dismissDialog();

		if (json == null) {
			showToast(getString(R.string.chect_net));
		} else {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
					CommonUtils.reLogin(json, getActivity());
				} else if ("0".equals(result)) {
					// poiComm indexes the full comment list even though the row showed at most ten
					// comments. The positions match because the shown rows come from subList(0,
					// 10), which starts at the same index 0.
					msdList.get(poiMeal).getCommList().remove(poiComm);
					mealAdapter.setMsList(msdList);
					mealAdapter.notifyDataSetChanged();
					deletePop.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes the post at poiMeal. That index is read here when the request is built, and read
	 * again in delMeal when the reply arrives.
	 */
	private void requestDeleteMeal() {
		createDialog(getString(R.string.waiting));
		DelMealVo model = new DelMealVo(msdList.get(poiMeal).getId(),
				"http://m.mealapp.example/foodtime/meal/delMeal");
		model.request(getActivity().getApplication(), "delMeal", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "delMeal")
	public void delMeal(JSONObject json) {

		dismissDialog();

		if (json == null) {
			showToast(getString(R.string.chect_net));
		} else {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
					CommonUtils.reLogin(json, getActivity());
				} else if ("0".equals(result)) {
					// remove(int) drops the post at poiMeal and shifts every later post up by one
					// position.
					msdList.remove(poiMeal);
					mealAdapter.setMsList(msdList);
					mealAdapter.notifyDataSetChanged();
					deletePop.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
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
		// Example: "  " trims to length 0, so Publish stays disabled in the hint color; " hi "
		// enables it and turns its text white.
		if (s.toString().trim().length() == 0) {
			btnPublish.setEnabled(false);
			btnPublish.setTextColor(getResources()
					.getColor(R.color.text_hint));
		} else {
			btnPublish.setEnabled(true);
			btnPublish.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Inner, non-static adapter for the feed rows. It reads and writes fragment fields such as
	 * poiMeal, toUid and the popups, and calls getActivity, so it depends on the fragment being
	 * attached.
	 */
	public class MealAdapter extends BaseAdapter {

		private Context context;
		private List<MealShowDetail> msdList;
		private LayoutInflater inflater;
		private ImageLoader loader;
		private DisplayImageOptions options, headOptions;
		private SimpleDateFormat sdf;
		private UMSocialService mController;
		private Animation animation;
		private int screenWidth;
		private float densityDpi;
		public MealAdapter(Context context, List<MealShowDetail> msdList) {
			this.context = context;
			this.msdList = msdList;
			inflater = LayoutInflater.from(context);
			initOptions();
			// Shared social service from UMengSocialShare. postShare registers each platform's
			// content on it before opening the share board.
			mController = UMengSocialShare.getInstance().mController;
			// Date-only format for the post date, separate from the fragment's date-time sdf.
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			animation = AnimationUtils.loadAnimation(context, R.anim.anim_one);
			DisplayMetrics dm = new DisplayMetrics();
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			// The screen width and densityDpi are handed to every EllipsisTextView. densityDpi
			// holds DisplayMetrics.density, the scale factor.
			screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			display.getMetrics(dm);
			densityDpi = dm.density;
		}

		public void setMsList(List<MealShowDetail> msList) {
			this.msdList = msList;
		}

		/**
		 * Dish pictures and avatars get separate option sets that differ only in their placeholder
		 * image. Each shows its placeholder while loading, for an empty URI and on failure, and
		 * caches both in memory and on disk. RGB_565 takes 2 bytes per pixel instead of the 4 that
		 * ARGB_8888 takes.
		 */
		private void initOptions() {
			loader = ImageLoader.getInstance();

			options = new DisplayImageOptions.Builder()
					.showStubImage(R.mipmap.default_dishes)
					.showImageForEmptyUri(R.mipmap.default_dishes)
					.showImageOnFail(R.mipmap.default_dishes).cacheInMemory()
					.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
			headOptions = new DisplayImageOptions.Builder()
					.showStubImage(R.mipmap.default_head)
					.showImageForEmptyUri(R.mipmap.default_head)
					.showImageOnFail(R.mipmap.default_head).cacheInMemory()
					.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return msdList != null ? msdList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return msdList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so they change when a post is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final MealViewHolder holder;
			// Holder pattern: a new row inflates its layout and caches every child view in a
			// MealViewHolder tag, while a recycled row reuses the cached views. Everything below
			// must therefore reset each view's state and listener for the new post.
			if (convertView == null) {
				holder = new MealViewHolder();
				convertView = inflater.inflate(R.layout.item_meal, null);
				holder.llMealItem = (LinearLayout) convertView
						.findViewById(R.id.llMealItem);
				holder.civHead = (CircleImageView) convertView
						.findViewById(R.id.civHead);
				holder.tvUsername = (TextView) convertView
						.findViewById(R.id.tvUsername);
				holder.btnGoMenu = (Button) convertView.findViewById(R.id.btnGoMenu);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
				holder.tvContent = (EllipsisTextView) convertView
						.findViewById(R.id.tvContent);
				holder.tvContent.setDensityDpi(densityDpi);
				holder.tvContent.setScreenWidth(screenWidth);
				holder.tvSeeAll = (TextView) convertView
						.findViewById(R.id.tvSeeAll);
				holder.tvAddress = (TextView) convertView
						.findViewById(R.id.tvAddress);
				holder.tvCommentNum = (TextView) convertView
						.findViewById(R.id.tvCommentNum);
				holder.ibComment = (ImageButton) convertView
						.findViewById(R.id.ibComment);
				holder.ibShared = (ImageButton) convertView
						.findViewById(R.id.ibShared);
				holder.ibDelete = (ImageButton) convertView
						.findViewById(R.id.ibDelete);
				holder.ibShowComment = (ImageButton) convertView
						.findViewById(R.id.ibShowComment);
				holder.cbFavor = (CheckBox) convertView.findViewById(R.id.cbFavor);
				holder.cbFavor.setVisibility(View.INVISIBLE);
				holder.tvAddOne = (TextView) convertView.findViewById(R.id.tvAddOne);
				holder.tvMinusOne = (TextView) convertView.findViewById(R.id.tvMinusOne);
				holder.gvImages = (ListGridView) convertView
						.findViewById(R.id.gvImages);
				holder.llComments = (LinearLayout) convertView
						.findViewById(R.id.llComments);
				holder.lvComment = (ListListView) convertView
						.findViewById(R.id.lvComment);
				holder.btnAllComments = (Button) convertView
						.findViewById(R.id.btnAllComments);
				convertView.setTag(holder);
			} else {
				holder = (MealViewHolder) convertView.getTag();
			}

			final MealShowDetail msd = msdList.get(position);
			// The delete icon shows only to the post's author. The non-zero check keeps a
			// logged-out user id of 0 from matching a post whose uid is 0.
			if (ConfigInfo.getInstance().getUserId() != 0
					&& ConfigInfo.getInstance().getUserId() == msd.getUid()) {
				holder.ibDelete.setVisibility(View.VISIBLE);
			} else {
				holder.ibDelete.setVisibility(View.GONE);
			}
			loader.displayImage(UrlHelper.getImageUrl(msd.getUserPhoto()),
					holder.civHead, headOptions);
			holder.civHead.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ConfigInfo.getInstance().getUserId() != 0
							&& !"".equals(ConfigInfo.getInstance()
									.getSessionId())) {
						Intent domainIntent = new Intent(
								MealFragment.this.getActivity(),
								UserDomainActivity.class);
						domainIntent.putExtra("domainId", msd.getUid());
						MealFragment.this.getActivity().startActivity(domainIntent);
					} else {
						Intent intent = new Intent(MealFragment.this.getActivity(), LoginActivity.class);
						MealFragment.this.getActivity().startActivity(intent);
					}
				}
			});

			// A menuId of 0 means no linked menu, so the button is hidden. Otherwise it opens
			// MenuDetailActivity with the id under dishesId.
			if (msd.getMenuId() == 0) {
				holder.btnGoMenu.setVisibility(View.GONE);
			} else {
				holder.btnGoMenu.setVisibility(View.VISIBLE);
			}
			holder.btnGoMenu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MenuDetailActivity.class);
					Bundle bd = new Bundle();
					bd.putLong("dishesId", msd.getMenuId());
					intent.putExtras(bd);
					startActivity(intent);
				}
			});
			holder.tvUsername.setText(msd.getUserName());
			holder.tvDate.setText(sdf.format(msd.getCreateTime()));
			final MealViewHolder finalHolder = holder;
			// The listener is detached before setChecked so that restoring a recycled row's state
			// does not fire a favor request. A new listener is attached afterwards.
			finalHolder.cbFavor.setOnCheckedChangeListener(null);
			if (msd.getFavor() == 0) {
				finalHolder.cbFavor.setChecked(false);
			} else {
				finalHolder.cbFavor.setChecked(true);
			}
			finalHolder.cbFavor.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (ConfigInfo.getInstance().getUserId() != 0
							&& !"".equals(ConfigInfo.getInstance()
									.getSessionId())) {
						if (isChecked) {
							// addFavour or delFavour is picked from the new checked state. The
							// listener itself is passed as the receiver, so its favor method gets
							// the reply.
							requestFavor("http://m.mealapp.example/foodtime/favour/addFavour", msd, this);
						} else {
							requestFavor("http://m.mealapp.example/foodtime/favour/delFavour", msd, this);
						}
					} else {
						// When logged out, the toggle is undone without notifying the listener and
						// the login screen opens.
						showBackCheckBox();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				}
				
				private void requestFavor(String url, MealShowDetail msd, Object receiver) { 
					createDialog(getString(R.string.waiting));
					FavorVo model = new FavorVo((short) 2, 
							ConfigInfo.getInstance().getUserId(), msd.getId(), url);
					model.request(getActivity().getApplication(), "favor", receiver);
				}
				
				// Flips the box back to its previous state with the listener detached, then
				// reattaches this same listener, so the revert sends no request.
				private void showBackCheckBox() {
					finalHolder.cbFavor.setOnCheckedChangeListener(null);
					finalHolder.cbFavor.setChecked(!finalHolder.cbFavor.isChecked());
					finalHolder.cbFavor.setOnCheckedChangeListener(this);
				}
				
				@Response(thread = ResponseInvokThread.UI_THREAD, value = "favor")
				public void favor(JSONObject json) {
					dismissDialog();
					if (json == null) {
						showBackCheckBox();
						showToast(context.getString(R.string.check_net));
					} else {
						try {
							String result = json.getString("result");
							if ("1".equals(result)) {
								String desc = json.getString("desc");
								showToast(desc);
								showBackCheckBox();
							} else if ("0".equals(result)) {
								// The count changes only after the server confirms. Favor 0
								// becomes 1 with the total plus one, and 1 becomes 0 with the
								// total minus one. Example: favor 0 and total 7 give favor 1 and
								// total 8, and the plus-one label animates, then hides after 1000
								// ms.
								if (msd.getFavor() == 0) {
									msd.setFavor(1);
									msd.setFavorTotal(msd.getFavorTotal() + 1);
									finalHolder.tvAddOne.setVisibility(View.VISIBLE);
									finalHolder.tvAddOne.startAnimation(animation);
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											finalHolder.tvAddOne.setVisibility(View.GONE);
										}
									}, 1000);
								} else if (msd.getFavor() == 1) {
									msd.setFavor(0);
									msd.setFavorTotal(msd.getFavorTotal() - 1);
									finalHolder.tvMinusOne.setVisibility(View.VISIBLE);
									finalHolder.tvMinusOne.startAnimation(animation);
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											finalHolder.tvMinusOne.setVisibility(View.GONE);
										}
									}, 1000);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			// The trimmed dish name is styled with content_style_meal from index 0 to its end, and
			// the literal string "null" counts as no name. A colon follows only when the trimmed
			// name is non-empty, then the description. Example: name "Soup" and description "hot"
			// give "Soup:hot" with "Soup" styled; with no name the text is just "hot".
			SpannableStringBuilder builder = new SpannableStringBuilder();
			int start = 0;
			builder.append((msd.getDishesName() != null && !"null"
					.equals(msd.getDishesName())) ? msd.getDishesName().trim()
					: "");
			int end = builder.length();
			builder.setSpan(new TextAppearanceSpan(context,
					R.style.content_style_meal), start, end,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.tvContent
					.setText(builder.append((msd.getDishesName() != null
							&& !"null".equals(msd.getDishesName()) && !""
								.equals(msd.getDishesName().trim())) ? ":"
							: "").append(msd.getDishesDescribe()));
			// isOverFlowed is checked right after setText, and the see-all link shows only when
			// the text overflows.
			if (holder.tvContent.isOverFlowed()) {
				holder.tvSeeAll.setVisibility(View.VISIBLE);
			} else {
				holder.tvSeeAll.setVisibility(View.GONE);
			}
			// seeAll is stored on the post, so a recycled row keeps each post's own expanded
			// state. 100 lines stands for expanded and 4 for collapsed.
			if (msd.isSeeAll()) {
				holder.tvContent.setMaxLines(100);
				holder.tvSeeAll.setText("收起内容");
			} else {
				holder.tvContent.setMaxLines(4);
				holder.tvSeeAll.setText("查看全文");
			}
			holder.tvSeeAll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (msd.isSeeAll()) {
						finalHolder.tvContent.setMaxLines(4);
						finalHolder.tvSeeAll.setText("查看全文");
						msd.setSeeAll(false);
					} else {
						finalHolder.tvContent.setMaxLines(100);
						finalHolder.tvSeeAll.setText("收起内容");
						msd.setSeeAll(true);
					}
				}
			});
			holder.btnAllComments
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									MealDetailsActivity.class);
							intent.putExtra("msd", msd);
							context.startActivity(intent);
						}
					});
			holder.tvAddress.setText(msd.getAddress());

			// Badge rules: 0 comments hides the badge, 1 to 99 shows the count, and 100 or more
			// shows 99+. Example: 150 loaded comments show 99+.
			int commSize = msd.getCommList().size();
			if (commSize <= 0) {
				holder.tvCommentNum.setVisibility(View.GONE);
			} else if (commSize > 0 && commSize < 100) {
				holder.tvCommentNum.setVisibility(View.VISIBLE);
				holder.tvCommentNum.setText(String.valueOf(commSize));
			} else {
				holder.tvCommentNum.setVisibility(View.VISIBLE);
				holder.tvCommentNum.setText("99+");
			}

			// The comment panel shows only when the post's showComm is set and it has comments. At
			// most the first ten are listed; btnAllComments appears when there are more than ten
			// and opens MealDetailsActivity.
			if (msd.isShowComm()) {
				holder.ibShowComment.setImageResource(R.drawable.btn_hide_selecter);
				if (msd.getCommList().size() > 0) {
					holder.llComments.setVisibility(View.VISIBLE);
					CommentAdapter commAdapter = new CommentAdapter(
							getActivity(), msd.getCommList().size() > 10 ? msd
									.getCommList().subList(0, 10) : msd
									.getCommList());
					holder.lvComment.setAdapter(commAdapter);
					holder.lvComment
							.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, final int pos, long id) {
									if (ConfigInfo.getInstance().getUserId() != 0
											&& !"".equals(ConfigInfo
													.getInstance().getSessionId())) {
										// Stores the row's position as poiMeal. A comment by
										// someone else becomes the reply target: toUid and toName
										// take its author, and the editor hint names them before
										// the reply menu opens. The user's own comment instead
										// sets delCommId and isDeleteComment and opens the delete
										// menu.
										poiMeal = position;
										if (ConfigInfo.getInstance().getUserId() != msd
												.getCommList().get(pos)
												.getFromUid()) {
											toUid = msd
													.getCommList().get(pos)
													.getFromUid();
											toName = msd.getCommList()
													.get(pos).getFromName();
											etContent
													.setHint("回复" + toName + ":");
											poiComm = pos;
											replyMenu();
										} else {
											isDeleteComment = true;
											poiComm = pos;
											delCommId = msd.getCommList()
													.get(pos).getCommentId();
											deleteMenu();
										}
									} else {
										Intent it = new Intent(
												getActivity(),
												LoginActivity.class);
										startActivity(it);
									}
								}
							});
				} else {
					holder.llComments.setVisibility(View.GONE);
				}
			} else {
				holder.ibShowComment.setImageResource(R.drawable.btn_show_selecter);
				holder.llComments.setVisibility(View.GONE);
			}
			holder.btnAllComments.setVisibility(msd.getCommList().size() > 10
					?
					View.VISIBLE : View.GONE);

			// Toggles showComm and the icon. Opening the panel builds the same ten-comment adapter
			// and click handler as the initial bind, because a row bound with the panel closed has
			// none.
			holder.ibShowComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (msd.isShowComm()) {
						finalHolder.ibShowComment
								.setImageResource(R.drawable.btn_show_selecter);
						finalHolder.llComments.setVisibility(View.GONE);
						msd.setShowComm(false);
					} else {
						finalHolder.ibShowComment
								.setImageResource(R.drawable.btn_hide_selecter);
						msd.setShowComm(true);
						if (msd.getCommList().size() > 0) {
							finalHolder.llComments.setVisibility(View.VISIBLE);
							CommentAdapter commAdapter = new CommentAdapter(
									getActivity(), msd.getCommList().size() > 10 ? msd
											.getCommList().subList(0, 10) : msd
											.getCommList());
							finalHolder.lvComment.setAdapter(commAdapter);
							finalHolder.lvComment
									.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, final int pos,
												long id) {
											if (ConfigInfo.getInstance().getUserId() != 0
													&& !"".equals(ConfigInfo.getInstance().getSessionId())) {
												poiMeal = position;
												if (ConfigInfo.getInstance().getUserId() != msd.getCommList().get(pos).getFromUid()) {
													toUid = msd.getCommList().get(pos).getFromUid();
													toName = msd.getCommList().get(pos).getFromName();
													etContent.setHint("回复" + toName + ":");
													poiComm = pos;
													replyMenu();
												} else {
													isDeleteComment = true;
													poiComm = pos;
													delCommId = msd.getCommList().get(pos).getCommentId();
													deleteMenu();
												}
											} else {
												Intent it = new Intent(getActivity(), LoginActivity.class);
												startActivity(it);
											}
										}
									});
						} else {
							finalHolder.llComments.setVisibility(View.GONE);
						}
					}
				}
			});

			// picture holds comma-separated paths. Example: "a.jpg,b.jpg" gives two grid cells,
			// and an empty string splits into one empty path, so the grid still gets one cell.
			// array carries the same paths to ImagePagerActivity along with the tapped index.
			String pic[] = msd.getPicture().split(",");
			int count = pic.length;
			List<String> picList = new ArrayList<String>();
			for (int i = 0; i < count; i++) {
				picList.add(pic[i]);
			}
			final String[] array = new String[picList.size()];
			for (int i = 0; i < picList.size(); i++) {
				array[i] = picList.get(i);
			}

			DishImageAdapter dishImageAdapter = new DishImageAdapter(picList);
			holder.gvImages.setAdapter(dishImageAdapter);
			holder.gvImages.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent it = new Intent(context, ImagePagerActivity.class);
					it.putExtra("currIndex", position);
					it.putExtra("array", array);
					startActivity(it);
				}
			});

			holder.ibComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ConfigInfo.getInstance().getUserId() != 0
							&& !"".equals(ConfigInfo.getInstance()
									.getSessionId())) {
						// Sets up a plain comment on the post. toUid 0 marks it as no reply, which
						// CommentAdapter later draws without a target, and toName is set to the
						// post's author.
						poiMeal = position;
						etContent.setHint(getString(R.string.comment_hint));
						toUid = 0;
						toName = msd.getUserName();
						((MainActivity) getActivity()).showInputView(imm, null);
					} else {
						Intent it = new Intent(getActivity(), LoginActivity.class);
						startActivity(it);
					}
				}
			});

			holder.ibDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// No login test is needed because the icon is visible only to the logged-in
					// author. isDeleteComment false makes btnDelete remove the whole post.
					poiMeal = position;
					isDeleteComment = false;
					deleteMenu();
				}
			});

			holder.ibShared.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ConfigInfo.getInstance().getUserId() != 0
							&& !"".equals(ConfigInfo.getInstance()
									.getSessionId())) {
						// The first picture is loaded before sharing. On success the share image
						// uses that picture's URL, and on failure it uses the app icon; a
						// cancelled load starts no share.
						loader.loadImage(
								UrlHelper.getImageUrl(array[0]),
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
											View view) {

									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										UMImage umImage = new UMImage(
												getActivity(),
												R.mipmap.ic_launcher);
										postShare(umImage, msd);
									}

									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap bitmap) {
										UMImage umImage = new UMImage(
												getActivity(),
												UrlHelper.getImageUrl(array[0]));
										postShare(umImage, msd);
									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {

									}
								});
					} else {
						Intent it = new Intent(getActivity(), LoginActivity.class);
						startActivity(it);
					}
				}
			});
			return convertView;
		}

		/**
		 * 输入窗口显示
		 */
		private void inputEdit() {
			// Same steps as the fragment's inputEdit, using the fragment's pop and llPop.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			llPop.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.anim_pic_menu_in));
			pop.showAtLocation(getActivity().getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
		}

		/**
		 * Slides in and shows the shared delete popup. The caller sets isDeleteComment, poiMeal
		 * and, for comments, delCommId beforehand.
		 */
		private void deleteMenu() {
			llDeletePop.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.anim_pic_menu_in));
			deletePop.showAtLocation(getActivity().getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
		}
		
		/**
		 * Slides in and shows the reply popup, whose reply button opens the input view for the
		 * stored toName.
		 */
		private void replyMenu() {
			llReplyPop.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.anim_pic_menu_in));
			replyPop.showAtLocation(getActivity().getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
		}
		
		/**
		 * 评论列表
		 * 
		 */
		public class CommentAdapter extends BaseAdapter {
			private List<Comment> commList;
			private Context context;
			private LayoutInflater inflater;

			/**
			 * Draws each comment as one styled line; a toUid of 0 means a top-level comment, and
			 * any other value means a reply.
			 */
			public CommentAdapter(Context context, List<Comment> commList) {
				this.context = context;
				this.commList = commList;
				inflater = LayoutInflater.from(context);
			}

			public void setCommList(List<Comment> commList) {
				this.commList = commList;
			}

			@Override
			public int getCount() {
				return commList == null ? 0 : commList.size();
			}

			@Override
			public Object getItem(int position) {
				return commList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CommentHolder holder;
				if (convertView == null) {
					holder = new CommentHolder();
					convertView = inflater.inflate(
							R.layout.layout_comment_item_inner, null);
					holder.tvContent = (TextView) convertView
							.findViewById(R.id.tvContent);
					holder.tvFromName = (TextView) convertView
							.findViewById(R.id.tvFromName);
					holder.tvAT = (TextView) convertView
							.findViewById(R.id.tvAT);
					holder.tvToName = (TextView) convertView
							.findViewById(R.id.tvToName);
					convertView.setTag(holder);
				} else {
					holder = (CommentHolder) convertView.getTag();
				}
				final Comment comm = commList.get(position);
				SpannableStringBuilder builder = new SpannableStringBuilder();
				int start = 0;
				// With toUid 0 the line reads sender, ": ", text, with the sender styled, and tvAT
				// and tvToName are hidden. Otherwise it reads sender, the reply word, receiver, ":
				// ", text, and both names are styled by tracking start and end around each append.
				// Example: A replying to B with "ok" gives A, the reply word, "B: ok".
				if (comm.getToUid() == 0) {
					builder.append(comm.getFromName());
					int end = builder.length();
					builder.setSpan(new TextAppearanceSpan(context,
							R.style.comment_style_comm_person), start, end,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					builder.append(": ").append(comm.getComment());
					holder.tvContent.setText(builder);
					holder.tvFromName.setText(comm.getFromName());
					// Tapping a name opens that user's UserDomainActivity under domainId, or the
					// login screen when logged out. The reply branch adds the same handler for the
					// receiver's name.
					holder.tvFromName.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (ConfigInfo.getInstance().getUserId() != 0
									&& !"".equals(ConfigInfo.getInstance()
											.getSessionId())) {
								Intent domainIntent = new Intent(
										MealFragment.this.getActivity(),
										UserDomainActivity.class);
								domainIntent.putExtra("domainId",
										comm.getFromUid());
								MealFragment.this.startActivity(domainIntent);
							} else {
								Intent intent = new Intent(MealFragment.this.getActivity(),
										LoginActivity.class);
								MealFragment.this.getActivity().startActivity(intent);
							}
						}
					});
					holder.tvAT.setVisibility(View.GONE);
					holder.tvToName.setVisibility(View.GONE);
				} else {
					builder.append(comm.getFromName());
					int end = builder.length();
					builder.setSpan(new TextAppearanceSpan(context,
							R.style.comment_style_comm_person), start, end,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					builder.append("回复");
					start = builder.length();
					builder.append(comm.getToName());
					end = builder.length();
					builder.setSpan(new TextAppearanceSpan(context,
							R.style.comment_style_comm_person), start, end,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					builder.append(": ").append(comm.getComment());
					holder.tvContent.setText(builder);
					holder.tvFromName.setText(comm.getFromName());
					holder.tvToName.setText(comm.getToName());
					holder.tvFromName.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (ConfigInfo.getInstance().getUserId() != 0
									&& !"".equals(ConfigInfo.getInstance()
											.getSessionId())) {
								Intent domainIntent = new Intent(
										MealFragment.this.getActivity(),
										UserDomainActivity.class);
								domainIntent.putExtra("domainId",
										comm.getFromUid());
								MealFragment.this.startActivity(domainIntent);
							} else {
								Intent intent = new Intent(MealFragment.this.getActivity(),
										LoginActivity.class);
								MealFragment.this.getActivity().startActivity(intent);
							}
						}
					});
					holder.tvAT.setVisibility(View.VISIBLE);
					holder.tvToName.setVisibility(View.VISIBLE);
					holder.tvToName.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (ConfigInfo.getInstance().getUserId() != 0
									&& !"".equals(ConfigInfo.getInstance()
											.getSessionId())) {
								Intent domainIntent = new Intent(
										MealFragment.this.getActivity(),
										UserDomainActivity.class);
								domainIntent.putExtra("domainId",
										comm.getToUid());
								MealFragment.this.startActivity(domainIntent);
							} else {
								Intent intent = new Intent(MealFragment.this.getActivity(),
										LoginActivity.class);
								MealFragment.this.getActivity().startActivity(intent);
							}
						}
					});
				}
				return convertView;
			}

			class CommentHolder {
				public TextView tvContent, tvFromName, tvAT, tvToName;
			}
		}

		/**
		 * The target link is the detail page base plus the post id. The share text is the dish
		 * name, unless that is null, the string "null" or empty, in which case the description is
		 * used.
		 */
		private void postShare(UMImage umImage, final MealShowDetail msd) {

			String systemUrl = "http://m.mealapp.example/foodtime/jsp/fanfan/detail.jsp?id=";
			String targetUrl = systemUrl + msd.getId();
			String shareContent;
			if (msd.getDishesName() == null
					|| "null".equals(msd.getDishesName())
					|| "".equals(msd.getDishesName())) {
				shareContent = msd.getDishesDescribe();
			} else {
				shareContent = msd.getDishesName();
			}
			String title = "来自食光社的饭范";
			SinaShareContent sinaShareContent = new SinaShareContent();
			// The Sina text is the title, a colon, the share text, then the link and a mention.
			// Text longer than 120 chars is cut to 119 plus "...". Example: a 200-char text
			// becomes 122 chars, and a 120-char text is kept whole.
			sinaShareContent.setShareContent(title + ":"
					+ (shareContent.length() > 120 ?
							(shareContent.substring(0, 119) + "...") : shareContent)
					+ targetUrl + " @食光社");
			sinaShareContent.setTitle(title);
			sinaShareContent.setShareImage(umImage);
			mController.setShareMedia(sinaShareContent);

			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(shareContent);
			weixinContent.setTitle(title);
			weixinContent.setTargetUrl(targetUrl);
			weixinContent.setShareImage(umImage);
			mController.setShareMedia(weixinContent);

			CircleShareContent circleMedia = new CircleShareContent();
			// The circle title joins the title and the description with a full-width colon,
			// whether or not a dish name exists.
			circleMedia.setTitle(title + "：" + msd.getDishesDescribe());
			circleMedia.setShareContent(shareContent);
			circleMedia.setShareMedia(umImage);
			circleMedia.setTargetUrl(targetUrl);
			mController.setShareMedia(circleMedia);

			QZoneShareContent qzone = new QZoneShareContent();
			qzone.setShareContent(shareContent);
			qzone.setTitle(title);
			qzone.setTargetUrl(targetUrl);
			qzone.setShareMedia(umImage);
			mController.setShareMedia(qzone);

			// The share board gets the controller with all four contents set, plus type code 2 and
			// the post id, the same pair that the comment and favor requests send.
			CustomShareBoard shareBoard = new CustomShareBoard(getActivity(), mController, (short) 2, msd.getId());
			shareBoard.showAtLocation(getActivity().getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
		}

		/**
		 * Cached child views of one feed row, stored as that row's tag.
		 */
		class MealViewHolder {
			public LinearLayout llMealItem;
			public CircleImageView civHead;
			public TextView tvUsername;
			public Button btnGoMenu;
			public TextView tvDate;
			public EllipsisTextView tvContent;
			public TextView tvSeeAll;
			public TextView tvAddress;
			public TextView tvCommentNum;
			public ImageButton ibComment, ibShared, ibDelete, ibShowComment;
			public CheckBox cbFavor;
			public TextView tvAddOne, tvMinusOne;
			public GridView gvImages;
			public LinearLayout llComments;
			public ListListView lvComment;
			public Button btnAllComments;
		}

		class DishImageAdapter extends BaseAdapter {

			/**
			 * Built from the enclosing adapter's context when the field is initialized.
			 */
			private LayoutInflater inflater = LayoutInflater.from(context);
			private List<String> picPathList;

			public DishImageAdapter(List<String> picPathList) {
				this.picPathList = picPathList;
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
					convertView = inflater.inflate(
							R.layout.layout_item_image_meal, parent, false);
					holder.ivImage = (ImageView) convertView
							.findViewById(R.id.ivImage);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Dish paths are joined to a fixed image host prefix, while avatars and the share
				// image go through UrlHelper.getImageUrl.
				loader.displayImage("http://m.mealapp.example:80/image/"
						+ picPathList.get(position), holder.ivImage, options);
				return convertView;
			}

			class ViewHolder {
				public ImageView ivImage;
			}
		}
	}
}
