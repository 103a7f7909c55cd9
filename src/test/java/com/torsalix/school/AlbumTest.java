/*
 * Drives the album screens through their views against the server in SERVER. It covers listing,
 * adding, swipe-deleting and dating albums, then the photo grid's refresh, delete, pager and
 * upload, and the class chooser adapter. The helpers log in, open the list or grid and wait for
 * the server's answer before each test asserts on both the views and SERVER.data.
 */
package com.torsalix.school;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torsalix.school.adapter.ClassChooseAdapter;
import com.torsalix.school.custom.photoview.image.ImagePagerActivity;
import com.torsalix.school.entity.ClassInfo;
import com.torsalix.school.ui.AlbumListActivity;
import com.torsalix.school.ui.ImageListActivity;

import java.io.*;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AlbumTest extends AppTest {

    /**
     * Depth-first and including v itself, so the list order follows the child order used by the
     * index-based lookups below.
     */
    static <T> List<T> all(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    /**
     * p holds x,y pairs. The loop sends n+1 events for n pairs: DOWN at the first pair, MOVE at
     * each later pair, and UP repeating the last pair. touch(list, 300, 40, 100, 40) gives DOWN
     * (300,40), MOVE (100,40), UP (100,40); one pair gives DOWN then UP at the same spot, a tap.
     */
    static void touch(View v, float... p) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0, n = p.length / 2; i <= n; i++) {
            int k = Math.min(i, n - 1) * 2;
            // Action codes 0, 1 and 2 are MotionEvent's DOWN, UP and MOVE, spaced 20 ms apart.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? 0 : i == n ? 1 : 2, p[k], p[k + 1], 0));
        }
        // Advancing the clock a second lets delayed work from the gesture run, such as click and
        // scroll callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    ListView albums(String extra) {
        // The extra album is appended to the server data before login, so the list loads it too.
        if (extra != null) SERVER.data.getJSONArray("albums").add(JSON.parseObject(extra));
        login("wang", "123456");
        ListView list = Robolectric.buildActivity(AlbumListActivity.class).setup().get().findViewById(R.id.al_listView);
        // Done once there is a row for every album on the server.
        waitFor(() -> list.getChildCount() == SERVER.data.getJSONArray("albums").size());
        return list;
    }

    ImageListActivity photos() {
        ListView list = albums(null);
        // A tap on the first row opens that album's photos.
        touch(list, 100, 40);
        ImageListActivity p = next((Activity) list.getContext(), ImageListActivity.class);
        waitFor(() -> all(p.findViewById(R.id.il_recyclerView), ImageView.class).size() == 6);
        return p;
    }

    @Test
    public void albumListShowsAlbumsAndAddsOne() {
        // The added album has a begin time only and no pictures, so the asserts expect "0张" and
        // the hint text instead of a time range.
        ListView list = albums("{guid:'a2',title:'毕业照',begintime:'2024-06-01 08:00'}");
        assertEquals(List.of("春季运动会", "3张", "2024-04-01 08:00-2099-12-31 23:59"), texts(list.getChildAt(0)));
        assertEquals(List.of("毕业照", "0张", "点击右侧日历，设置显示时间"), texts(list.getChildAt(1)));
        ImageView cover = list.getChildAt(0).findViewById(R.id.ai_albumView);
        waitFor(() -> cover.getDrawable() != null);
        // The first row's view is handed back as convertView for the picture-less album; its cover
        // must then be cleared.
        list.getAdapter().getView(1, list.getChildAt(0), list); // the row reused for the album without a picture
        assertNull(cover.getDrawable());
        ((Activity) list.getContext()).findViewById(R.id.tf_addBtn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.<EditText>findViewById(R.id.de_editView).setText("秋游");
        d.findViewById(R.id.de_okBtn).performClick();
        waitForToast("添加成功");
        // The new album ends up first in the server's array.
        assertEquals("秋游", SERVER.data.getJSONArray("albums").getJSONObject(0).getString("title"));
        waitFor(() -> texts(list).contains("秋游"));
    }

    @Test
    public void swipeOpensRedDeleteItemThatRemovesTheAlbum() {
        ListView list = albums("{guid:'a2',title:'毕业照'}");
        View row = list.getChildAt(0);
        // A leftward drag on the first row reveals the delete item; the third ImageView in the row
        // is the one with the red background.
        touch(list, 300, 40, 100, 40);
        assertEquals(0xFFFF0000, ((ColorDrawable) all(row, ImageView.class).get(2).getBackground()).getColor());
        assertTrue(row.getScrollX() > 0);
        // A tap near the right edge hits the revealed delete item, and the row must scroll back
        // afterwards.
        touch(list, list.getWidth() - 10, 40);
        waitFor(() -> !SERVER.data.getString("albums").contains("a1") && list.getChildCount() == 1);
        assertEquals(0, row.getScrollX());
        assertEquals("毕业照", texts(list).get(0));
    }

    @Test
    public void calendarIconSavesTheDisplayTime() {
        ListView list = albums(null);
        list.getChildAt(0).findViewById(R.id.ai_exprieView).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The sixth picker in the dialog is the one this test uses as the end year. A value of 20
        // is refused with a toast, and 30 saves the 2030 end time.
        NumberPicker endYear = all(d.getWindow().getDecorView(), NumberPicker.class).get(5);
        endYear.setValue(20);
        d.findViewById(R.id.dtr_okBtn).performClick();
        assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
        endYear.setValue(30);
        d.findViewById(R.id.dtr_okBtn).performClick();
        waitFor(() -> SERVER.data.getString("albums").contains("2030-12-31 23:59"));
        waitFor(() -> texts(list).contains("2024-04-01 08:00-2030-12-31 23:59"));
    }

    @Test
    public void photoGridRefreshesDeletesAndOpensThePager() {
        ImageListActivity p = photos();
        // The children of this view are the grid's rows.
        ViewGroup rows = (ViewGroup) ((ViewGroup) p.findViewById(R.id.il_recyclerView)).getChildAt(0);
        SERVER.data.getJSONArray("photos").add(JSON.parseObject("{guid:'p4',pguid:'a1',pic:'/x.png'}"));
        // A downward drag from y 100 to 400 refreshes the grid, and p4 then starts a second row.
        touch(p.findViewById(R.id.il_refreshLayout), 100, 100, 100, 400);
        waitFor(() -> rows.getChildCount() == 2);
        View a = ((ViewGroup) rows.getChildAt(0)).getChildAt(1), b = ((ViewGroup) rows.getChildAt(1)).getChildAt(0);
        // a is the second cell of the first row and b the first cell of the second row, so their
        // paddings check the spacing between columns and rows.
        assertEquals(List.of(3, 0, 4, 0, 10, 7), List.of(a.getPaddingLeft(), a.getPaddingTop(), a.getPaddingRight(),
                b.getPaddingLeft(), b.getPaddingTop(), b.getPaddingRight()));

        // A long press on the fourth cell shows its delete button; deleting p2 brings the grid
        // back to six ImageViews.
        View cell = all(rows, FrameLayout.class).get(3), delBtn = cell.findViewById(R.id.image_delBtn);
        cell.findViewById(R.id.imageView).performLongClick();
        assertEquals(View.VISIBLE, delBtn.getVisibility());
        delBtn.performClick();
        waitFor(() -> !SERVER.data.getString("photos").contains("p2") && all(rows, ImageView.class).size() == 6);

        all(rows, ImageView.class).get(2).performClick();
        ImagePagerActivity pager = next(p, ImagePagerActivity.class);
        // Opening the third picture passes all the urls and starts on the second page, so the
        // counter reads "2/3".
        assertTrue(pager.getIntent().getStringArrayExtra("image_urls")[1].endsWith("/a1_3.png"));
        View root = pager.getWindow().getDecorView();
        assertTrue(texts(root).contains("2/3"));
        // Moving to page i without animation must show the counter i+1 of 3.
        for (int i : new int[]{2, 0}) {
            all(root, ViewPager.class).get(0).setCurrentItem(i, false);
            assertTrue(texts(root).contains((i + 1) + "/3"));
        }
    }

    @Test
    public void addedPicturesAreUploadedLargeAndSmall() throws Exception {
        ArrayList<String> picked = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Two 800x600 blank pictures where the picker looks.
            picked.add(picture(i + ".png", 800, 600).getPath());
        }
        ImageListActivity p = photos();
        p.findViewById(R.id.tf_addBtn).performClick();
        Intent pick = shadowOf(p).getNextStartedActivity();
        // The picker is asked for up to 50 pictures.
        assertEquals(50, pick.getIntExtra("count", 0));
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        waitForToast("添加成功");
        JSONObject ph = SERVER.data.getJSONArray("photos").getJSONObject(4);
        // Cutting the url after "/display-web/" gives the file's path under SERVER.dir, so the
        // large upload is compared with the small one by file size.
        assertTrue(new File(SERVER.dir, ph.getString("pic").split("/display-web/")[1]).length()
                > new File(SERVER.dir, ph.getString("picsmall").split("/display-web/")[1]).length());
        waitFor(() -> all(p.findViewById(R.id.il_recyclerView), ImageView.class).size() == 10);
    }

    @Test
    public void classChooserShowsGradeAndClass() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(a);
        // The adapter is fed the server's classes parsed into ClassInfo, with no login or request
        // involved.
        list.setAdapter(new ClassChooseAdapter(a, JSON.parseArray(SERVER.data.getString("classes"), ClassInfo.class)));
        a.setContentView(list);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(List.of("三年级(1)班", "三年级(2)班"), texts(list));
    }
}
