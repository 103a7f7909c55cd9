/*
 * Starts the app by logging in again with the name and password kept in LocalData, then opens
 * MainActivity on success or LoginActivity otherwise. The login answer arrives later through the
 * TaskHandler callbacks, so either way the splash screen closes itself from there or from toLogin.
 */
package com.torsalix.school.ui;

import android.content.Intent;

import cn.shrek.base.annotation.AutoInject;
import cn.shrek.base.annotation.Controller;
import cn.shrek.base.util.rest.ZWResult;

import com.torsalix.school.R;
import com.torsalix.school.app.AppRunData;
import com.torsalix.school.app.LocalData;
import com.torsalix.school.entity.UserInfo;
import com.torsalix.school.request.BaseObjResult;
import com.torsalix.school.request.RequestMain;
import com.torsalix.school.request.TaskHandler;

import org.apache.commons.lang.StringUtils;

/**
 * Launcher: logs in again with the saved name and (already MD5) password and opens the class
 * board; with no saved login, a refused one or an error it opens the login screen.
 */
@Controller(layoutId = R.layout.splash)
public class SplashActivity extends BaseActivity {
    @AutoInject
    AppRunData appRunData;
    @AutoInject
    LocalData localData;
    @AutoInject
    RequestMain rest;

    @Override
    protected void initialize() {
        setBar(0, this);
        String username = localData.getUsername();
        String password = localData.getPassword();
        // With no saved name or password no request is sent at all.
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            toLogin();
            return;
        }
        rest.login(this, username, password, new TaskHandler<BaseObjResult<UserInfo>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<UserInfo>> result) {
                // Success needs all three: a parsed body, its success flag and a non-null user
                // object. A refused login with an empty body falls to the login screen like any
                // other failure.
                if (result.bodyObj != null && result.bodyObj.isSuccess() && result.bodyObj.getData() != null) {
                    // The user is kept in the shared AppRunData before the board opens, so the
                    // next screen can read it.
                    appRunData.setUserInfo(result.bodyObj.getData());
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    // Finishing keeps the splash screen out of the back stack.
                    finish();
                } else {
                    toLogin();
                }
            }

            @Override
            public void postError(ZWResult<BaseObjResult<UserInfo>> result, Exception ex) {
                // The base handler runs first, then the user is sent to log in by hand.
                super.postError(result, ex);
                toLogin();
            }
        });
    }

    @Override
    protected void addListener() {

    }

    /**
     * Also finishes, so Back from the login screen does not return here.
     */
    private void toLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
