/*
 * Serializable record of one points entry: a motion code and its name, a points amount, and a time
 * already held as text. Wrapper and string fields read as null when unset.
 */
package com.talnodex.ttec.model;

import java.io.Serializable;

/**
 * 积分流水实体类
 */
public class WealthItem implements Serializable{

    private Integer motion;// 流水类型
    private Integer motionDollar;// 积分
    private String motionName;//流水类型名称
    /**
     * The time is kept as a ready string; nothing here parses or formats it.
     */
    private String timeStr;//时间

    public Integer getMotion() {
        return motion;
    }

    public void setMotion(Integer motion) {
        this.motion = motion;
    }

    public Integer getMotionDollar() {
        return motionDollar;
    }

    public void setMotionDollar(Integer motionDollar) {
        this.motionDollar = motionDollar;
    }

    public String getMotionName() {
        return motionName;
    }

    public void setMotionName(String motionName) {
        this.motionName = motionName;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }
}
