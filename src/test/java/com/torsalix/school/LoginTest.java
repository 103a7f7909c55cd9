/*
 * Robolectric tests of logging in, the settings screen and changing the password. Each test drives
 * the real activities by clicking their views and follows the activity each step starts. It then
 * checks the latest toast, what LocalData has saved and what the test server holds. Helpers such
 * as login, type, fill, next, waitFor and the SERVER data are inherited from AppTest.
 */
package com.torsalix.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.torsalix.school.app.LocalData;
import com.torsalix.school.ui.AlbumListActivity;
import com.torsalix.school.ui.LoginActivity;
import com.torsalix.school.ui.MainActivity;
import com.torsalix.school.ui.ModifyPasswordActivity;
import com.torsalix.school.ui.SettingManageActivity;
import com.torsalix.school.ui.SplashActivity;
import com.torsalix.school.util.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Clicking addBtn on the board opens settings. The started SettingManageActivity is returned
     * so that tests can press its buttons.
     */
    static SettingManageActivity settings(MainActivity main) {
        main.findViewById(R.id.addBtn).performClick();
        return next(main, SettingManageActivity.class);
    }

    // Empty name / password and a wrong password are refused with toasts; the right one opens the board and saves the login.
    @Test
    public void logIn() {
        // setup() runs the activity through create, start and resume, so its views exist before
        // typing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A name made of one space still counts as empty, so blank input is refused as well as
        // missing input.
        type(login, " ", "123456");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        type(login, "wang", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, "wang", "654321");
        // The empty-field toasts are checked at once, but the wrong-password toast is waited for
        // because it only comes after the login has been checked.
        waitForToast("用户名或密码错误");
        // A refused login starts no activity.
        assertNull(shadowOf(login).peekNextStartedActivity());
        type(login, "wang", "123456");
        next(login, MainActivity.class);
        // After a good login the login screen finishes itself, so only the board stays open.
        assertTrue(login.isFinishing());
        LocalData saved = new LocalData(app);
        assertEquals("wang", saved.getUsername());
        // The saved password is the MD5 digest, not the typed text.
        assertEquals(WANG_MD5, saved.getPassword());
    }

    // Albums are for head teachers only; log out clears the login, closes the board and returns to the login screen.
    @Test
    public void settingsAlbumsAndLogOut() {
        // "li" is an account whose album button is refused, unlike "wang" at the end of this test.
        MainActivity main = login("li", "654321");
        SettingManageActivity settings = settings(main);
        settings.findViewById(R.id.sm_photoManageBtn).performClick();
        assertEquals("只有班主任才可使用哦", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).peekNextStartedActivity());
        settings.findViewById(R.id.sm_exitBtn).performClick();
        // Logging out leaves empty strings in LocalData, not null.
        assertEquals("", new LocalData(app).getUsername());
        assertEquals("", new LocalData(app).getPassword());
        waitFor(main::isFinishing);
        // Settings opens the splash screen, which finds no saved login and so goes on to the login
        // screen.
        LoginActivity login = next(next(settings, SplashActivity.class), LoginActivity.class);
        type(login, "wang", "123456");
        settings = settings(next(login, MainActivity.class));
        settings.findViewById(R.id.sm_photoManageBtn).performClick();
        assertEquals(AlbumListActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    // Each refusal toasts and sends nothing; a valid change is kept by the server and the app, so it changes again, and the new password logs in.
    @Test
    public void changePassword() {
        SettingManageActivity settings = settings(login("wang", "123456"));
        settings.findViewById(R.id.sm_modifyPwdBtn).performClick();
        ModifyPasswordActivity modify = next(settings, ModifyPasswordActivity.class);
        // Order used for every fill: the old, new and confirm texts, then the OK button.
        int[] ids = {R.id.amp_oldPwdEdit, R.id.amp_newPwdEdit, R.id.amp_confirmPwdEdit, R.id.amp_okBtn};
        // Each row holds old, new and confirm values plus the expected toast: empty old password,
        // a 5-character new one, a wrong old one, and a confirm that differs.
        String[][] refusals = {{"", "abcdef", "abcdef", "密码不能为空"}, {"123456", "abcde", "abcde", "密码长度至少6位"},
                {"000000", "abcdef", "abcdef", "原始密码不正确"}, {"123456", "abcdef", "abcdeg", "两次密码输入不一致"}};
        for (String[] r : refusals) {
            fill(modify, ids, r[0], r[1], r[2]);
            assertEquals(r[3], ShadowToast.getTextOfLatestToast());
        }
        // A 300 ms pause, then two checks: the latest toast must still be the last refusal, and
        // the server must still hold the original digest. Together they show that no refusal sent
        // a request.
        long until = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // Index 0 of the server's users is wang, as the comparison with WANG_MD5 shows.
        assertEquals(WANG_MD5, SERVER.data.getJSONArray("users").getJSONObject(0).getString("password"));
        fill(modify, ids, "123456", "abcdef", "abcdef");
        waitForToast("修改成功");
        assertTrue(modify.isFinishing());
        settings.findViewById(R.id.sm_modifyPwdBtn).performClick();
        // "abcdef" is accepted as the old password here only if the first change was kept by the
        // app.
        fill(next(settings, ModifyPasswordActivity.class), ids, "abcdef", "654321", "654321"); // the new one is kept
        // The new digest reaches LocalData only after the answer, so this line polls instead of
        // checking once.
        waitFor(() -> MD5.getMD5String("654321").equals(new LocalData(app).getPassword())); // saved when the answer comes
        assertEquals(MD5.getMD5String("654321"), SERVER.data.getJSONArray("users").getJSONObject(0).getString("password"));
        login("wang", "654321");
    }

    @Test
    public void md5IsLowerCaseHex() {
        // The expected value is the well-known MD5 digest of empty input, so a change of algorithm
        // or of hex case fails here.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMD5String(""));
    }
}
