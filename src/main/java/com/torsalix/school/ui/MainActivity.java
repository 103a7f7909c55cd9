/*
 * Shows the signed-in user's name and, for each class returned by RequestMain.getClassList, a
 * header row with a send button followed by that class's messages. The list is stored in
 * AppRunData and the views are rebuilt from it on every refresh. A refresh happens at start, on
 * swipe, after a successful delete, and when the bus delivers EVENT_REFRESH_INDEX;
 * EVENT_CLOSE_MAIN_ACTIVITY finishes the screen. Long-pressing a message opens a popup that copies
 * it and, for messages the current user added, deletes it after confirmation. At start it also
 * checks the school's app version and may offer a download that reports progress as a notification
 * and installs only a matching signed APK.
 */
package com.torsalix.school.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.shrek.base.annotation.AutoInject;
import cn.shrek.base.annotation.Controller;
import cn.shrek.base.annotation.Subscribe;
import cn.shrek.base.event.ZWEventBus;
import cn.shrek.base.util.rest.ZWResult;

import com.torsalix.school.MyApplication;
import com.torsalix.school.R;
import com.torsalix.school.app.AppRunData;
import com.torsalix.school.app.Contants;
import com.torsalix.school.custom.ConfirmDialog;
import com.torsalix.school.custom.MulitBtnPop;
import com.torsalix.school.entity.AppVersion;
import com.torsalix.school.entity.ClassInfo;
import com.torsalix.school.entity.ClassMessage;
import com.torsalix.school.request.BaseObjResult;
import com.torsalix.school.request.RequestMain;
import com.torsalix.school.request.TaskHandler;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.DateFormatDaysAgo;
import com.torsalix.school.util.PackageUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

@Controller(layoutId = R.layout.main)
public class MainActivity extends BaseActivity {
    @AutoInject
    MyApplication app;

    @AutoInject
    LinearLayout messageLayout;

    @AutoInject
    RequestMain rest;

    @AutoInject
    ZWEventBus bus;

    @AutoInject
    SwipeRefreshLayout refreshLayout;
    @AutoInject
    TextView nameView;

    @AutoInject(clickSelector = "OnClick")
    ImageButton addBtn;

    @AutoInject
    AppRunData appRunData;

    /**
     * Created on the first progress callback of a download. It is used to cancel notification id 1
     * when the download succeeds.
     */
    NotificationManager notifyManager;

    /**
     * Last whole percentage seen by onProgress. A notification update is posted only when the
     * percentage changes and is a multiple of 5.
     */
    int progress = 1;

