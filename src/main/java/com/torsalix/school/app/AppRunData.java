/*
 * Holds the signed-in user and that user's class list for the session, as plain references set and
 * read through accessors. Both fields stay null until their setter is called, and the getters hand
 * back the stored objects without copying them.
 */
package com.torsalix.school.app;

import com.torsalix.school.entity.ClassInfo;
import com.torsalix.school.entity.UserInfo;

import java.util.List;

/**
 * Data of the running session; the injector keeps one shared instance.
 */
public class AppRunData {
    UserInfo userInfo;
    /**
     * Package-private, so code in this package can reach it without the accessors.
     */
    List<ClassInfo> classInfoList;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public List<ClassInfo> getClassInfoList() {
        return classInfoList;
    }

    public void setClassInfoList(List<ClassInfo> classInfoList) {
        this.classInfoList = classInfoList;
    }
}
