// Stand-in for the multi-image-selector library's picker screen, built in code: lists the jpg/jpeg/png files
// under external storage's DCIM and Pictures folders (newest first), lets the user tick up to
// "max_select_count" of them (one in single mode) and the done button returns RESULT_OK with the absolute
// paths in the ArrayList<String> extra "select_result". No camera.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private final List<File> images = new ArrayList<File>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private int maxCount;
    private boolean single;
    private Button doneBtn;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = Math.max(1, getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9));
        single = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_SINGLE;
        if (single) {
            maxCount = 1;
        }
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }

        File root = Environment.getExternalStorageDirectory();
        collect(new File(root, "DCIM"));
        collect(new File(root, "Pictures"));
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long diff = b.lastModified() - a.lastModified();
                return diff != 0 ? (diff > 0 ? 1 : -1) : a.getPath().compareTo(b.getPath());
            }
        });

        final float density = getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * density);
        bar.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        doneBtn = new Button(this);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<String>(selected));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        bar.addView(doneBtn);
        content.addView(bar);

        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("没有图片");
        empty.setGravity(Gravity.CENTER);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(MultiImageSelectorActivity.this);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    int p = (int) (4 * density);
                    row.setPadding(p, p, p, p);
                    CheckBox check = new CheckBox(MultiImageSelectorActivity.this);
                    check.setClickable(false);
                    check.setFocusable(false);
                    row.addView(check);
                    ImageView thumb = new ImageView(MultiImageSelectorActivity.this);
                    thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    int size = (int) (64 * density);
                    row.addView(thumb, new LinearLayout.LayoutParams(size, size));
                    TextView name = new TextView(MultiImageSelectorActivity.this);
                    name.setPadding(p * 2, 0, 0, 0);
                    row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                }
                File file = images.get(position);
                ((CheckBox) row.getChildAt(0)).setChecked(selected.contains(file.getAbsolutePath()));
                ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), (ImageView) row.getChildAt(1));
                ((TextView) row.getChildAt(2)).setText(file.getName());
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(images.get(position).getAbsolutePath());
            }
        });
        FrameLayout listArea = new FrameLayout(this);
        listArea.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listArea.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setEmptyView(empty);
        content.addView(listArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(content);
        updateDoneBtn();
    }

    private void toggle(String path) {
        if (selected.remove(path)) {
            // unticked
        } else if (single) {
            selected.clear();
            selected.add(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateDoneBtn();
    }

    private void updateDoneBtn() {
        doneBtn.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file);
            } else {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    images.add(file);
                }
            }
        }
    }
}