    /**
     * Its field name matches the clickSelector on addBtn, which opens SettingManageActivity.
     */
    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == addBtn) {
                startActivity(new Intent(MainActivity.this, SettingManageActivity.class));
            }
        }
    };

    @Override
    protected void initialize() {
        setBar(0, this);
        bus.register(this);
        // appRunData.getUserInfo() must already be set, as LoginActivity does on success. A null
        // user info would throw a NullPointerException here and later in checkVersion and
        // addMessages.
        nameView.setText(appRunData.getUserInfo().getName());
        requestIndexData();
        checkVersion();
    }

    void checkVersion() {
        rest.checkVersion(this, appRunData.getUserInfo().getSchoolid(), new TaskHandler<BaseObjResult<AppVersion>>() {
            @Override
            public void postResult(final ZWResult<BaseObjResult<AppVersion>> result) {
                // An update is offered only when the request succeeded, data is present, and the
                // server's version string differs from
                // String.valueOf(CommonUtil.getAppVersion(...)). Any difference counts, whether
                // the server's version is higher or lower.
                if (result.bodyObj.isSuccess() && result.bodyObj.getData() != null && !StringUtils.equals(result.bodyObj.getData().getVersion(), String.valueOf(CommonUtil.getAppVersion(MainActivity.this)))) {
                    ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, new ConfirmDialog.OnClickListener() {
                        @Override
                        public void onClick() {
                            AsyncHttpClient client = new AsyncHttpClient();
                            // The download target is school.apk in the directory from
                            // Contants.createDir("update"). An existing copy is deleted and
                            // recreated empty before the download starts.
                            File apk = new File(Contants.createDir("update"), "school.apk");
                            if (apk.exists()) {
                                apk.delete();
                                try {
                                    apk.createNewFile();
                                } catch (IOException e) {
                                }
                            }
                            // The URL is read from the result parameter, which is declared final
                            // so the nested listeners can capture it.
                            client.post(result.bodyObj.getData().getUrl(), new FileAsyncHttpResponseHandler(apk) {

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, File file) {
                                    // The file is installed only if isSignedLikeThisApp accepts
                                    // it; otherwise it is deleted. In both cases, the progress
                                    // notification is cancelled if one was created.
                                    if (isSignedLikeThisApp(file.getPath())) {
                                        PackageUtils.install(MainActivity.this, file.getPath());
                                    } else {
                                        file.delete();
                                    }
                                    if (notifyManager != null) {
                                        notifyManager.cancel(1);
                                    }
                                }

                                @Override
                                public void onProgress(int bytesWritten, int totalSize) {
                                    // A total size of zero or less means the size is unknown.
                                    // Returning early avoids dividing by zero.
                                    if (totalSize <= 0) {
                                        return;
                                    }
                                    // For example, 3,000,000 of 20,000,000 bytes gives p = 15.0.
                                    // If progress held 14, then 15 differs and 15 % 5 == 0, so a
                                    // notification showing 15 with id 1 is posted. At 16, no
                                    // notification is posted.
                                    float p = bytesWritten * 100.0f / totalSize;
                                    if (notifyManager == null) {
                                        notifyManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                                    }
                                    if (progress != (int) p) {
                                        if ((int) p % 5 == 0)
                                            CommonUtil.showNotification(MainActivity.this, notifyManager, (int) p, 1);

                                    }
                                    progress = (int) p;
                                }
                            });
                        }
                    }, "发现最新版本，是否更新");
                    dialog.show();
                }
            }
        });
    }

    /**
     * Runs directly from initialize, the swipe listener and the delete callbacks, and from the bus
     * when EVENT_REFRESH_INDEX is posted.
     */
    @Subscribe(tag = "EVENT_REFRESH_INDEX")
    public void requestIndexData() {
        rest.getClassList(this, new TaskHandler<BaseObjResult<List<ClassInfo>>>() {

            @Override
            public void postResult(ZWResult<BaseObjResult<List<ClassInfo>>> result) {
                // The spinner stops on both success and error. A reply whose isSuccess is false
                // leaves the existing views untouched.
                refreshLayout.setRefreshing(false);
                if (result.bodyObj.isSuccess()) {
                    // The list is stored first because addClassInfo reads it from AppRunData
                    // rather than from the reply.
                    appRunData.setClassInfoList(result.bodyObj.getData());
                    addClassInfo();
                }
            }

            @Override
            public void postError(ZWResult<BaseObjResult<List<ClassInfo>>> result, Exception ex) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void addListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestIndexData();

            }
        });
    }

    void addClassInfo() {
        // Clearing first makes each refresh replace the earlier views instead of appending
        // duplicates.
        messageLayout.removeAllViews();
        for (final ClassInfo info : appRunData.getClassInfoList()) {
            LinearLayout classLayout = new LinearLayout(this);
            classLayout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout classRlayout = new RelativeLayout(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Converts 20 dp to pixels. With a density of 2.0, the header gets 40 px on the left
            // and on the right.
            lp.leftMargin = (int) (20 * app.density);
            lp.rightMargin = lp.leftMargin;
            classRlayout.setLayoutParams(lp);

            TextView classView = new TextView(this);
            classView.setTextColor(getResources().getColor(R.color.main_msg_black));
            classView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            classView.setText(info.getGradename() + info.getClassname());
            RelativeLayout.LayoutParams classLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            classLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            classLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            classView.setLayoutParams(classLp);

            // This local addBtn shadows the field of the same name. Each class's button opens
            // HomeNoticeActivity with that class's ClassInfo under the extra key "info", which
            // requires ClassInfo to be Serializable or Parcelable for putExtra to compile.
            ImageView addBtn = new ImageView(this);
            addBtn.setBackgroundDrawable(null);
            addBtn.setImageResource(R.mipmap.btn_send);
            addBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            RelativeLayout.LayoutParams addLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            addBtn.setLayoutParams(addLp);

            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, HomeNoticeActivity.class);
                    intent.putExtra("info", info);
                    startActivity(intent);
                }
            });

            classRlayout.addView(classView);
            classRlayout.addView(addBtn);

            classLayout.addView(classRlayout);

            messageLayout.addView(classLayout);

            // The messages are appended under the header inside the same vertical classLayout, and
            // addMessages ends them with a divider line.
            addMessages(classLayout, info.getList());
        }

    }

    void addMessages(LinearLayout parent, List<ClassMessage> list) {
        for (final ClassMessage msg : list) {
            final View view = LayoutInflater.from(this).inflate(R.layout.message_item, null);
            TextView nameView = (TextView) view.findViewById(R.id.mi_nameView);
            TextView timeView = (TextView) view.findViewById(R.id.mi_timeView);
            TextView contentView = (TextView) view.findViewById(R.id.mi_contentView);
            View pointView = view.findViewById(R.id.mi_pointView);
            ImageView picView = (ImageView) view.findViewById(R.id.mi_picView);
            // isHomeWork stays true for every type except "2", and isWelcome is set only for "4".
            // Together they choose which delete request runs. A type outside "1" to "4" leaves
            // nameView with its text from the layout.
            boolean isHomeWork = true;
            boolean isWelcome = false;
            if (StringUtils.equals("1", msg.getType())) {
                nameView.setText(msg.getAddusername() + "老师");
            } else if (StringUtils.equals("2", msg.getType())) {
                nameView.setText("班级公告");
                isHomeWork = false;
            } else if (StringUtils.equals("3", msg.getType())) {
                nameView.setText("校园通知");
            } else if (StringUtils.equals("4", msg.getType())) {
                nameView.setText("欢迎词");
                isWelcome = true;
            }
            if (StringUtils.isNotEmpty(msg.getPicsmall())) {
                picView.setVisibility(View.VISIBLE);
                CommonUtil.displayImage(msg.getPicsmall(), picView);
            } else {
                picView.setVisibility(View.GONE);
            }

            // The icon comes from getTypeResid, so type "4" and unknown types show the school
            // notice icon.
            nameView.setCompoundDrawables(CommonUtil.getDrawable(this, getTypeResid(msg.getType())), null, null, null);
            timeView.setText(DateFormatDaysAgo.format(msg.getAddtime()));
            contentView.setText(msg.getNotice());

            parent.addView(view);
            // Deleting is allowed only when the message's adduser equals the current user's id.
            // pointView marks those messages.
            final boolean isCanDelete = StringUtils.equals(appRunData.getUserInfo().getId(), msg.getAdduser());
            // Copied into final locals so the anonymous listeners below can capture them.
            final boolean finalIsHomeWork = isHomeWork;
            if (isCanDelete) {
                pointView.setVisibility(View.VISIBLE);
            }
            final boolean finalIsWelcome = isWelcome;

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The item stays selected while the popup is open, and the dismiss listener
                    // clears the selection.
                    view.setSelected(true);
                    MulitBtnPop pop = new MulitBtnPop(MainActivity.this);
                    pop.setCopyContent(msg.getNotice());
                    pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            view.setSelected(false);
                        }
                    });
                    pop.setDeleteBtnVisiable(isCanDelete);
                    pop.setOnDeleteListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, new ConfirmDialog.OnClickListener() {
                                @Override
                                public void onClick() {
                                    // Welcome messages use deleteWelcome, and all others use
                                    // deleteHomeNotice with finalIsHomeWork, which is false only
                                    // for type "2". On success, either branch shows the server
                                    // message and reloads the list.
                                    if (finalIsWelcome) {
                                        rest.deleteWelcome(MainActivity.this, msg.getGuid(), new TaskHandler<BaseObjResult<String>>() {
                                            @Override
                                            public void postResult(ZWResult<BaseObjResult<String>> result) {
                                                if (result.bodyObj.isSuccess()) {
                                                    CommonUtil.showToast(MainActivity.this, result.bodyObj.getMsg());
                                                    requestIndexData();
                                                }
                                            }
                                        });
                                    } else {
                                        rest.deleteHomeNotice(MainActivity.this, msg.getGuid(), finalIsHomeWork, new TaskHandler<BaseObjResult<String>>() {
                                            @Override
                                            public void postResult(ZWResult<BaseObjResult<String>> result) {
                                                if (result.bodyObj.isSuccess()) {
                                                    CommonUtil.showToast(MainActivity.this, result.bodyObj.getMsg());
                                                    requestIndexData();
                                                }
                                            }
                                        });
                                    }

                                }
                            }, "确认删除此消息？");
                            dialog.show();
                        }
                    });
                    // The popup's y offset is the item's top on screen minus the measured height
                    // of the popup content, with horizontal-centre and top gravity.
                    int[] loacation = new int[2];
                    view.getLocationOnScreen(loacation);
                    System.out.println(loacation[0] + "," + loacation[1]);
                    pop.showAtLocation(view, Gravity.CENTER_HORIZONTAL | Gravity.TOP, loacation[0], loacation[1] - pop.getContentView().getMeasuredHeight());
                    return false;
                }
            });
        }

        // Adds a divider after each class's messages: 1 px tall, white at alpha 0x70, with 20 dp
        // on top and both sides and 1.5 times that below. At a density of 2.0, that is 40 px and
        // 60 px.
        View view = new View(this);
        view.setBackgroundColor(Color.parseColor("#70ffffff"));
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineLp.topMargin = (int) (20 * app.density);
        lineLp.leftMargin = lineLp.topMargin;
        lineLp.rightMargin = lineLp.topMargin;
        lineLp.bottomMargin = (int) (lineLp.topMargin * 1.5);

        view.setLayoutParams(lineLp);
        parent.addView(view);
    }

    /**
     * Accepts the archive only when it parses, has at least one signature, carries this app's
     * package name, and has a signature array equal element by element and in order to the
     * installed one. A NameNotFoundException also yields false.
     */
    private boolean isSignedLikeThisApp(String path) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * "1" maps to the homework icon and "2" to the class notice icon. "3", "4", null and every
     * other value get the school notice icon.
     */
    private int getTypeResid(String type) {
        int resid = R.mipmap.img_schoolnotice;
        if (StringUtils.equals(type, "1")) {
            resid = R.mipmap.img_homework;
        } else if (StringUtils.equals(type, "2")) {
            resid = R.mipmap.img_classnotice;
        } else if (StringUtils.equals(type, "3")) {
            resid = R.mipmap.img_schoolnotice;
        }
        return resid;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    /**
     * SettingManageActivity posts this event on logout so that this screen closes.
     */
    @Subscribe(tag = "EVENT_CLOSE_MAIN_ACTIVITY")
    public void close() {
        finish();
    }

}
