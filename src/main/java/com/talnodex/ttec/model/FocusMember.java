package com.talnodex.ttec.model;

import java.io.Serializable;

public class FocusMember implements Serializable, Comparable<FocusMember> {

    private Long id;// 用户ID
    private String loginName;// 登录名
    private String userPhoto;// 用户头像
    private Integer focusState;// 关注状态 0:未关注 1:关注他人 2:被他人关注 3:互相关注
    private Integer groupMaster;// 是否是管理员

    public Integer getGroupMaster() {
        return groupMaster;
    }

    public void setGroupMaster(Integer groupMaster) {
        this.groupMaster = groupMaster;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public Integer getFocusState() {
        return focusState;
    }

    public void setFocusState(Integer focusState) {
        this.focusState = focusState;
    }

    /**
     * Orders by focusState as 3, 2, 1, 0: mutual follows first, no follow either way last. Equal states
     * compare as 0, even for different members. A null focusState on this object throws
     * NullPointerException.
     */
    @Override
    public int compareTo(FocusMember another) {
        int compare = 0;
        if (!focusState.equals(another.focusState)) {
            if (focusState == 3) {
                compare = -1;
            } else if (focusState == 0) {
                compare = 1;
            } else if (focusState == 2) {
                compare = another.focusState == 3 ? 1 : -1;
            } else if (focusState == 1) {
                compare = another.focusState == 0 ? -1 : 1;
            }
        }
        return compare;
    }
}
