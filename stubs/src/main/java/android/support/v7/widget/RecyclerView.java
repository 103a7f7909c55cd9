// Stand-in for the support library's RecyclerView: a ScrollView of rows of span-count cells padded by the decorations' offsets; every notify rebinds all items.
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
    private final LinearLayout rows;
    private final List<ViewHolder> holders = new ArrayList<ViewHolder>();
    private final List<ItemDecoration> decorations = new ArrayList<ItemDecoration>();
    private LayoutManager layoutManager;
    private Adapter adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        rebuild();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        rebuild();
    }

    /**
     * Ignored here. The support library uses it to avoid relayout when item changes cannot change
     * the view's size.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        holders.clear();
        adapter.owner = this;
        rebuild();
    }

    public int getChildAdapterPosition(View view) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == view) {
                return holder.position;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        rows.removeAllViews();
        for (ViewHolder holder : holders) {
            holder.position = -1;
            if (holder.itemView.getParent() != null) {
                ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
            }
        }
        if (adapter == null || layoutManager == null) {
            return;
        }
        int span = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        int count = adapter.getItemCount();
        LinearLayout row = null;
        for (int position = 0; position < count; position++) {
            if (position % span == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(span);
                rows.addView(row);
            }
            if (position == holders.size()) {
                // The view type is always 0 in this stub. The support library asks the adapter's
                // getItemViewType for each position.
                holders.add(adapter.onCreateViewHolder(this, 0));
            }
            ViewHolder holder = holders.get(position);
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            FrameLayout cell = new FrameLayout(getContext());
            cell.addView(holder.itemView);
            row.addView(cell, new LinearLayout.LayoutParams(0, -2, 1f));
            for (ItemDecoration decoration : decorations) {
                Rect o = new Rect();
                decoration.getItemOffsets(o, holder.itemView, this, new State());
                cell.setPadding(cell.getPaddingLeft() + o.left, cell.getPaddingTop() + o.top, cell.getPaddingRight() + o.right, cell.getPaddingBottom() + o.bottom);
            }
        }
        holders.subList(count, holders.size()).clear();
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        RecyclerView owner;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (owner != null) {
                owner.rebuild();
            }
        }

        /**
         * Rebinds every item at once, without the removal animation the support library runs.
         */
        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }
    }

    public static abstract class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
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
