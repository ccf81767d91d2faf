package com.talnodex.ttec.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.activity.LoginActivity;
import com.talnodex.ttec.broadcastreceiver.LoginChangeBroadcast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Shared helpers for request bodies, the login state, phone numbers and time windows.
 */
public class CommonUtils {

	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	// 大陆手机号: 11 digits, 1 then 3-9
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * Finishes a request body, called after every field has been put: adds the stored sessionId,
	 * which tells the server who is asking. key and value name the body's main field; no signature
	 * is made from them, since the tree does not say how.
	 */
	public static void jsonSign(JSONObject jo, String key, String value) throws JSONException {
		jo.put("sessionId", ConfigInfo.getInstance().getSessionId());
	}

	/**
	 * A failure reply that carries "logintag" means the login is gone: clear it, tell the
	 * listeners and open the login screen. Any other reply is left alone.
	 */
	public static void reLogin(JSONObject json, Context context) {
		if (json == null || context == null || !json.has("logintag")) {
			return;
		}
		ConfigInfo.getInstance().exitAccount();
		loginStateBroadcast(context);
		Intent intent = new Intent(context, LoginActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Tells every LoginChangeBroadcast listener that the login state changed.
	 */
	public static void loginStateBroadcast(Context context) {
		Intent intent = new Intent();
		intent.setAction(LoginChangeBroadcast.LOGIN_STATE_CHANGE);
		context.sendBroadcast(intent);
	}

	/**
	 * True for a mainland mobile number.
	 */
	public static boolean phoneNumMatcher(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}

	/**
	 * The label shown for a user level.
	 */
	public static String setUserLevel(int level) {
		return "LV" + level;
	}

	/**
	 * Epoch ms of the first instant of the month that holds date, in local time.
	 */
	public static long getStartMouthByDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * End of the newest time window: the end of today (next local midnight), in epoch ms.
	 */
	public static long getEndTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	/**
	 * Width of a time window of days days, in ms.
	 */
	public static long getInterval(int days) {
		return days * DAY_MS;
	}
}
