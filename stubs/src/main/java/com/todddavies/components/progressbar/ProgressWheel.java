// Stand-in for the ProgressWheel library view: a faint ring with a quarter arc that turns between startSpinning() and stopSpinning().
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean spinning;
    private float angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        // Ignores custom attributes in attrs and keeps fixed colors and width, unlike the
        // library's ProgressWheel, which reads bar and rim colors and widths from them.
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        angle = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = paint.getStrokeWidth(), side = Math.min(getWidth(), getHeight()) - 2 * w;
        RectF bounds = new RectF(getWidth() / 2f - side / 2, getHeight() / 2f - side / 2, getWidth() / 2f + side / 2, getHeight() / 2f + side / 2);
        paint.setColor(0x44FFFFFF);
        canvas.drawArc(bounds, 0, 360, false, paint);
        if (spinning) {
            paint.setColor(0xFFFFFFFF);
            canvas.drawArc(bounds, angle - 90, 90, false, paint);
            angle = (angle + 10) % 360;
            postInvalidateDelayed(16);
        }
    }
}
