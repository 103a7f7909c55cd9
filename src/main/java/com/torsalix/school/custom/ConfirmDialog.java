/*
 * A modal confirm dialog with a message and OK and Cancel buttons. OK runs the caller's callback
 * and then closes the dialog; Cancel only closes it.
 */
package com.torsalix.school.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torsalix.school.R;

public class ConfirmDialog extends Dialog {
    Context ctx;
    View rootView;
    TextView titleView, descView, lineView;
    Button okBtn, cancelBtn;
    OnClickListener okListener;

    public ConfirmDialog(Context context, OnClickListener onOkListener, String content) {
        super(context, android.R.style.Theme_Dialog);
        ctx = context;
        okListener = onOkListener;
        // initView must run before the text is set, because descView is assigned inside it.
        initView();
        descView.setText(content);
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    void initView() {
        rootView = LayoutInflater.from(ctx).inflate(R.layout.dialog_confirm, null);
        // Measuring with 0, 0 means an unspecified size, so the content has measured dimensions
        // before it is shown.
        rootView.measure(0, 0);
        this.setContentView(rootView);
        Window window = this.getWindow();
        // The width is five sixths of the screen and the height two thirds of that width. Example:
        // a 1080 px screen gives 900 by 600.
        int w = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 5 / 6;
        window.setLayout(w, w * 2 / 3);
        window.setGravity(Gravity.CENTER);
        // An empty BitmapDrawable replaces the theme's window background.
        window.setBackgroundDrawable(new BitmapDrawable());
        // Touching outside does not dismiss the dialog, so it closes only through its buttons or
        // back.
        this.setCanceledOnTouchOutside(false);
        descView = (TextView) rootView.findViewById(R.id.dc_contentView);
        okBtn = (Button) rootView.findViewById(R.id.dc_okBtn);
        cancelBtn = (Button) rootView.findViewById(R.id.dc_cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it still runs while the dialog is showing.
                if (okListener != null) {
                    okListener.onClick();
                }
                dismiss();
            }
        });
    }

    public interface OnClickListener {
        void onClick();
    }
}
