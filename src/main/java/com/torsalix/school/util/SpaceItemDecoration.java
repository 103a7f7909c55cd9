package com.torsalix.school.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal gaps of spacing px between the columns and rows of a grid with spanCount columns; no gap
 * on the outer edges.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;

    public SpaceItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has no adapter position (-1) and gets no offsets.
        if (position < 0) {
            return;
        }
        // Example, 3 columns and 10 px: left/right are 0/7, 3/4 and 6/0. Each column gives up 7
        // px, and each inner gap is 7+3 = 4+6 = 10.
        int column = position % spanCount;
        // Each item gives up the same total width, so all columns stay equally wide.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // The first row has no top gap; every later row is spacing below the one above.
        if (position >= spanCount) {
            outRect.top = spacing;
        }
    }
}
