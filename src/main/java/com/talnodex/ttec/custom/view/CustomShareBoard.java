/*
 * The whole view is built in code: a title, a row of four equal-width coloured target buttons each
 * tagged with its SHARE_MEDIA, and a cancel button. Every button sends its click to onClick.
 * onClick dismisses the board, ignores the untagged cancel button, and posts the share through the
 * given controller. On SHARE_OK it shows a toast and sends a SharedStatisticsVo request carrying
 * category and objectId. The name passed with that request matches the @Response value on
 * sharedStatistics, with this board as the receiver.
 */
package com.talnodex.ttec.custom.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnodex.ttec.custom.model.SharedStatisticsVo;
import com.talnodex.ttec.utils.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONObject;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

/**
 * Share board shown at the bottom of the screen. It offers the four share targets whose content
 * the caller has set on the share service, shares the chosen one through the service, and
 * reports a made share (category and object id, see SharedStatisticsVo) to the server.
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {

	private static final String STATISTICS_URL = "http://m.service.example/foodtime/share/sharedStatistics";

	private final Activity activity;
	private final UMSocialService controller;
	private final short category;
	private final long objectId;

	public CustomShareBoard(Activity activity, UMSocialService controller, short category, long objectId) {
		super(activity);
		this.activity = activity;
		this.controller = controller;
		this.category = category;
		this.objectId = objectId;
		float density = activity.getResources().getDisplayMetrics().density;
		// 12 dp in pixels; the same value is used for padding and margins throughout the board.
		int pad = (int) (12 * density);

		LinearLayout board = new LinearLayout(activity);
		board.setOrientation(LinearLayout.VERTICAL);
		board.setBackgroundColor(Color.WHITE);
		board.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(activity);
		title.setText("分享到");
		title.setTextColor(Color.DKGRAY);
		title.setPadding(0, 0, 0, pad);
		board.addView(title);

		LinearLayout targets = new LinearLayout(activity);
		board.addView(targets);
		addTarget(targets, "新浪微博", SHARE_MEDIA.SINA, 0xFFD32F2F, pad);
		addTarget(targets, "微信", SHARE_MEDIA.WEIXIN, 0xFF2E9E3A, pad);
		addTarget(targets, "朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE, 0xFF1B5E20, pad);
		addTarget(targets, "QQ空间", SHARE_MEDIA.QZONE, 0xFF1565C0, pad);

		TextView cancel = button("取消", 0xFF757575, pad);
		cancel.setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = pad;
		board.addView(cancel, lp);

		setContentView(board);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a background set, plus outside touches and focus enabled, a touch outside the board
		// or the back key closes it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	private void addTarget(LinearLayout targets, String name, SHARE_MEDIA platform, int color, int pad) {
		TextView target = button(name, color, pad);
		target.setTag(platform);
		target.setOnClickListener(this);
		// Zero width with weight 1 splits the row into four equal shares, whatever the label
		// lengths.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		// The first target has no left margin and each later one gets pad/2. The gaps fall only
		// between buttons, and the row's edges line up with the board's padding.
		lp.leftMargin = targets.getChildCount() == 0 ? 0 : pad / 2;
		targets.addView(target, lp);
	}

	/** A text button in the given colour, darker while pressed. */
	private TextView button(String text, int color, int pad) {
		TextView button = new TextView(activity);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setGravity(Gravity.CENTER);
		button.setPadding(0, pad, 0, pad);
		StateListDrawable background = new StateListDrawable();
		// The pressed colour halves each channel. For 0xFFD32F2F that gives rgb(105, 23, 23).
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(
				Color.rgb(Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2)));
		// An empty state set matches every state. StateListDrawable uses the first match, so this
		// default must be added after the pressed state.
		background.addState(new int[0], new ColorDrawable(color));
		button.setBackground(background);
		return button;
	}

	@Override
	public void onClick(View v) {
		// Every click dismisses the board, including cancel.
		dismiss();
		// Only the target buttons carry a SHARE_MEDIA tag, so cancel stops here.
		if (!(v.getTag() instanceof SHARE_MEDIA)) {
			return;
		}
		controller.postShare(activity, (SHARE_MEDIA) v.getTag(), new UMSocialService.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode) {
				// The server report is sent only for a share the service reports as SHARE_OK.
				if (eCode == UMSocialService.SHARE_OK) {
					ToastUtil.showToast(activity, "分享成功");
					// The name "sharedStatistics" passed here is what routes the reply to the
					// annotated method below.
					new SharedStatisticsVo(category, objectId, STATISTICS_URL)
							.request(activity.getApplication(), "sharedStatistics", CustomShareBoard.this);
				} else {
					ToastUtil.showToast(activity, "分享失败");
				}
			}
		});
	}

	/** The statistics reply needs no handling. */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "sharedStatistics")
	public void sharedStatistics(JSONObject json) {
	}
}
