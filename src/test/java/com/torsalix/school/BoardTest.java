/*
 * Tests the class board in MainActivity and the request layer behind it: the message list per
 * class, reloading by pull or bus event, copying and deleting messages from a long-press popup,
 * the update download, error toasts and the days-ago text. Each test logs in through the real
 * screens, steers SERVER.data and waits for the views to follow.
 */
package com.torsalix.school;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.*;
import android.widget.*;

import cn.shrek.base.annotation.AutoInject;
import cn.shrek.base.event.ZWEventBus;
import cn.shrek.base.ui.inject.Injector;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.torsalix.school.app.AppRunData;
import com.torsalix.school.app.Contants;
import com.torsalix.school.request.TaskHandler;
import com.torsalix.school.request.impl.RequestMainImpl;
import com.torsalix.school.ui.*;
import com.torsalix.school.util.DateFormatDaysAgo;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class BoardTest extends AppTest {
    @AutoInject
    ZWEventBus bus;

    static MainActivity board() {
        // With the server's version set to 1 no update dialog appears, as the check after the bus
        // event confirms.
        SERVER.data.getJSONObject("version").put("version", "1");
        MainActivity main = login("wang", "123456");
        // The board counts as loaded once the homework row is on screen.
        waitFor(() -> row(main, "第12页") != null);
        return main;
    }

    static View row(MainActivity main, String text) {
        ArrayList<View> found = new ArrayList<>();
        main.findViewById(R.id.messageLayout).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches a part of the text, and the row is the matched TextView's
        // parent.
        return found.isEmpty() ? null : (View) found.get(0).getParent();
    }

    static void pull(View v) {
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // DOWN at y 10, then MOVE and UP at y 400: a pull of 390 px, all at time 0.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 100, a == MotionEvent.ACTION_DOWN ? 10 : 400, 0));
        }
    }

    static void add(String notice) {
        JSONObject m = (JSONObject) SERVER.data.getJSONArray("messages").getJSONObject(0).clone();
        m.put("notice", notice);
        // A current addtime makes the new row read "刚刚".
        m.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        SERVER.data.getJSONArray("messages").add(m);
    }

    @Test
    public void boardShowsEachClassAndReloadsOnPullAndBusEvent() {
        MainActivity main = board();
        ViewGroup c1 = (ViewGroup) ((ViewGroup) main.findViewById(R.id.messageLayout)).getChildAt(0);
        assertEquals("[三年级(1)班, 李明老师, 2024-09-02, 语文：背诵古诗两首, 王芳老师, 2024-09-02, 数学：完成练习册第12页, "
                + "班级公告, 2024-09-01, 明天上午举行升旗仪式，请穿校服, 欢迎词, 2024-08-31, 欢迎各位家长来校参观, "
                + "校园通知, 2024-08-30, 国庆节放假七天，10月8日正常上课]", texts(c1).toString());
        String marks = "";
        // The first and last children are skipped, leaving five message rows. Each row adds two
        // marks, "+" for a visible point or picture view, giving ten in all.
        for (int i = 1; i < c1.getChildCount() - 1; i++) {
            for (int id : new int[]{R.id.mi_pointView, R.id.mi_picView}) {
                marks += c1.getChildAt(i).findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
            }
        }
        assertEquals("--+-+++---", marks);
        SwipeRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        add("拉下来");
        pull(refresh);
        // The spinner runs right after the pull, before the answer arrives.
        assertTrue(refresh.isRefreshing());
        waitFor(() -> row(main, "拉下来") != null && !refresh.isRefreshing());
        assertEquals("[王芳老师, 刚刚, 拉下来]", texts(row(main, "拉下来")).toString());
        add("总线");
        // The test object gets the app's bus, so posting the refresh event reloads the board
        // without a pull.
        Injector.instance().injectValue(app, this);
        bus.post("EVENT_REFRESH_INDEX");
        waitFor(() -> row(main, "总线") != null);
        assertNull(ShadowDialog.getLatestDialog());
        // Once the server refuses the user, the reload ends without replacing the list, so the
        // last row stays.
        SERVER.data.getJSONArray("users").getJSONObject(0).put("password", ""); // refused, no list
        pull(refresh);
        waitFor(() -> !refresh.isRefreshing());
        assertNotNull(row(main, "总线"));
    }

    @Test // a handler given dialog content shows it while the request runs and closes it with the answer
    public void handlerDialogClosesWithTheAnswer() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A handler built with dialog text shows that dialog for as long as the request runs.
        new RequestMainImpl(new AppRunData()).login(a, "wang", WANG_MD5, new TaskHandler<>("正在登录..."));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        waitFor(() -> !d.isShowing());
    }

    @Test
    public void longPressCopiesAndDeletesOwnMessagesThroughTheirEndpoints() {
        MainActivity main = board();
        row(main, "语文").performLongClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        // On another teacher's message the popup offers copy only.
        assertEquals(View.GONE, pop.getContentView().findViewById(R.id.mp_deleteBtn).getVisibility());
        pop.getContentView().findViewById(R.id.mp_copyBtn).performClick();
        assertEquals("语文：背诵古诗两首", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText());
        // Each pair is a row text and the endpoint its delete must call, checked through the
        // server's log.
        for (String[] c : new String[][]{{"第12页", "homework"}, {"升旗", "notice"}, {"参观", "welcome"}}) {
            String log = serverLog(() -> {
                row(main, c[0]).performLongClick();
                shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.mp_deleteBtn).performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.dc_okBtn).performClick();
                waitFor(() -> row(main, c[0]) == null);
            });
            assertTrue(log.contains(c[1] + "/delete.json"));
        }
    }

    @Test
    public void newerVersionIsDownloadedAndAnUnsignedApkDeleted() throws Exception {
        // A 100000-byte file that the update points at.
        Files.write(new File(SERVER.dir, "apk/big.apk").toPath(), new byte[100000]);
        SERVER.data.getJSONObject("version").put("file", "big.apk");
        MainActivity main = login("wang", "123456");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("发现最新版本，是否更新"));
        dialog.findViewById(R.id.dc_okBtn).performClick();
        File apk = new File(Contants.BASE_DIR + "update/school.apk");
        // Polls up to 1000 times, 10 ms apart, until the download reaches full size.
        for (int i = 0; apk.length() < 100000; i++) {
            assertTrue(i < 1000);
            Thread.sleep(10);
        }
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download channel exists and no notification is left once the download is done.
        waitFor(() -> nm.getNotificationChannel("download") != null && shadowOf(nm).size() == 0);
        // The file is deleted and no installer is started.
        assertFalse(apk.exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void requestErrorsToastAndStopTheSpinner() throws Exception {
        SwipeRefreshLayout refresh = board().findViewById(R.id.refreshLayout);
        int port = Integer.getInteger("school.port");
        // The port is taken over by a server that answers every request with 503 and no body,
        // which leads to the generic error toast.
        SERVER.stop();
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        busy.createContext("/", ex -> {
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        busy.start();
        try {
            tryLogin("wang", "123456");
            waitForToast("请求出错啦");
            busy.stop(0);
            tryLogin("wang", "123456");
            // With nothing listening, the timeout toast is expected, and a pull must still stop
            // the spinner.
            waitForToast("请求超时，请稍候再试!");
            pull(refresh);
            assertTrue(refresh.isRefreshing());
            waitFor(() -> !refresh.isRefreshing());
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            tryLogin("wang", "123456");
            waitForToast("请确认网络是否连接?");
        } finally {
            busy.stop(0);
            // SERVER is restarted on the same port so later tests find it.
            SERVER.start(port);
        }
    }

    @Test
    public void daysAgoWordsEachRange() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Offsets in seconds: 10 is under a minute; 330 is 5.5 min, shown as 5; 10860 is 3 h 1
        // min, shown as 3; 176400 is 49 h, shown as 2 days.
        for (String[] c : new String[][]{{"10", "刚刚"}, {"330", "5分钟前"}, {"10860", "3小时前"}, {"176400", "2天前"}}) {
            assertEquals(c[1], DateFormatDaysAgo.format(f.format(System.currentTimeMillis() - Long.parseLong(c[0]) * 1000)));
        }
        // Older than 30 days, only the date is shown, and text that can't be parsed comes back
        // unchanged.
        assertEquals("2020-01-02", DateFormatDaysAgo.format("2020-01-02 08:00:00"));
        assertEquals("x", DateFormatDaysAgo.format("x"));
    }
}
