// Stand-in for the support library's RecyclerView: a ScrollView holding rows of the adapter's item views,
// as many per row as the GridLayoutManager's span count (1 without one). Each item sits in a cell padded by
// the decorations' getItemOffsets. Every notify call rebinds all items at once (holders are reused).
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {

    public static final int NO_POSITION = -1;

    private final LinearLayout rows;
    private final List<ViewHolder> holders = new ArrayList<ViewHolder>();
    private final List<ItemDecoration> decorations = new ArrayList<ItemDecoration>();
    private final State state = new State();
    private LayoutManager layoutManager;
    private Adapter<?> adapter;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        rebuild();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        rebuild();
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.owner = null;
        }
        this.adapter = adapter;
        holders.clear();
        if (adapter != null) {
            adapter.owner = this;
        }
        rebuild();
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    /** Position of the item whose view is {@code view}, or NO_POSITION. */
    public int getChildAdapterPosition(View view) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == view) {
                return holder.position;
            }
        }
        return NO_POSITION;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void rebuild() {
        rows.removeAllViews();
        for (ViewHolder holder : holders) {
            holder.position = NO_POSITION;
            if (holder.itemView.getParent() != null) {
                ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
            }
        }
        if (adapter == null || layoutManager == null) {
            return;
        }
        int span = layoutManager instanceof GridLayoutManager ? Math.max(1, ((GridLayoutManager) layoutManager).getSpanCount()) : 1;
        int count = adapter.getItemCount();
        LinearLayout row = null;
        for (int position = 0; position < count; position++) {
            if (position % span == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(span);
                rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ViewHolder holder;
            if (position < holders.size()) {
                holder = holders.get(position);
            } else {
                holder = adapter.onCreateViewHolder(this, 0);
                holders.add(holder);
            }
            holder.position = position;
            ((Adapter) adapter).onBindViewHolder(holder, position);

            FrameLayout cell = new FrameLayout(getContext());
            ViewGroup.LayoutParams itemLp = holder.itemView.getLayoutParams();
            FrameLayout.LayoutParams cellItemLp;
            if (itemLp instanceof FrameLayout.LayoutParams) {
                cellItemLp = (FrameLayout.LayoutParams) itemLp;
            } else if (itemLp instanceof ViewGroup.MarginLayoutParams) {
                cellItemLp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) itemLp);
            } else if (itemLp != null) {
                cellItemLp = new FrameLayout.LayoutParams(itemLp);
            } else {
                cellItemLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            cell.addView(holder.itemView, cellItemLp);
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            Rect offsets = new Rect();
            Rect total = new Rect();
            for (ItemDecoration decoration : decorations) {
                offsets.setEmpty();
                decoration.getItemOffsets(offsets, holder.itemView, this, state);
                total.left += offsets.left;
                total.top += offsets.top;
                total.right += offsets.right;
                total.bottom += offsets.bottom;
            }
            cell.setPadding(total.left, total.top, total.right, total.bottom);
        }
        while (holders.size() > count) {
            holders.remove(holders.size() - 1);
        }
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        RecyclerView owner;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            refresh();
        }

        public final void notifyItemRemoved(int position) {
            refresh();
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            refresh();
        }

        private void refresh() {
            if (owner != null) {
                owner.rebuild();
            }
        }
    }

    public static abstract class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public static abstract class LayoutManager {
    }

    public static abstract class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }
    }

    public static class State {
    }
}
