/*
 * Robolectric tests of posting to the class board. Each test opens the post screen from a class
 * row on MainActivity and sends a message. It then reads the last message the test server stored
 * and waits for its text to appear on the board. Helpers here walk the view trees of the board,
 * the date wheels and the popup, and read the stored files. The tests also cover two-size picture
 * uploads, the time-range dialog, the day wheel's month lengths and the demo buttons.
 */
package com.torsalix.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torsalix.school.custom.TimeRangeDialog;
import com.torsalix.school.custom.datepicker.TimePickerShow;
import com.torsalix.school.custom.datepicker.WheelView;
import com.torsalix.school.ui.DemoActivity;
import com.torsalix.school.ui.HomeNoticeActivity;
import com.torsalix.school.ui.MainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PostTest extends AppTest {
    /**
     * Same minute-precision form as the begintime and endtime strings stored with each message.
     */
    static final SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Row i of the board is one class: 0 opens posting for c1 and 1 for c2, as the tests show. The
     * rows appear only after loading, hence the wait. Child 1 of the row's first child is the view
     * that opens HomeNoticeActivity.
     */
    static HomeNoticeActivity open(MainActivity main, int i) {
        ViewGroup board = main.findViewById(R.id.messageLayout);
        waitFor(() -> board.getChildCount() > i);
        ((ViewGroup) ((ViewGroup) board.getChildAt(i)).getChildAt(0)).getChildAt(1).performClick();
        return next(main, HomeNoticeActivity.class);
    }

    static String text(Activity a, int id) {
        return a.<TextView>findViewById(id).getText().toString();
    }

    /**
     * Waiting for the post screen to finish means the send completed. The last element of the
     * server's "messages" array is then taken as the message just sent.
     */
    static JSONObject post(HomeNoticeActivity h, String text) {
        h.<EditText>findViewById(R.id.he_editView).setText(text);
        h.findViewById(R.id.he_okBtn).performClick();
        waitFor(h::isFinishing);
        JSONArray a = SERVER.data.getJSONArray("messages");
        return a.getJSONObject(a.size() - 1);
    }

    /**
     * The three fields are compared as one list so a failure shows all of them. The notice then
     * has to show up somewhere in the board's view tree.
     */
    static void sent(MainActivity main, JSONObject m, String classid, String type, String notice) {
        assertEquals(List.of(classid, type, notice), List.of(m.getString("classid"), m.getString("type"), m.getString("notice")));
        waitFor(() -> texts(main.getWindow().getDecorView()).contains(notice));
    }

    /**
     * Child i of v must be a WheelView and gets item items[i]. Wheels past the given items keep
     * their value, so set(w, 23) moves only the first wheel.
     */
    static void set(View v, int... items) {
        for (int i = 0; i < items.length; i++) {
            ((WheelView) ((ViewGroup) v).getChildAt(i)).setCurrentItem(items[i]);
        }
    }

    /**
     * Holds SERVER's monitor while reading, so any code that locks the same object cannot change
     * the list mid-stream. Returns, in stored order, the notices of demo messages for class c1 of
     * the given type.
     */
    static List<String> demo(String type) {
        synchronized (SERVER) {
            return SERVER.data.getJSONArray("messages").toJavaList(JSONObject.class).stream()
                .filter(m -> m.getBooleanValue("demo") && m.getString("classid").equals("c1") && m.getString("type").equals(type))
                .map(m -> m.getString("notice")).collect(Collectors.toList());
        }
    }

    /**
     * The URL is mapped back to a stored file by cutting everything up to "/display-web". For
     * example, ".../display-web/a/b.png" becomes SERVER.dir + "/a/b.png". inJustDecodeBounds reads
     * only the size, giving "WxH" without loading pixels.
     */
    static String size(String url) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(SERVER.dir + url.replaceFirst(".*/display-web", ""), o);
        return o.outWidth + "x" + o.outHeight;
    }

    @Test // homework (default), class notice, welcome: saved for the class with the range, shown on the board
    public void postsHomeworkNoticeAndWelcome() throws Exception {
        MainActivity main = login("wang", "123456");
        HomeNoticeActivity h = open(main, 1);
        JSONObject m = post(h, "作业A");
        sent(main, m, "c2", "1", "作业A");
        // The start time must be within two minutes of now, which leaves room for the dropped
        // seconds. The end must be exactly one day later, since 86400000 ms is 24 hours.
        long b = F.parse(m.getString("begintime")).getTime();
        assertTrue(Math.abs(b - System.currentTimeMillis()) < 120000);
        assertEquals(b + 86400000, F.parse(m.getString("endtime")).getTime());

        h = open(main, 1);
        // The notice radio switches the type to class notice ("2") and relabels the OK button.
        h.findViewById(R.id.he_noticeRadio).performClick();
        assertEquals("发布班级公告", text(h, R.id.he_okBtn));
        sent(main, post(h, "公告B"), "c2", "2", "公告B");

        h = open(main, 0);
        // The more button opens a popup window. Its first entry chooses the welcome type ("4").
        h.findViewById(R.id.he_moreBtn).performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        assertEquals("发布欢迎词", text(h, R.id.he_okBtn));
        sent(main, post(h, "欢迎C"), "c1", "4", "欢迎C");
    }

    @Test // no text, no picture: refused; a picture alone: small and large copies uploaded, both urls saved
    public void emptyIsRefusedAndPictureNoticeCarriesBothCopies() throws Exception {
        HomeNoticeActivity h = open(login("wang", "123456"), 0);
        h.findViewById(R.id.he_noticeRadio).performClick();
        h.findViewById(R.id.he_okBtn).performClick();
        assertEquals("请先添加点东西吧！", ShadowToast.getTextOfLatestToast());
        // The refused post leaves OK enabled, so the user can add content and retry.
        assertTrue(h.findViewById(R.id.he_okBtn).isEnabled());

        // A 1600x1200 picture, so both uploaded copies below must be scaled.
        File pic = picture("p.png", 1600, 1200);
        h.findViewById(R.id.he_addImageView).performClick();
        // Adding an image starts the selector activity. Its answer is faked with the
        // "select_result" list holding the picture's path.
        Intent pick = shadowOf(h).getNextStartedActivity();
        assertTrue(pick.getComponent().getClassName().endsWith("MultiImageSelectorActivity"));
        shadowOf(h).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(List.of(pic.getPath()))));
        // The chosen path is kept as the add-image view's tag.
        assertEquals(pic.getPath(), h.findViewById(R.id.he_addImageView).getTag());
        File dir = SERVER.dir;
        SERVER.dir = pic; // the server can't store the upload and answers 500
        try {
            h.findViewById(R.id.he_okBtn).performClick();
            waitForToast("上传失败");
        } finally {
            SERVER.dir = dir;
        }
        // After the failed upload OK is enabled again, so the same post can be retried.
        assertTrue(h.findViewById(R.id.he_okBtn).isEnabled());
        // Empty text is accepted here because a picture is attached.
        JSONObject m = post(h, "");
        assertEquals(List.of("c1", "2"), List.of(m.getString("classid"), m.getString("type")));
        // 1600x1200 scaled to 200x150 (one eighth) and to 1280x960 (0.8). Both keep the 4:3 shape.
        assertEquals("200x150", size(m.getString("picsmall")));
        assertEquals("1280x960", size(m.getString("pic")));
    }

    @Test // default now .. +1 day; reversed range refused and kept; a valid pick is shown and sent
    public void timeRangeIsPickedAndSent() throws Exception {
        HomeNoticeActivity h = open(login("wang", "123456"), 0);
        String before = text(h, R.id.he_expireView);
        // The default range is now to one day later.
        assertTrue(before.startsWith("有效期： 1 天"));
        h.findViewById(R.id.he_setTimeView).performClick();
        // Other dialogs may be showing, so the TimeRangeDialog is picked by type.
        Dialog d = ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof TimeRangeDialog).findFirst().get();
        ViewGroup w = d.findViewById(R.id.dtr_timeLayout);
        set(w.getChildAt(3), 0, 0, 0, 0, 0);
        d.findViewById(R.id.dtr_okBtn).performClick();
        assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
        // A refused range keeps the dialog open and leaves the shown range unchanged.
        assertTrue(d.isShowing());
        assertEquals(before, text(h, R.id.he_expireView));

        set(w.getChildAt(1), 30, 0, 9, 8, 0);
        set(w.getChildAt(3), 30, 0, 12, 8, 30);
        d.findViewById(R.id.dtr_okBtn).performClick();
        assertTrue(!d.isShowing());
        // A range of 3 days and 30 minutes is shown as 3 days, followed by the start time.
        assertEquals("有效期： 3 天   2030-01-10 08:00", text(h, R.id.he_expireView));
        JSONObject m = post(h, "定时作业");
        assertEquals(List.of("2030-01-10 08:00", "2030-01-13 08:30"), List.of(m.getString("begintime"), m.getString("endtime")));
    }

    @Test // the day wheel follows month and year (February, leap years)
    public void dayWheelFollowsTheMonth() {
        // TimePickerShow is built straight on the application, so no activity is needed.
        // timePickerView sets its wheels from the given time.
        TimePickerShow p = new TimePickerShow(app);
        View w = p.timePickerView("2024-01-31 10:05");
        Supplier<String> t = () -> p.getTxtTime("-", "-", " ", ":", "", "");
        set(w, 24, 1);
        assertEquals("2024-02-29 10:05", t.get());
        set(w, 23);
        assertEquals("2023-02-28 10:05", t.get());
        set(w, 23, 2, 30);
        assertEquals("2023-03-31 10:05", t.get());
    }

    @Test // class title -> demo page; a button sends its demo content, then removes it
    public void demoButtonsSendAndRemove() {
        HomeNoticeActivity h = open(login("wang", "123456"), 0);
        // The class title view opens the demo page.
        h.findViewById(R.id.he_helloView).performClick();
        ViewGroup grid = next(h, DemoActivity.class).findViewById(R.id.gridLayout);
        // serverLog collects the server's request log while the block runs, so the check below
        // covers only the demo send.
        String log = serverLog(() -> {
            grid.getChildAt(0).performClick();
            // Button 0 adds one welcome (type "4") demo message for c1.
            waitFor(() -> demo("4").equals(List.of("热烈欢迎教育局领导莅临\n本校指导工作！")));
        });
        assertFalse(log, log.contains("GET ")); // the password goes in the body, not the url
        // Clicking the same button again removes what it sent.
        grid.getChildAt(0).performClick();
        waitFor(() -> demo("4").isEmpty());
        grid.getChildAt(2).performClick();
        // Button 2 sends three class notices (type "2"), and a second click removes all three.
        waitFor(() -> demo("2").size() == 3);
        grid.getChildAt(2).performClick();
        waitFor(() -> demo("2").isEmpty());
    }
}
