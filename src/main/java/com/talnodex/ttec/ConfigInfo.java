/*
 * Keeps the logged-in user's profile, credentials, session id and some app flags in the private
 * "user_info_sp" SharedPreferences file, behind one shared instance. init must run with a Context
 * before getInstance, which returns null until then. Every setter writes with commit, so it blocks
 * until the value is stored. Getters fall back to "", 0, false, or true for the first-enter flag,
 * and hasLogin relies on those defaults.
 */
package com.talnodex.ttec;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 保存登录用户信息
 */
public class ConfigInfo {

	private static ConfigInfo config = null;
	private SharedPreferences sp=null;

	private ConfigInfo(Context context) {
		sp = context.getSharedPreferences("user_info_sp", Context.MODE_PRIVATE);
	}

	/**
	 * Not synchronized; once created, later calls ignore their context.
	 */
	public static ConfigInfo init(Context context) {
		if (config == null) {
			config = new ConfigInfo(context);
		}
		return config;
	}
	
	public static ConfigInfo getInstance(){
		return config;
	}

	// 退出账号,清除保存的用户状态信息
	public void exitAccount() {
		// Overwrites the account fields with default values instead of removing them; level,
		// photo, background, description, expert flag and search history are kept.
		saveMobile("");
		saveUsername("");
		savePassword("");
		saveUserId(0);
		saveSessionId("");
		saveCircleId(0);
		saveIsMaster(false);
	}

	// userId
	public void saveUserId(long userId) {
		sp.edit().putLong("userId", userId).commit();
	}

	public long getUserId() {
		return sp.getLong("userId", 0);
	}

	// 用户名
	public void saveUsername(String username) {
		sp.edit().putString("username", username).commit();
	}

	public String getUsername() {
		return sp.getString("username", "");
	}

	// 用户手机号
	public void saveMobile(String mobile) {
		sp.edit().putString("mobile", mobile).commit();
	}

	public String getMobile() {
		return sp.getString("mobile", "");
	}

	// 用户等级
	public void saveUserLevel(int userLevel) {
		sp.edit().putInt("userLevel", userLevel).commit();
	}

	public int getUserLevel() {
		return sp.getInt("userLevel", 0);
	}

	// 用户头像
	public void saveUserPhoto(String userPhoto) {
		sp.edit().putString("userPhoto", userPhoto).commit();
	}

	public String getUserPhoto() {
		return sp.getString("userPhoto", "");
	}

	// 登陆密码
	public void savePassword(String password) {
		sp.edit().putString("password", password).commit();
	}

	public String getPassword() {
		return sp.getString("password", "");
	}

	// 用户背景
	public void saveUserBg(String userBg) {
		sp.edit().putString("userBg", userBg).commit();
	}

	public String getUserBg() {
		return sp.getString("userBg", "");
	}

	// 用户描述
	public void saveUserDescription(String userDesc) {
		sp.edit().putString("userDescription", userDesc).commit();
	}

	public String getUserDescription() {
		return sp.getString("userDescription", "");
	}

	// 自动登陆码
	public void saveSessionId(String sessionId) {
		sp.edit().putString("sessionId", sessionId).commit();
	}

	public String getSessionId() {
		return sp.getString("sessionId", "");
	}

	// 是否群主
	public void saveIsMaster(boolean isMaster) {
		sp.edit().putBoolean("isMaster", isMaster).commit();
	}
    
    // 是否大咖
    public void saveIsExpert(boolean isExpert) {
        sp.edit().putBoolean("isExpert", isExpert).commit();
    }
    public boolean isExpert() {
        return sp.getBoolean("isExpert", false);
    }

	// 是否登陆(sp是否都有数据)
	public boolean hasLogin() {
		// All three must be non-empty; since exitAccount writes "", the method returns false after
		// logout.
		if (TextUtils.isEmpty(getMobile()) || TextUtils.isEmpty(getPassword())
				|| TextUtils.isEmpty(getSessionId())) {
			return false;
		}
		return true;
	}

	public boolean isMaster() {
		return sp.getBoolean("isMaster", false);
	}

	// 是否加入某个圈子
	public void saveCircleId(long groupId) {
		sp.edit().putLong("circleId", groupId).commit();
	}

	public long getCircleId() {
		return sp.getLong("circleId", 0);
	}

	// 搜索的历史记录keyword_history_sp
	public void saveHistory(String keyword) {
		// Prepends the new keyword: with history "b,a", saving "c" stores "c,b,a", and with an
		// empty history just "c". Duplicates are not removed and the length is not capped.
		sp.edit().putString("keyword_history_sp",keyword + ("".equals(getHistory()) ? "" : ",") + getHistory()).commit();
	}

	public String getHistory() {
		return sp.getString("keyword_history_sp", "");
	}

	// 具体详细的搜索词条
	public void saveSearchKeyword(String context, String keywordsJSON) {
		// The caller-supplied key shares this file with the fixed keys, so passing a context such
		// as "userId" would overwrite that entry.
		sp.edit().putString(context, keywordsJSON).commit();
	}

	public String getSearchKeyword(String context) {
		return sp.getString(context, "");
	}

	//是否首次进入app
	public void saveFirstEnter(boolean isFirstEnter){
		sp.edit().putBoolean("is_first_enter_sp",isFirstEnter).commit();
	}
	public boolean isFirstEnter(){
		// Returns true until saveFirstEnter(false) has been called.
		return sp.getBoolean("is_first_enter_sp",true);
	}
}
