/*
 * A popup that lays out message-type radio buttons in a two-column GridLayout. Tapping one reports
 * its tag and label through OnRadioBtnClickListener. The buttons are not in a RadioGroup, so
 * checking one does not clear another, and callers reset them with setUnChecked. The constructor
 * builds the view first, then measures it and configures the popup around it.
 */
package com.torsalix.school.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import cn.shrek.base.ui.ZWCustomView;
import cn.shrek.base.ui.inject.Injector;

import com.torsalix.school.R;
import com.torsalix.school.ui.HomeNoticeActivity;

public class MessageTypeListPop extends PopupWindow implements ZWCustomView {
    Context context;
    OnRadioBtnClickListener onRadioBtnClickListener;
    GridLayout rootView;

    public MessageTypeListPop(final Context context) {
        this.context = context;
        createView();
        // Measuring with an unspecified size gives the grid a measured size before the popup is
        // shown, for example when working out where to place it.
        rootView.measure(0, 0);
        Injector.instance().injectValue(context, this);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key and touch input ahead of the window beneath it.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setContentView(rootView);
        this.setAnimationStyle(R.style.MulitDialog);


    }

    @Override
    public View getRootView() {
        return rootView;
    }


    void createView() {
        rootView = new GridLayout(this.context);
        ViewGroup.LayoutParams rootLp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The grid has two columns, so cells go left to right and then wrap to the next row.
        rootView.setColumnCount(2);
        rootView.setLayoutParams(rootLp);
        // The loop runs once, so the grid holds a single "welcome" button.
        for (int i = 0; i < 1; i++) {
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            // Only cells at odd i, which fall in the second column, get a 20 dp left gap. At
            // density 2 that is 40 px.
            if ((i + 1) % 2 == 0) {
                lp.leftMargin = (int) (20 * context.getResources().getDisplayMetrics().density);
            }
            final RadioButton welcomeRadio = new RadioButton(this.context);
            // This is 10 dp of padding in pixels, for example 30 px at density 3.
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            // The tag holds the message type that the click callback reports. The cast to int at
            // click time relies on it being a boxed int.
            welcomeRadio.setTag(HomeNoticeActivity.TYPE_WELCOME);
            welcomeRadio.setPadding(padding, padding, padding, padding);
            welcomeRadio.setText("欢迎词");
            welcomeRadio.setTextColor(Color.parseColor("#8effffff"));
            welcomeRadio.setBackgroundColor(Color.TRANSPARENT);
            welcomeRadio.setButtonDrawable(R.drawable.btn_homenotice);
            welcomeRadio.setLayoutParams(lp);
            welcomeRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRadioBtnClickListener != null) {
                        onRadioBtnClickListener.onRadioBtnClick((int) welcomeRadio.getTag(), welcomeRadio.getText().toString());
                    }
                }
            });
            rootView.addView(welcomeRadio);
        }

    }

    /**
     * Every child is cast to RadioButton, which holds because createView adds only RadioButtons.
     */
    public void setUnChecked() {
        for (int i = 0; i < rootView.getChildCount(); i++) {
            RadioButton rb = (RadioButton) rootView.getChildAt(i);
            System.out.println(rb.getText().toString());
            rb.setChecked(false);
        }
    }

    public void setOnRadioBtnClickListener(OnRadioBtnClickListener onRadioBtnClickListener) {
        this.onRadioBtnClickListener = onRadioBtnClickListener;
    }

    public interface OnRadioBtnClickListener {
        void onRadioBtnClick(int tag, String text);
    }
}
