/*
 * Lets the user change their password. The three fields are trimmed and validated locally, and
 * only then is the new password sent through RequestMain.updatePassword in its MD5.getMD5String
 * form. A successful reply updates the password in both the session's UserInfo and LocalData,
 * saves LocalData and finishes. Otherwise, the server's message is shown.
 */
package com.torsalix.school.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.shrek.base.annotation.AutoInject;
import cn.shrek.base.annotation.Controller;
import cn.shrek.base.util.rest.ZWResult;

import com.torsalix.school.R;
import com.torsalix.school.app.AppRunData;
import com.torsalix.school.app.LocalData;
import com.torsalix.school.request.BaseObjResult;
import com.torsalix.school.request.RequestMain;
import com.torsalix.school.request.TaskHandler;
import com.torsalix.school.ui.fragment.TitleFragment;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.MD5;

import org.apache.commons.lang.StringUtils;

@Controller(idFormat = "amp_?", layoutId = R.layout.activity_modify_password)
public class ModifyPasswordActivity extends BaseActivity {
    @AutoInject
    EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;

    @AutoInject
    TitleFragment titleFragment;
    @AutoInject(clickSelector = "OnClick")
    Button okBtn;

    @AutoInject(clickSelector = "OnClick")
    LinearLayout rootLayout;

    @AutoInject
    RequestMain rest;

    @AutoInject
    LocalData localData;

    @AutoInject
    AppRunData appRunData;

    /**
     * Its field name matches the clickSelector on okBtn and rootLayout. okBtn submits the form,
     * and tapping the root layout hides the keyboard.
     */
    View.OnClickListener OnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v == okBtn) {
                modifyPassword();
            } else if (v == rootLayout) {
                CommonUtil.hideKeyboard(ModifyPasswordActivity.this);
            }
        }
    };

    @Override
    protected void initialize() {
        setBar(0, this);
        titleFragment.addCenterBtn("修改密码");
    }

    @Override
    protected void addListener() {

    }

    private void modifyPassword() {
        String old = oldPwdEdit.getText().toString().trim();
        String nPwd = newPwdEdit.getText().toString().trim();
        String nPwdConfirm = confirmPwdEdit.getText().toString().trim();
        // Checks run in order and the first failure shows its toast: any empty field, a new
        // password under 6 characters, an old password whose MD5 form differs from the stored one,
        // and then a mismatch between new and confirmation. For example, a new password of "abc"
        // fails on length even when the confirmation also differs.
        if ("".equals(old) || "".equals(nPwd) || "".equals(nPwdConfirm)) {
            CommonUtil.showToast(this, "密码不能为空");
        } else if (nPwd.length() < 6) {
            CommonUtil.showToast(this, "密码长度至少6位");
        } else if (!StringUtils.equals(MD5.getMD5String(old), localData.getPassword())) {
            CommonUtil.showToast(this, "原始密码不正确");
        } else if (nPwd.equals(nPwdConfirm)) {
            sendModifyAction();
        } else {
            CommonUtil.showToast(this, "两次密码输入不一致");
        }
    }

    private void sendModifyAction() {
        // Re-reads the field with the same trim, so the value sent is the one modifyPassword
        // validated.
        final String password = MD5.getMD5String(newPwdEdit.getText().toString().trim());
        rest.updatePassword(this, password, new TaskHandler<BaseObjResult<String>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<String>> result) {
                if (result.bodyObj.isSuccess()) {
                    // Both copies are updated, so a second change in the same session checks the
                    // old password against the new value.
                    appRunData.getUserInfo().setPassword(password);
                    localData.setPassword(password);
                    localData.saveData();
                    CommonUtil.showToast(ModifyPasswordActivity.this, "修改成功");
                    finish();
                } else {
                    CommonUtil.showToast(ModifyPasswordActivity.this, result.bodyObj.getMsg());
                }
            }
        });
    }

}
