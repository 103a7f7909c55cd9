/*
 * A centered loading dialog with a spinning ProgressWheel and an optional line of text. Its size
 * is fixed in dp and converted to pixels with the screen density. The wheel spins while the dialog
 * is shown; dismissing the dialog stops it, and show starts it again.
 */
package com.torsalix.school.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torsalix.school.R;
import com.todddavies.components.progressbar.ProgressWheel;

public class MyDialog extends Dialog {
    private TextView textView;
    /**
     * Dialog width and height in dp, converted to pixels in the constructor.
     */
    private int width = 160;
    private int height = 140;
    ProgressWheel progress;

    public MyDialog(Context context, String string) {
        super(context, android.R.style.Theme_Dialog);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.mydialog_layout, null);
        progress = (ProgressWheel) layout.findViewById(R.id.ml_progressWheel);
        progress.startSpinning();
        textView = (TextView) layout.findViewById(R.id.dialog_text);

        textView.setText(string);
        // Only an exact empty string hides the text; a null string leaves it visible.
        if ("".equals(string)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
        // Stopping the wheel on dismiss stops it animating while the dialog is hidden.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                progress.stopSpinning();
            }
        });
        this.setContentView(layout);
        this.setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        float density = getDensity(context);
        // At density 2 the window is 320 by 280 px.
        wl.width = (int) (width * density);
        wl.height = (int) (height * density);
        wl.gravity = Gravity.CENTER;
        ViewGroup.LayoutParams lp = progress.getLayoutParams();
        // The wheel is a square one quarter of the window width, for example 80 px for a 320 px
        // window.
        lp.width = wl.width / 4;
        lp.height = lp.width;
        progress.setLayoutParams(lp);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAttributes(wl);
    }

    @Override
    public void show() {
        super.show();
        // Restarting here makes the wheel spin again when the same dialog is shown after a
        // dismiss.
        progress.startSpinning();
    }

    private float getDensity(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.density;
    }

    /**
     * Only the text changes here. Whether the text view is visible was decided in the constructor
     * and stays as it was.
     */
    public void setContent(String string) {
        textView.setText(string);
    }


}
