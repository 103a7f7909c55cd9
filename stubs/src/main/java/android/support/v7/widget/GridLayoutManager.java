// Stand-in for the support library's GridLayoutManager: only carries the span count that the stand-in
// RecyclerView uses as its number of columns.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        // No spanCount < 1 check, unlike the library.
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }
}
