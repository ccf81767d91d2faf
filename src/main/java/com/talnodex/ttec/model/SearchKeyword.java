/*
 * Serializable keyword with its input time, sortable by that time.
 */
package com.talnodex.ttec.model;

import java.io.Serializable;

/**
 * 搜索关键字
 */
public class SearchKeyword implements Serializable, Comparable<SearchKeyword> {

    private String keyword;// 关键字
    private Long inputTime;// 输入时间

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Long getInputTime() {
        return inputTime;
    }

    public void setInputTime(Long inputTime) {
        this.inputTime = inputTime;
    }

    @Override
    public int compareTo(SearchKeyword another) {
        // The reversed comparison puts the larger inputTime first, so 200 sorts before 100. A null
        // inputTime on either object throws NullPointerException.
        return another.getInputTime().compareTo(inputTime);
    }
}
