/*
 * One refund reason; toString returns its name, so a list widget that prints its items shows the
 * name.
 */
package com.talnodex.ttec.model;

/**
 * 退款原因实体类
 */
public class RefoundReasonType {

	private String name;// 退款原因

	public String getName() {
		return name;
	}

	/**
	 * 列表中显示的名称
	 */
	@Override
	public String toString() {
		return name;
	}
}
