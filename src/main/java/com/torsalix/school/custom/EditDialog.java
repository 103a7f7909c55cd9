/*
 * A modal dialog with a message, a text field and OK and Cancel buttons. OK passes the field's
 * current text to the caller's callback and then closes the dialog; Cancel closes it without a
 * callback. Its layout, sizing and dismissal rules match ConfirmDialog, but it uses the
 * dialog_edit layout.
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
import android.widget.EditText;
import android.widget.TextView;

import com.torsalix.school.R;

public class EditDialog extends Dialog {
    Context ctx;
    View rootView;
    TextView titleView, descView, lineView;
    EditText editView;
    Button okBtn, cancelBtn;
    OnClickListener okListener;

    public EditDialog(Context context, OnClickListener onOkListener, String content) {
        super(context, android.R.style.Theme_Dialog);
        ctx = context;
        okListener = onOkListener;
        // descView only exists after initView, so the message text is set afterwards.
        initView();
        descView.setText(content);
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    void initView() {
        rootView = LayoutInflater.from(ctx).inflate(R.layout.dialog_edit, null);
        rootView.measure(0, 0);
        this.setContentView(rootView);
        Window window = this.getWindow();
        // With a 720 px wide screen this gives a 600 by 400 window.
        int w = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 5 / 6;
        window.setLayout(w, w * 2 / 3);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new BitmapDrawable());
        this.setCanceledOnTouchOutside(false);
        descView = (TextView) rootView.findViewById(R.id.de_contentView);
        okBtn = (Button) rootView.findViewById(R.id.de_okBtn);
        cancelBtn = (Button) rootView.findViewById(R.id.de_cancelBtn);
        editView = (EditText) rootView.findViewById(R.id.de_editView);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    // The text is passed as typed, without trimming, and can be an empty string.
                    okListener.onClick(editView.getText().toString());
                }
                dismiss();
            }
        });
    }

    public interface OnClickListener {
        void onClick(String text);
    }
}
