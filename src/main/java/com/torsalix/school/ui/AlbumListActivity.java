/*
 * Lists the user's albums in a swipe list and keeps it in step with the server through
 * RequestMain. Each onResume calls requestData; the first response creates the AlbumAdapter and
 * later responses replace its data. The title-bar add button opens a text dialog and creates an
 * album from the entered name, swiping a row reveals a delete action, and tapping a row opens
 * ImageListActivity for that album. Edits reported by the adapter through onAlbumChange are saved
 * back with addOrUpdateAlbum.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import cn.shrek.base.annotation.AutoInject;
import cn.shrek.base.annotation.Controller;
import cn.shrek.base.util.rest.ZWResult;

import com.torsalix.school.MyApplication;
import com.torsalix.school.R;
import com.torsalix.school.adapter.AlbumAdapter;
import com.torsalix.school.custom.EditDialog;
import com.torsalix.school.custom.swipelistview.SwipeMenu;
import com.torsalix.school.custom.swipelistview.SwipeMenuCreator;
import com.torsalix.school.custom.swipelistview.SwipeMenuItem;
import com.torsalix.school.custom.swipelistview.SwipeMenuListView;
import com.torsalix.school.entity.Album;
import com.torsalix.school.request.BaseObjResult;
import com.torsalix.school.request.RequestMain;
import com.torsalix.school.request.TaskHandler;
import com.torsalix.school.ui.fragment.TitleFragment;
import com.torsalix.school.util.CommonUtil;

import java.util.List;

@Controller(layoutId = R.layout.albumlist, idFormat = "al_?")
public class AlbumListActivity extends BaseActivity implements AlbumAdapter.OnAlbumChangeListener {

    @AutoInject
    MyApplication app;
    @AutoInject
    TitleFragment titleFragment;
    @AutoInject
    SwipeMenuListView listView;
    @AutoInject
    RequestMain rest;

    /**
     * Stays null until the first list response arrives; the row-click and delete handlers call
     * getItem on it, so they rely on the list having loaded.
     */
    AlbumAdapter albumAdapter;

    @Override
    protected void initialize() {
        this.setBar(0, this);
        titleFragment.addNewBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditDialog dialog = new EditDialog(AlbumListActivity.this, new EditDialog.OnClickListener() {
                    @Override
                    public void onClick(String content) {
                        Album album = new Album();
                        album.setTitle(content);
                        // Begin and end receive the same "yyyy-MM-dd HH:mm" value, so a new album
                        // starts with a zero-length time range.
                        album.setBegintime(CommonUtil.getNowTime("yyyy-MM-dd HH:mm"));
                        album.setEndtime(CommonUtil.getNowTime("yyyy-MM-dd HH:mm"));
                        rest.addOrUpdateAlbum(AlbumListActivity.this, album, new TaskHandler<BaseObjResult<String>>() {
                            @Override
                            public void postResult(ZWResult<BaseObjResult<String>> result) {
                                // Only a successful save triggers a reload so the new album shows
                                // up; otherwise the server's message is shown and the list is left
                                // as it was.
                                if (result.bodyObj.isSuccess()) {
                                    requestData();
                                    CommonUtil.showToast(AlbumListActivity.this, "添加成功");
                                } else {
                                    CommonUtil.showToast(AlbumListActivity.this, result.bodyObj.getMsg());
                                }
                            }
                        });
                    }
                }, "相册名称");
                dialog.show();
            }
        });
    }

    @Override
    protected void addListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AlbumListActivity.this, ImageListActivity.class);
                // ImageListActivity receives the album guid as "pguid", along with the title and
                // both time strings of the tapped row.
                intent.putExtra("pguid", albumAdapter.getItem(position).getGuid());
                intent.putExtra("title", albumAdapter.getItem(position).getTitle());
                intent.putExtra("begintime", albumAdapter.getItem(position).getBegintime());
                intent.putExtra("endtime", albumAdapter.getItem(position).getEndtime());
                startActivity(intent);
            }
        });

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem delItem = new SwipeMenuItem(
                        AlbumListActivity.this);
                // set item width
                int width = (int) (75 * app.density);
                delItem.setWidth(width);
                // set item background
                delItem.setBackground(new ColorDrawable(Color.RED));
                // set a icon
                delItem.setIcon(R.mipmap.del_icon_normal);
                // add to menu
                menu.addMenuItem(delItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The list is reloaded whenever the delete result is posted, whether or
                        // not the body reports success.
                        rest.deleteAlbum(AlbumListActivity.this, albumAdapter.getItem(position).getGuid(), new TaskHandler<BaseObjResult<String>>() {
                            @Override
                            public void postResult(ZWResult<BaseObjResult<String>> result) {
                                requestData();
                            }
                        });
                        break;
                }
                return false;
            }
        });
    }

    void requestData() {
        rest.getAlbumList(this, new TaskHandler<BaseObjResult<List<Album>>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<List<Album>>> result) {
                // The first response builds the adapter and registers this activity as its change
                // listener; later responses only swap the data, so the adapter and listener are
                // set up once.
                if (albumAdapter == null) {
                    albumAdapter = new AlbumAdapter(AlbumListActivity.this, result.bodyObj.getData());
                    listView.setAdapter(albumAdapter);
                    albumAdapter.setOnAlbumChangeListener(AlbumListActivity.this);
                } else {
                    albumAdapter.setData(result.bodyObj.getData());
                }
            }

            // Fetch errors are ignored, so the list keeps whatever it last showed, or stays empty
            // before the first success.
            @Override
            public void postError(ZWResult<BaseObjResult<List<Album>>> result, Exception ex) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initialize does not fetch, so this call performs the first load and also refreshes the
        // list on every return to this screen.
        requestData();
    }

    @Override
    public void onAlbumChange(Album album) {
        // Sends the album object the adapter passed in; on success the list is only redrawn from
        // the adapter's current data rather than fetched again.
        rest.addOrUpdateAlbum(this, album, new TaskHandler<BaseObjResult<String>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<String>> result) {
                if (result.bodyObj.isSuccess()) {
                    albumAdapter.notifyDataSetChanged();
                } else {
                    CommonUtil.showToast(AlbumListActivity.this, "修改失败");
                }
            }
        });
    }
}
