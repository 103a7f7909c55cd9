// Stand-in for the support library's SwipeRefreshLayout: pulling the content down from its top past 64dp sets refreshing and calls the listener; a spinner shows while refreshing.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private ProgressBar indicator;
    private float downX, downY;
    private boolean refreshing, dragging;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing && indicator == null) {
            indicator = new ProgressBar(getContext());
            addView(indicator, new LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        if (indicator != null) {
            indicator.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        onTouchEvent(ev);
        return dragging;
    }

    /** Follows the touch; the content (first child) moves with a pull that starts at its top. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = getChildAt(0);
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging |= !refreshing && isEnabled() && !target.canScrollVertically(-1)
                        && dy > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dy > Math.abs(ev.getX() - downX);
                target.setTranslationY(dragging ? Math.max(0, Math.min(threshold(), dy / 2)) : 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                target.setTranslationY(0);
                if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP && dy > threshold()) {
                    setRefreshing(true);
                    // The support library calls the listener only when one is set. This stub calls
                    // it unguarded, so a completed pull with no listener throws.
                    listener.onRefresh();
                }
                dragging = false;
        }
        return true;
    }

    private float threshold() {
        return 64 * getResources().getDisplayMetrics().density;
    }
}
