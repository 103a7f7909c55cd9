/*
 * Builds a two-column grid of eight buttons for the class passed in the "info" extra and posts
 * form requests to Contants.BASE_HTTP_URL when they are pressed. Each request carries the stored
 * username and password and the class id. Most buttons keep a boolean toggle, so successive
 * presses alternate between a save endpoint with sample content and a matching delDemo endpoint.
 * All requests share one AsyncHttpClient and one handler that only prints the outcome.
 */
package com.torsalix.school.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

import cn.shrek.base.annotation.AutoInject;
import cn.shrek.base.annotation.Controller;

import com.torsalix.school.MyApplication;
import com.torsalix.school.R;
import com.torsalix.school.app.AppRunData;
import com.torsalix.school.app.Contants;
import com.torsalix.school.entity.ClassInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 演示页面：每个按钮交替发送或删除一类班牌演示内容
 */

@Controller(layoutId = R.layout.demo)
public class DemoActivity extends BaseActivity {

    @AutoInject
    MyApplication app;
    @AutoInject
    AppRunData appRunData;
    @AutoInject
    GridLayout gridLayout;

    ClassInfo info;

    private String BASE_URL = Contants.BASE_HTTP_URL;

    /**
     * One toggle per alternating button index; true means the next press sends content, and getUrl
     * flips the toggle after choosing. Button 3 has no toggle and always calls the same endpoint.
     */
    boolean flag0 = true;
    boolean flag1 = true;
    boolean flag2 = true;
    boolean flag4 = true;
    boolean flag5 = true;
    boolean flag6 = true;
    boolean flag7 = true;

    /**
     * Button labels in grid order; each index matches the same case number in getUrl.
     */
    String[] textStr = {"欢迎词", "考场分布", "班级公告", "课程表", "视频播放", "校园考勤", "回家作业", "学生作品"};

    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Outcomes are only printed, so a failed request changes nothing on screen and the button's
     * toggle has already flipped anyway.
     */
    AsyncHttpResponseHandler arh = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            System.out.println("success");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            System.out.println("fail");
        }
    };

    @Override
    protected void initialize() {
        // Without a ClassInfo there is no class id to send, so the grid stays empty.
        info = (ClassInfo) getIntent().getSerializableExtra("info");
        if (info != null) {
            addBtn();
        }
    }

    @Override
    protected void addListener() {

    }


    void addBtn() {
        for (int i = 0; i < 8; i++) {
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // Half the screen width per button gives two columns; the height is 100
            // density-independent units.
            lp.width = app.screenWidth / 2;
            lp.height = (int) (100 * app.density);
            Button button = new Button(this);
            button.setText(textStr[i]);
            button.setPadding(0, 10, 0, 10);
            button.setLayoutParams(lp);
            button.setGravity(Gravity.CENTER);
            gridLayout.addView(button);
            // A per-iteration copy lets each listener keep its own button index.
            final int finalI = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getUrl(finalI);
                }
            });
        }
    }

    void getUrl(int position) {
        RequestParams param = new RequestParams();
        param.put("username", appRunData.getUserInfo().getUsername());
        param.put("password", appRunData.getUserInfo().getPassword());
        param.put("classid", info.getClassid());
        // Stays empty only in the default case, which then posts to the base URL alone; addBtn
        // only passes 0 to 7.
        String url = "";
        switch (position) {
            case 0:
                if (flag0) {
                    url = "welcome/save.json";
                    param.put("content", "热烈欢迎教育局领导莅临\n本校指导工作！");
                } else {
                    url = "delDemo/delWelCome.json";
                }
                flag0 = !flag0;
                break;
            case 1:
                if (flag1) {
                    // Exam-room content goes to the same save endpoint as the welcome text and is
                    // removed by the same delete endpoint.
                    url = "welcome/save.json";
                    param.put("content", "第五考场");
                    param.put("exam", "英语期中考试");
                    param.put("ticketno", "A0035101~A0035145");
                } else {
                    url = "delDemo/delWelCome.json";
                }
                flag1 = !flag1;
                break;
            case 2:
                if (flag2) {
                    url = "notice/save.json";
                    String notice;
                    // The one RequestParams object is reused: the loop posts the first two
                    // notices, and the third notice set after the loop goes out with the shared
                    // post at the end, so one press sends three requests.
                    for (int i = 0; i < 2; i++) {
                        if (i == 0) {
                            notice = "请同学们上学时间必须佩带红领巾";
                        } else {
                            notice = "同学们下班时间不要大声喧哗、吵闹";
                        }
                        param.put("notice", notice);
                        client.post(BASE_URL + url, param, arh);
                    }
                    param.put("notice", "班级通知上课期间遵守纪律");
                } else {
                    url = "delDemo/delNotice.json";
                }
                flag2 = !flag2;
                break;
            case 3:
                // Always the same endpoint, with only the credentials and class id.
                url = "delDemo/demoLesson.json";
                break;
            case 4:
                if (flag4) {
                    url = "video/save.json";
                    param.put("title", "1");
                    param.put("videourl", "http://203.0.113.10:9208/display-web/Upload/20160708/20160708110155_111.mp4");
                } else {
                    url = "delDemo/delVideo.json";
                }
                flag4 = !flag4;
                break;
            case 5:
                // Every press posts another card record with card number "2"; the toggle flipped
                // here is not read anywhere.
                url = "cardrecord/saveCardRecord.json";
                param.put("cardno", "2");
                flag5 = !flag5;
                break;
            case 6:
                if (flag6) {
                    url = "homework/save.json";
                    // Homework entries 1 and 2 are posted inside the loop, and entry 3 goes out
                    // with the final shared post.
                    for (int i = 0; i < 2; i++) {
                        param.put("notice", "回家作业" + (i + 1) + "：数学作业完成");
                        client.post(BASE_URL + url, param, arh);
                    }
                    param.put("notice", "回家作业3：英语作业完成");
                } else {
                    url = "delDemo/delHomeWork.json";
                }
                flag6 = !flag6;
                break;
            case 7:
                url = "delDemo/addSatire.json";
                // The toggle is sent as the "flag" value: 0 on the first press, then 1, then 0
                // again, always to the same endpoint.
                param.put("flag", flag7 ? 0 : 1);
                flag7 = !flag7;
                break;
            default:
                break;
        }
        // Every case ends with this post; for buttons 2 and 6 in their save state it is the third
        // request.
        client.post(BASE_URL + url, param, arh);
    }
}
