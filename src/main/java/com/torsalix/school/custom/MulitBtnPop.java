/*
 * A popup offering Copy and, optionally, Delete for a single piece of content. Copy puts the text
 * from setCopyContent on the system clipboard, shows a toast and closes the popup. Delete runs the
 * handler set through setOnDeleteListener and then closes the popup. Callers set the copy text,
 * the delete handler and the Delete visibility before showing it.
 */
package com.torsalix.school.custom;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.shrek.base.annotation.AutoInject;
import cn.shrek.base.ui.ZWCustomView;
import cn.shrek.base.ui.inject.Injector;

import com.torsalix.school.MyApplication;
import com.torsalix.school.R;
import com.torsalix.school.util.CommonUtil;

public class MulitBtnPop extends PopupWindow implements ZWCustomView {
    View rootView;
    /**
     * The field is filled by Injector from the popup's view, with its id built from the mp_ prefix
     * and the field name.
     */
    @AutoInject(idFormat = "mp_?")
    Button copyBtn;

    @AutoInject(idFormat = "mp_?")
    Button deleteBtn;

    @AutoInject
    MyApplication app;

    String copyContent;

    ClipboardManager clipboardManager;

    public MulitBtnPop(final Context context) {
        this.rootView = LayoutInflater.from(context).inflate(R.layout.mulit_pop, null);
        this.rootView.measure(0, 0);
        // The injection must come before the copyBtn listener below, because copyBtn is only
        // assigned by this call.
        Injector.instance().injectValue(context, this);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setContentView(rootView);
        this.setAnimationStyle(R.style.MulitDialog);
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content is read when the button is tapped, so it is whatever the latest
                // setCopyContent gave, and it is null if that was never called.
                ClipData cd = ClipData.newPlainText("text", copyContent);
                clipboardManager.setPrimaryClip(cd);
                CommonUtil.showToast(context, "已复制到剪贴板");
                dismiss();
            }
        });
    }

    public void setDeleteBtnVisiable(boolean visiable) {
        // GONE takes Delete out of the layout, so the popup shrinks to the Copy button.
        this.deleteBtn.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    public void setCopyContent(String copyContent) {
        this.copyContent = copyContent;
    }

    /**
     * The caller's handler runs before the popup is closed.
     */
    public void setOnDeleteListener(final View.OnClickListener clickListener) {
        this.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
                MulitBtnPop.this.dismiss();
            }
        });
    }

    @Override
    public View getRootView() {
        return rootView;
    }
}
