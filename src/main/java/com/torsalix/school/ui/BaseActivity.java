package com.torsalix.school.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.shrek.base.annotation.Controller;
import cn.shrek.base.ui.inject.Injector;

/**
 * Base of every screen: the subclass's @Controller names the layout; after it is set the
 * annotated fields are injected, then initialize() and addListener() run in that order.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Controller controller = getClass().getAnnotation(Controller.class);
        // With no @Controller, or a layoutId of 0, no content view is set here.
        if (controller != null && controller.layoutId() != 0) {
            setContentView(controller.layoutId());
        }
        // Runs after the layout and before initialize, so initialize can use the injected fields.
        Injector.instance().injectValue(this, this);
        initialize();
        addListener();
    }

    protected abstract void initialize();

    protected abstract void addListener();

    /**
     * Colours the status bar of the given activity; 0 (also Color.TRANSPARENT) keeps the theme's
     * colour.
     */
    public void setBar(int color, Activity activity) {
        // setStatusBarColor exists only from Lollipop (API 21); older versions keep the theme's
        // bar.
        if (color == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status bar would ignore the colour. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // required for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
