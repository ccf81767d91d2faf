package com.talnodex.ttec;

/**
 * App-wide constants and the few flags that screens pass to one another.
 */
public class Constants {

	// 每页条数 (pageSize of paged requests; a shorter page is the last)
	public static final int REQUEST_NUMBER = 20;

	// 验证码重发等待时间 (ms)
	public static final int TIME_WAIT = 60000;

	// request code to the order/web pages, and their result code asking to show the market tab
	public static final int RESULT_GO = 100;

	// 验证手机号的请求类型 (requestType): 注册 / 更换手机号
	public static final int VERIFY_PHONE_REGISTER = 1;
	public static final int VERIFY_PHONE_UPDATE = 2;

	// 注册类型 (registerType): 普通注册 / 快速注册
	public static final int REGISTER_TYPE_NORMAL = 1;
	public static final int REGISTER_TYPE_FAST = 2;

	// 容器类型: 圈子 (ctype)
	public static final int CTYPE_GROUP = 1;

	// 菜谱已添加或修改, the menu lists reload on their next resume
	public static boolean isReflash = false;

	// 要切换到商城选项卡
	public static boolean isGoMarket = false;

	// screen density scale, set by BaseFragmentActivity
	public static float densityDpi;
}
