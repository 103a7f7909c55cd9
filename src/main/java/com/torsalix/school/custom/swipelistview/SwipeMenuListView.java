/*
 * Wraps each row of a ListView in a Row that holds the adapter's view at full list width with the
 * swipe menu laid out just past its right edge; scrolling the Row left by the menu width reveals
 * the menu. setAdapter routes every getView through a wrapping adapter that reuses Rows and closes
 * them on reuse. dispatchTouchEvent tracks one gesture at a time in mState: a mostly horizontal
 * drag beyond the touch slop drags the touched row, and on release it snaps open or shut. At most
 * one row, mOpenRow, is open; a new touch anywhere outside its visible menu closes it and swallows
 * the rest of that gesture.
 */
package com.torsalix.school.custom.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows, swiped to the left, show the {@link SwipeMenuCreator}'s menu at their right.
 * Tapping a menu item calls the {@link OnMenuItemClickListener} and closes the row; other taps reach
 * the OnItemClickListener. A {@link BaseSwipListAdapter} decides per position whether a row swipes.
 */
public class SwipeMenuListView extends ListView {
    /**
     * NONE: no decision yet; SWIPE: a row is being dragged; IGNORE: the gesture only closed an
     * open menu and is swallowed until the next down.
     */
    private static final int NONE = 0, SWIPE = 1, IGNORE = 2;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mListener;
    /**
     * The caller's adapter, which builds the content of each row.
     */
    private ListAdapter mAdapter;
    /**
     * Smallest horizontal movement in pixels that counts as a swipe.
     */
    private final int mSlop;
    /**
     * mStartScroll is the touched row's scroll offset when the drag began, so a drag on an open
     * row starts from its open position.
     */
    private int mState, mStartScroll;
    private float mDownX, mDownY;
    /**
     * mTouchRow is the Row under the down event, or null if that row may not swipe; mOpenRow is
     * the one Row currently scrolled open.
     */
    private Row mTouchRow, mOpenRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new data set invalidates any open row.
        mAdapter = adapter;
        mOpenRow = null;
        // A HeaderViewListAdapter with no headers or footers delegates everything to the caller's
        // adapter, while getView is overridden to put the caller's view inside a Row.
        super.setAdapter(adapter == null ? null : new HeaderViewListAdapter(null, null, adapter) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Row row = convertView instanceof Row ? (Row) convertView : new Row();
                // A recycled Row may still be open from another position, so it is closed before
                // reuse; scroll also clears mOpenRow if this Row held it.
                scroll(row, false);
                // The Row's current content goes back as convertView, so the caller's adapter can
                // recycle its own view.
                View content = mAdapter.getView(position, row.content, parent);
                // Only a different view is swapped in, at index 0 so the menu stays the second
                // child.
                if (content != row.content) {
                    row.removeView(row.content);
                    row.addView(row.content = content, 0);
                }
                return row;
            }
        });
    }

    /**
     * Opening scrolls by the full menu width and records the row; closing scrolls to 0 and forgets
     * the row only if it was the recorded one.
     */
    private void scroll(Row row, boolean open) {
        row.scrollTo(open ? row.menuWidth : 0, 0);
        mOpenRow = open ? row : mOpenRow == row ? null : mOpenRow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dx and dy are measured from the down point of the current gesture.
        float x = ev.getX(), dx = x - mDownX, dy = ev.getY() - mDownY;
        // state keeps the value from before this event; the return line needs it to swallow the
        // event that ends a swipe or an ignored gesture.
        int state = mState;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = ev.getY();
                mState = state = NONE;
                int position = pointToPosition((int) x, (int) mDownY);
                View child = getChildAt(position - getFirstVisiblePosition());
                // The touched view counts only if it is a Row and, when the adapter is a
                // BaseSwipListAdapter, that adapter allows swiping at this position.
                mTouchRow = child instanceof Row && (!(mAdapter instanceof BaseSwipListAdapter)
                        || ((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(position)) ? (Row) child : null;
                // The open menu's left edge is getRight() minus the scroll offset: a 1080 px row
                // with a 300 px open menu has it at 780, so a down at 500 closes the row while one
                // at 900 reaches a menu button.
                if (mOpenRow != null && (mOpenRow != mTouchRow || x < child.getRight() - child.getScrollX())) {
                    // a touch off the open menu only closes it
                    scroll(mOpenRow, false);
                    // Later events of this gesture are consumed without reaching the list.
                    mState = IGNORE;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A swipe starts only from NONE, on a row that may swipe, and when the horizontal
                // move beats both the slop and the vertical move.
                if (state == NONE && mTouchRow != null && Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(dy)) {
                    mState = SWIPE;
                    mStartScroll = mTouchRow.getScrollX();
                    // the list and the row's views forget the touch (no click, no long press)
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // The list receives a cancelled copy of the event so its pending click or long
                    // press on the row is dropped.
                    super.dispatchTouchEvent(cancel);
                }
                if (mState == SWIPE) {
                    // Dragging left makes dx negative and the scroll grow; the offset is clamped
                    // to 0..menuWidth, e.g. start 0, dx -120, menu 300 gives 120, and dx -500
                    // gives 300.
                    mTouchRow.scrollTo(Math.max(0, Math.min(mTouchRow.menuWidth, mStartScroll - (int) dx)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mState = NONE;
                if (state == SWIPE) {
                    // Snaps on release: with a 300 px menu, 200 px shown opens it and 120 px
                    // closes it.
                    scroll(mTouchRow, mTouchRow.getScrollX() > mTouchRow.menuWidth / 2);
                }
                break;
        }
        // Events during a swipe, the one that ends it, and those of an ignored gesture are
        // consumed; every other event goes to ListView as usual.
        return mState == SWIPE || state == SWIPE || state == IGNORE || super.dispatchTouchEvent(ev);
    }

    /** One list row: the adapter's view as wide as the list, then the menu, shown by scrolling. */
    private class Row extends ViewGroup implements View.OnClickListener {
        /**
         * menuView holds one ImageView per menu item, in the order the creator added them.
         */
        final LinearLayout menuView = new LinearLayout(getContext());
        final SwipeMenu menu = new SwipeMenu();
        View content;
        /**
         * Sum of the item widths; 0 when there is no creator or no items, so such rows cannot
         * scroll at all.
         */
        int menuWidth;

        Row() {
            super(SwipeMenuListView.this.getContext());
            // Each new Row asks the creator for its own SwipeMenu, so the creator is called once
            // per Row, not once per list.
            if (mMenuCreator != null) {
                mMenuCreator.create(menu);
            }
            for (SwipeMenuItem item : menu.getMenuItems()) {
                ImageView itemView = new ImageView(getContext());
                itemView.setBackgroundDrawable(item.getBackground());
                itemView.setImageDrawable(item.getIcon());
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                itemView.setOnClickListener(this);
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            addView(menuView);
        }

        @Override
        public void onClick(View v) {
            // The button's index in menuView is the item's index in the menu; with no listener, or
            // when it returns false, the row closes.
            if (mListener == null || !mListener.onMenuItemClick(getPositionForView(this), menu, menuView.indexOfChild(v))) {
                scroll(this, false);
            }
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int width = MeasureSpec.getSize(widthSpec);
            // The content takes the list's width exactly and whatever height it wants, and that
            // height becomes the row's height.
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
            int height = content.getMeasuredHeight();
            // The menu is sized to its total width and the content's height, so its buttons fill
            // the row vertically.
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            content.layout(0, 0, r - l, b - t);
            // The menu sits just past the right edge and shows only when the Row is scrolled by
            // menuWidth.
            menuView.layout(r - l, 0, r - l + menuWidth, b - t);
        }
    }

    public interface OnMenuItemClickListener {
        /** @return true to keep the row's menu open, false to close it */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
