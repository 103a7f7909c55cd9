/*
 * Settings menu offering album management for head teachers, a password change screen, and logout.
 * Logout blanks and saves the stored username and password, then posts EVENT_CLOSE_MAIN_ACTIVITY
 * so MainActivity finishes. It then opens SplashActivity with a slide transition and finishes
 * itself. The activity registers with the event bus in initialize and unregisters in onDestroy.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import cn.shrek.base.annotation.AutoInject;
import cn.shrek.base.annotation.Controller;
import cn.shrek.base.event.ZWEventBus;

import com.torsalix.school.R;
import com.torsalix.school.app.AppRunData;
import com.torsalix.school.app.LocalData;
import com.torsalix.school.ui.fragment.TitleFragment;
import com.torsalix.school.util.CommonUtil;

@Controller(idFormat = "sm_?", layoutId = R.layout.setting_manage)
public class SettingManageActivity extends BaseActivity {
    @AutoInject
    ZWEventBus bus;
    @AutoInject
    AppRunData appRunData;
    @AutoInject
    TitleFragment titleFragment;
    @AutoInject(clickSelector = "OnClick")
    Button photoManageBtn;
    @AutoInject(clickSelector = "OnClick")
    Button modifyPwdBtn;
    @AutoInject(clickSelector = "OnClick")
    Button exitBtn;

    @AutoInject
    LocalData localData;

    /**
     * Its field name matches the clickSelector on the three buttons.
     */
    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == photoManageBtn) {
                // Only a getHeadteacher value above zero opens the album list; zero or a negative
                // value shows a toast instead.
                if (appRunData.getUserInfo().getHeadteacher() > 0) {
                    startActivity(new Intent(SettingManageActivity.this, AlbumListActivity.class));
                } else {
                    CommonUtil.showToast(SettingManageActivity.this, "只有班主任才可使用哦");
                }
            } else if (v == exitBtn) {
                // Empty strings overwrite the saved credentials, and saveData persists them.
                localData.setUsername("");
                localData.setPassword("");
                localData.saveData();
                // Posted before leaving, so MainActivity finishes instead of staying on the back
                // stack beneath the splash screen.
                bus.post("EVENT_CLOSE_MAIN_ACTIVITY");
                Intent intent = new Intent(SettingManageActivity.this, SplashActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.tran_right_to_0, R.anim.tran_right_to_1);
                finish();
            } else if (v == modifyPwdBtn) {
                startActivity(new Intent(SettingManageActivity.this, ModifyPasswordActivity.class));
            }
        }
    };

    @Override
    protected void initialize() {
        bus.register(this);
        setBar(0, this);

    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }
}
