/*
 * Binds album rows in a list: each row shows the title, picture count, cover image and display
 * time range of one Album, and a calendar icon that opens a TimeRangeDialog. When a range is
 * picked, the Album object itself is updated and passed to OnAlbumChangeListener. Without that
 * listener, picking a range changes nothing. The row text is not redrawn here, so showing the new
 * range is left to whoever handles the change.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.shrek.base.annotation.Controller;
import cn.shrek.base.imageLoader.core.ImageLoader;
import cn.shrek.base.ui.ZWBaseAdapter;
import cn.shrek.base.ui.ZWHolderBo;

import com.torsalix.school.R;
import com.torsalix.school.custom.TimeRangeDialog;
import com.torsalix.school.entity.Album;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The annotation supplies the row layout. optView reads the holder fields directly, so they must
 * already be bound to that layout's views before optView runs.
 */
@Controller(idFormat = "ai_?", layoutId = R.layout.album_item)
public class AlbumAdapter extends ZWBaseAdapter<Album, AlbumAdapter.AlbumHolder> {

    /**
     * May stay null. In that case a time range chosen in the dialog is discarded and the album
     * keeps its old times.
     */
    private OnAlbumChangeListener onAlbumChangeListener;

    public void setOnAlbumChangeListener(OnAlbumChangeListener onAlbumChangeListener) {
        this.onAlbumChangeListener = onAlbumChangeListener;
    }

    public AlbumAdapter(Context ctx, List<Album> data) {
        super(ctx, AlbumHolder.class, data);
    }

    @Override
    public void optView(AlbumHolder tagHolder, final Album source, int position) {
        tagHolder.nameView.setText(source.getTitle());
        tagHolder.countView.setText(source.getCnt() + "张");
        // The cover is cleared when there is no picture URL, so a reused row does not keep the
        // previous album's cover.
        if (StringUtils.isNotEmpty(source.getPic())) {
            ImageLoader.getInstance().displayImage(source.getPic(), tagHolder.albumView);
        } else {
            tagHolder.albumView.setImageDrawable(null);
        }
        // A range is shown only when both begin and end are non-empty. If either is missing, a
        // hint to use the calendar is shown instead.
        if (!StringUtils.isEmpty(source.getBegintime()) && !StringUtils.isEmpty(source.getEndtime())) {
            tagHolder.timeView.setText(source.getBegintime() + "-" + source.getEndtime());
        } else {
            tagHolder.timeView.setText("点击右侧日历，设置显示时间");
        }

        tagHolder.exprieView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is seeded with the album's current times, which may be empty.
                TimeRangeDialog dialog = new TimeRangeDialog(ctx, source.getBegintime(), source.getEndtime());
                dialog.setOnSelectTimeRangeListener(new TimeRangeDialog.OnSelectTimeRangeListener() {
                    @Override
                    public void onSelectTimeRange(String startTime, String endTime, Date stratDate, Date endDate) {
                        // The album is changed only when a listener exists, so the row data and
                        // the listener's view of it stay in step.
                        if (onAlbumChangeListener != null) {
                            source.setBegintime(startTime);
                            source.setEndtime(endTime);
                            onAlbumChangeListener.onAlbumChange(source);
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    class AlbumHolder extends ZWHolderBo {
        ImageView albumView;
        TextView nameView;
        TextView countView;
        TextView timeView;
        ImageView exprieView;
    }

    /**
     * Receives the same Album instance the row displays, with begintime and endtime already
     * replaced by the picked strings.
     */
    public interface OnAlbumChangeListener {
        void onAlbumChange(Album album);
    }
}
