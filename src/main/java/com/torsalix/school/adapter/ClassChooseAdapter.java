/*
 * List adapter for choosing a class, using the class_item row layout. Each row shows one ClassInfo
 * as its grade name followed directly by its class name.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.shrek.base.annotation.Controller;
import cn.shrek.base.ui.ZWBaseAdapter;
import cn.shrek.base.ui.ZWHolderBo;

import com.torsalix.school.R;
import com.torsalix.school.entity.ClassInfo;

import java.util.Collection;

@Controller(idFormat = "ci_?", layoutId = R.layout.class_item)
public class ClassChooseAdapter extends ZWBaseAdapter<ClassInfo, ClassChooseAdapter.ClassHolder> {


    public ClassChooseAdapter(Context ctx, Collection outDataSource) {
        super(ctx, ClassHolder.class, outDataSource);
    }

    @Override
    public void optView(ClassHolder holder, ClassInfo info, int position) {
        // Grade and class name are joined with no separator between them.
        holder.nameView.setText(info.getGradename() + info.getClassname());
    }

    class ClassHolder extends ZWHolderBo {
        TextView nameView;
    }
}
