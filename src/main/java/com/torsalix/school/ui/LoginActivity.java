/*
 * Collects a username and password, rejects either when it is empty after trimming, and otherwise
 * sends the username and the MD5.getMD5String form of the password through RequestMain.login. On a
 * successful reply, the returned UserInfo is stored in AppRunData for the session. Its username
 * and password are written to LocalData and saved, then MainActivity starts and this screen
 * finishes. On failure, the server's message is shown as a toast. initialize sizes the two input
 * rows, attaches staggered entry animations and registers with the event bus, and onDestroy undoes
 * that registration.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.shrek.base.annotation.AutoInject;
import cn.shrek.base.annotation.Controller;
import cn.shrek.base.event.ZWEventBus;
import cn.shrek.base.util.rest.ZWResult;

import com.torsalix.school.MyApplication;
import com.torsalix.school.R;
import com.torsalix.school.app.AppRunData;
import com.torsalix.school.app.LocalData;
import com.torsalix.school.entity.UserInfo;
import com.torsalix.school.request.BaseObjResult;
import com.torsalix.school.request.RequestMain;
import com.torsalix.school.request.TaskHandler;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.MD5;

import org.apache.commons.lang.StringUtils;

@Controller(idFormat = "al_?", layoutId = R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @AutoInject
    AppRunData appRunData;
    @AutoInject
    LocalData localData;
    @AutoInject(clickSelector = "OnClick")
    LinearLayout editLayout;
    @AutoInject
    EditText usernameEdit, passwordEdit;

    @AutoInject(clickSelector = "OnClick")
    LinearLayout loginLayout, usernameLayout, passwordLayout;

    @AutoInject(clickSelector = "OnClick")
    Button loginBtn;
    @AutoInject
    MyApplication app;
    @AutoInject
    ZWEventBus bus;
    @AutoInject
    RequestMain rest;


    /**
     * Its field name matches the clickSelector value on the annotated views. Only loginBtn
     * triggers an action; clicks on editLayout, loginLayout and the input rows fall through and do
     * nothing.
     */
    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == loginBtn) {
                login();
            }
        }
    };

    @Override
    protected void initialize() {
        bus.register(this);
        setBar(0, this);
        // Each input row gets three fifths of the screen width. For example, a 1080-pixel screen
        // gives 1080 * 3 / 5 = 648 pixels, and multiplying before the integer division keeps the
        // result exact.
        usernameLayout.getLayoutParams().width = app.screenWidth * 3 / 5;
        passwordLayout.getLayoutParams().width = app.screenWidth * 3 / 5;
        // The children of editLayout slide in with push_right_in over 500 ms. Each child starts
        // 0.4 of that duration (200 ms) after the previous one, in normal order.
        Animation translate = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        translate.setDuration(500);
        LayoutAnimationController translateController =
                new LayoutAnimationController(translate);
        translateController.setDelay(0.4f);
        translateController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        editLayout.setLayoutAnimation(translateController);

        // The children of loginLayout grow from zero to full size around their own centres over
        // 800 ms. They are staggered by 0.4 * 800 = 320 ms.
        ScaleAnimation scale = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(800);
        LayoutAnimationController controller =
                new LayoutAnimationController(scale);
        controller.setDelay(0.4f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        loginLayout.setLayoutAnimation(controller);
    }

    @Override
    protected void addListener() {

    }


    private void login() {
        // Both inputs are trimmed, so a field holding only spaces counts as empty and shows a
        // toast without sending any request.
        final String username = usernameEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        if (StringUtils.isEmpty(username)) {
            CommonUtil.showToast(this, "用户名不能为空");
        } else if (StringUtils.isEmpty(password)) {
            CommonUtil.showToast(this, "密码不能为空");
        } else {
            rest.login(this, username, MD5.getMD5String(password), new TaskHandler<BaseObjResult<UserInfo>>() {
                @Override
                public void postResult(ZWResult<BaseObjResult<UserInfo>> result) {
                    // The password saved locally is the one in the returned UserInfo, not the
                    // typed text. ModifyPasswordActivity later checks the MD5.getMD5String form of
                    // the old password against this stored value.
                    if (result.bodyObj.isSuccess()) {
                        UserInfo userInfo = result.bodyObj.getData();
                        appRunData.setUserInfo(userInfo);
                        localData.setUsername(userInfo.getUsername());
                        localData.setPassword(userInfo.getPassword());
                        localData.saveData();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // Finishing here removes the login screen, so pressing back from
                        // MainActivity does not return to it.
                        finish();
                    } else {
                        CommonUtil.showToast(LoginActivity.this, result.bodyObj.getMsg());
                    }
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with bus.register in initialize, so the bus stops holding this activity once it is
        // destroyed.
        bus.unregister(this);
    }

    /**
     * The View argument is not used; the keyboard is hidden for the whole activity.
     */
    public void hideKeyboard(View v) {
        CommonUtil.hideKeyboard(this);
    }

}
