/*
 * Shows a centered dialog with a start-time picker and an end-time picker, built in initView from
 * an inflated layout plus labels and picker views added in code. Cancel only closes it. OK reads
 * both pickers as "yyyy-MM-dd HH:mm" strings. If the end is before the start, it shows a toast and
 * keeps the dialog open. Otherwise it passes both strings and their parsed dates to the registered
 * listener and closes.
 */
package com.torsalix.school.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsalix.school.R;
import com.torsalix.school.custom.datepicker.TimePickerShow;
import com.torsalix.school.util.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class TimeRangeDialog extends Dialog {
    Context ctx;
    Button okBtn;
    Button cancelBtn;
    View rootView;

    TimePickerShow startTime;
    TimePickerShow entTime;
    LinearLayout timeLayout;
    /**
     * Read when OK is clicked, so it may be set any time before then; if it is null, OK just
     * closes the dialog.
     */
    OnSelectTimeRangeListener onSelectTimeRangeListener;

    /**
     * Opens with each picker's default view, since both times are null.
     */
    public TimeRangeDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        this.ctx = context;
        initView(null, null);
    }

    /**
     * Either time may be null or empty, in which case that picker is built without the given time.
     */
    public TimeRangeDialog(Context context, String begintime, String endtime) {
        super(context, android.R.style.Theme_Dialog);
        this.ctx = context;
        initView(begintime, endtime);
    }

    void initView(String begintime, String endtime) {
        rootView = LayoutInflater.from(ctx).inflate(R.layout.dialog_time_range, null);

        timeLayout = (LinearLayout) rootView.findViewById(R.id.dtr_timeLayout);

        okBtn = (Button) rootView.findViewById(R.id.dtr_okBtn);
        cancelBtn = (Button) rootView.findViewById(R.id.dtr_cancelBtn);

        setContentView(rootView);
        Window dialogWindow = getWindow();
        // Dialog width is five sixths of the display width, e.g. 900 px on a 1080 px screen; the
        // height wraps the content.
        int widthPx = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 5 / 6;
        dialogWindow.setLayout(widthPx, LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);

        // An empty BitmapDrawable replaces the theme's window background, so nothing is drawn
        // behind the inflated layout.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectTimeRangeListener != null) {
                    // startTime here is the picker field, not the Date declared below; the field
                    // is assigned later in initView but only read on click, after setup has
                    // finished.
                    String startTimeStr = startTime.getTxtTime("-", "-", " ", ":", "", "");
                    String endTimeStr = entTime.getTxtTime("-", "-", " ", ":", "", "");

                    // The pattern must match the separators passed to getTxtTime above, or parse
                    // throws and the listener is not called.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    try {
                        Date startTime = df.parse(startTimeStr);
                        Date endTime = df.parse(endTimeStr);
                        // Equal times pass, since only an end strictly earlier than the start is
                        // rejected; the early return skips dismiss so the user can correct the
                        // range.
                        if (endTime.compareTo(startTime) < 0) {
                            CommonUtil.showToast(ctx, "结束时间不能小于开始时间");
                            return;
                        }
                        onSelectTimeRangeListener.onSelectTimeRange(startTimeStr,
                                endTimeStr, startTime, endTime);
                    } catch (ParseException e) {
                        // On a parse failure the trace is printed and the dialog still closes
                        // without notifying the listener.
                        e.printStackTrace();
                    }
                }
                dismiss();
            }
        });


        startTime = new TimePickerShow(ctx);
        entTime = new TimePickerShow(ctx);


        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Converts 10 dp to pixels, e.g. 20 px at density 2.0; the same params object is reused
        // for both labels.
        lp.topMargin = (int) (10 * ctx.getResources().getDisplayMetrics().density);
        lp.bottomMargin = lp.topMargin;
        lp.leftMargin = lp.topMargin;

        TextView tvStart = new TextView(ctx);
        tvStart.setTextColor(Color.BLACK);
        tvStart.setText("开始时间");
        TextView tvEnd = new TextView(ctx);
        tvEnd.setTextColor(Color.BLACK);
        tvEnd.setText("结束时间");

        tvStart.setLayoutParams(lp);
        tvEnd.setLayoutParams(lp);

        timeLayout.addView(tvStart);
        // Children are added in the order start label, start picker, end label, end picker;
        // StringUtils.isEmpty treats null and "" alike.
        timeLayout.addView(StringUtils.isEmpty(begintime) ? startTime.timePickerView() : startTime
                .timePickerView(begintime));
        timeLayout.addView(tvEnd);
        // With no end time given, the end picker comes from the int overload with 1 rather than
        // the no-argument one used for the start.
        timeLayout.addView(StringUtils.isEmpty(endtime) ? entTime.timePickerView(1) : entTime
                .timePickerView(endtime));

    }

    public void setOnSelectTimeRangeListener(OnSelectTimeRangeListener onSelectTimeRangeListener) {
        this.onSelectTimeRangeListener = onSelectTimeRangeListener;
    }

    /**
     * Receives both the formatted strings and their parsed dates; it is called only when the end
     * is not before the start.
     */
    public interface OnSelectTimeRangeListener {
        public void onSelectTimeRange(String startTimeStr, String endTimeStr, Date startTime,
                Date endTime);

    }
}
