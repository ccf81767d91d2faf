/*
 * Holds string keys grouped by prefix into main, circle, user-collect and message sets. Every
 * value equals its constant's own name, so no two keys share a value and each can serve as a
 * distinct tag.
 */
package com.talnodex.ttec.utils;

public class FragmentUtil {

	/**
	 * The six MAIN_ keys form one group; a new key should keep its value equal to its name so that
	 * it stays distinct from the others.
	 */
	public final static String FRAGMENT_FLAG_MAIN_HOME = "FRAGMENT_FLAG_MAIN_HOME";
	public final static String FRAGMENT_FLAG_MAIN_MARKET = "FRAGMENT_FLAG_MAIN_MARKET";
	public final static String FRAGMENT_FLAG_MAIN_DISH = "FRAGMENT_FLAG_MAIN_DISH";
	public final static String FRAGMENT_FLAG_MAIN_CIRCLE = "FRAGMENT_FLAG_MAIN_CIRCLE";
	public final static String FRAGMENT_FLAG_MAIN_FF = "FRAGMENT_FLAG_MAIN_FF";
	public final static String FRAGMENT_FLAG_MAIN_INPUT = "FRAGMENT_FLAG_MAIN_INPUT";
	
	/**
	 * The CIRCLE_, USER_COLLECT_ and MSG_ groups below follow the same rule of value equal to
	 * name.
	 */
	public final static String FRAGMENT_FLAG_CIRCLE_ACTIVITY = "FRAGMENT_FLAG_CIRCLE_ACTIVITY";
	public final static String FRAGMENT_FLAG_CIRCLE_DISH = "FRAGMENT_FLAG_CIRCLE_DISH";
	public final static String FRAGMENT_FLAG_CIRCLE_MEMBERS = "FRAGMENT_FLAG_CIRCLE_MEMBERS";
	
	public final static String FRAGMENT_FLAG_USER_COLLECT_DISH = "FRAGMENT_FLAG_USER_COLLECT_DISH";
	public final static String FRAGMENT_FLAG_USER_COLLECT_GOODS = "FRAGMENT_FLAG_USER_COLLECT_GOODS";
	
	public final static String FRAGMENT_FLAG_MSG_ACTIVITY = "FRAGMENT_FLAG_MSG_ACTIVITY";
	public final static String FRAGMENT_FLAG_MSG_BENEFITS = "FRAGMENT_FLAG_MSG_BENEFITS";
	public final static String FRAGMENT_FLAG_MSG_MESSAGE = "FRAGMENT_FLAG_MSG_MESSAGE";
}
