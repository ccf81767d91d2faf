/*
 * Builds absolute URL strings by plain concatenation onto fixed bases, and each value is appended
 * as given.
 */
package com.talnodex.ttec.utils;

import com.talnodex.ttec.model.DishesDetail;

public class UrlHelper {

	/**
	 * For example, "a.jpg" yields the base ending in /image/ followed by a.jpg, with port 80
	 * stated in the host.
	 */
	public static String getImageUrl(String url) {
		StringBuilder b = new StringBuilder();
		b.append("http://m.foodapp.example:80/image/");
		b.append(url);
		return b.toString();
	}
	
	/**
	 * Matches getDIYUrl except that foodListType is 1 here.
	 */
	public static String getFPUrl(DishesDetail dd) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://m.foodapp.example/foodtime/jsp/market/foodList.jsp?foodListType=");
		sb.append("1");
		sb.append("&name=");
		sb.append(dd.getTitle());
		sb.append("&ckTag=");
		sb.append(dd.getCkTag());
		return sb.toString();
	}
	
	public static String getDIYUrl(DishesDetail dd) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://m.foodapp.example/foodtime/jsp/market/foodList.jsp?foodListType=");
		sb.append("2");
		sb.append("&name=");
		sb.append(dd.getTitle());
		sb.append("&ckTag=");
		sb.append(dd.getCkTag());
		return sb.toString();
	}
	
	/**
	 * The boolean is written as 1 or 0, so true gives isGroupMaster=1.
	 */
	public static String getWelfareDetailUrl(long welfareId,long activityId,long groupId,boolean isGroupMaster) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://m.foodapp.example/foodtime/jsp/market/welfareDetail.jsp?");
		sb.append("welfareId=");
		sb.append(welfareId);
		sb.append("&activityId=");
		sb.append(activityId);
		sb.append("&groupId=");
		sb.append(groupId);
		sb.append("&isGroupMaster=");
		sb.append(isGroupMaster?"1":"0");
		return sb.toString();
	}
	
}
