package com.talnodex.ttec.model;

/**
 * 主页面数据
 */
public class HomeData {

}
