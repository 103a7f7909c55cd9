// Stand-in for the multi-image-selector picker: lists DCIM and Pictures images newest first, ticks up to "count", returns the paths in "select_result". No camera.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import cn.shrek.base.imageLoader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class MultiImageSelectorActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String EXTRA_SELECT_COUNT = "count";
    public static final String EXTRA_SELECT_MODE = "mode";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private final ArrayList<File> images = new ArrayList<File>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private int maxCount;
    private boolean single;
    private Button doneBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        single = getIntent().getIntExtra(EXTRA_SELECT_MODE, 0) == MODE_SINGLE;
        maxCount = single ? 1 : getIntent().getIntExtra(EXTRA_SELECT_COUNT, 0);
        // Only DCIM and Pictures on external storage are scanned, by file name, unlike the
        // library's picker, which queries MediaStore for its images.
        File root = Environment.getExternalStorageDirectory();
        collect(new File(root, "DCIM"));
        collect(new File(root, "Pictures"));
        images.sort(new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int c = Long.compare(b.lastModified(), a.lastModified());
                return c != 0 ? c : a.compareTo(b);
            }
        });
        final int size = (int) (64 * getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("选择图片");
        content.addView(title);
        doneBtn = new Button(this);
        doneBtn.setOnClickListener(this);
        content.addView(doneBtn);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<File>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(getContext());
                    ImageView thumb = new ImageView(getContext());
                    thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    row.addView(thumb, size, size);
                    CheckBox check = new CheckBox(getContext());
                    check.setClickable(false);
                    check.setFocusable(false);
                    row.addView(check);
                }
                File file = images.get(position);
                ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), (ImageView) row.getChildAt(0));
                CheckBox check = (CheckBox) row.getChildAt(1);
                check.setText(file.getName());
                check.setChecked(selected.contains(file.getAbsolutePath()));
                return row;
            }
        });
        list.setOnItemClickListener(this);
        TextView empty = new TextView(this);
        empty.setText("没有图片");
        content.addView(images.isEmpty() ? empty : list, new LinearLayout.LayoutParams(-1, 0, 1f));
        setContentView(content);
        updateDoneBtn();
    }

    @Override
    public void onClick(View v) {
        // Done works with nothing selected and returns an empty list, whereas the library's picker
        // disables its done button until an image is chosen.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, selected));
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = images.get(position).getAbsolutePath();
        if (!selected.remove(path)) {
            // In single mode a tap only swaps the selection and done must still be pressed; the
            // library's picker returns the tapped image and finishes at once.
            if (single) {
                selected.clear();
            } else if (selected.size() >= maxCount) {
                Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(path);
        }
        ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
        updateDoneBtn();
    }

    private void updateDoneBtn() {
        doneBtn.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                collect(files[i]);
            } else if (files[i].getName().toLowerCase().matches(".*\\.(jpe?g|png)")) {
                images.add(files[i]);
            }
        }
    }
}
