/*
 * RecyclerView adapter for a grid of images. Each cell shows a thumbnail, opens a full-screen
 * pager on tap and reveals a delete icon on long press. It keeps a reference to the caller's list
 * rather than a copy, so removeItem and setData change that list in place. Tapping the revealed
 * delete icon hands the item and its position to OnItemLongClickListener; the adapter does not
 * remove anything itself, and the handler can call removeItem.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.shrek.base.imageLoader.core.ImageLoader;

import com.torsalix.school.R;
import com.torsalix.school.custom.photoview.image.ImagePagerActivity;
import com.torsalix.school.entity.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ImageRVAdapter extends RecyclerView.Adapter<ImageRVAdapter.ImageHolder> {
    List<ImageInfo> dataSource;
    OnItemLongClickListener onItemLongClickListener;

    public ImageRVAdapter(List<ImageInfo> dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * notifyItemRangeChanged rebinds every row from the removed index onward. Their click handlers
     * capture the bound position, so they get the shifted indices. Example: removing index 1 of 5
     * leaves 4 items, and rows 1 through 3 are rebound.
     */
    public void removeItem(int position) {
        dataSource.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, dataSource.size());
    }

    public void setData(List<ImageInfo> data) {
        dataSource.clear();
        dataSource.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Builds the full-size URLs in list order, so an adapter position is also the index into the
     * array.
     */
    private String[] getUrls() {
        List<String> urlList = new ArrayList<>();
        for (ImageInfo imageInfo : dataSource) {
            urlList.add(imageInfo.getPic());
        }
        return urlList.toArray(new String[0]);
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, final int position) {
        // Holders are reused, so a delete icon revealed on an earlier item is hidden again on
        // every bind.
        holder.delBtn.setVisibility(View.GONE);
        final ImageInfo info = dataSource.get(position);
        // The small picture is preferred for the grid; the full picture is used only when the
        // small one is empty.
        ImageLoader.getInstance().displayImage(StringUtils.isNotEmpty(info.getPicsmall()) ? info.getPicsmall() : info.getPic(), holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL array is built at tap time, so it reflects the list as it is then.
                imageBrower(holder.imageView.getContext(), position, getUrls());
            }
        });
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!holder.delBtn.isShown()) {
                    holder.delBtn.setVisibility(View.VISIBLE);
                }
                // Returning true consumes the long press, so a plain tap does not also open the
                // pager.
                return true;
            }
        });
        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemLongClickListener != null) {
                    // Reached by tapping the revealed delete icon, not by the long press itself.
                    onItemLongClickListener.onItemLongClick(info, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * 查看大图
     *
     * @param ctx
     * @param position
     * @param urls
     */
    private void imageBrower(Context ctx, int position, String[] urls) {
        // Starts ImagePagerActivity with every image URL under "image_urls" and the tapped index
        // under "image_index".
        Intent intent = new Intent(ctx, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        ctx.startActivity(intent);
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView, delBtn;

        /**
         * Views are looked up once per holder; binds then reuse them.
         */
        public ImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            delBtn = (ImageView) itemView.findViewById(R.id.image_delBtn);
        }
    }

    /**
     * Generic but used raw here; the adapter passes the ImageInfo of the cell as backObject.
     */
    public interface OnItemLongClickListener<T> {
        void onItemLongClick(T backObject, int position);
    }
}
