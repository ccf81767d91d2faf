package com.talnodex.ttec.model;

/**
 * 无数据
 */
public class NoData {

}
