package com.torsalix.school;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torsalix.school.ui.LoginActivity;
import com.torsalix.school.ui.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.display.DisplayServer;

/**
 * Base of the job tests: one stand-in display server for the test JVM on the port that
 * SchoolTestRunner points the app at, its kept content back to the seed before each test.
 */
@RunWith(SchoolTestRunner.class)
public abstract class AppTest {
    public static final String WANG_MD5 = "e10adc3949ba59abbe56e057f20f883e";
    /**
     * Started once, when the first test class loads; a start failure makes the class fail to load.
     * The port comes from the school.port system property.
     */
    static final DisplayServer SERVER = new DisplayServer();

    static {
        try {
            SERVER.start(Integer.getInteger("school.port"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected Application app;

    @Before
    public void resetServer() {
        // Only the data is reset, to a fresh seed; the server keeps running on the same port.
        SERVER.data = new DisplayServer().data;
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, with short sleeps for the background requests, until the condition holds.
     * The condition is read under the server's lock, so it may read the server's data while requests run.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Fails with "timed out" after 15 s. Each round runs pending main-thread work, checks,
        // then sleeps 10 ms so background requests can finish.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (SERVER) {
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the activity that `from` starts next and brings it up. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // The started intent is taken, so a second call waits for the next start. The target is
        // built with that same intent, extras included.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types the values into the EditTexts of ids, then clicks the view of the id after them. */
    static void fill(Activity a, int[] ids, String... values) {
        // ids needs one entry more than values; that last id is the one clicked.
        for (int i = 0; i < values.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(values[i]);
        }
        a.findViewById(ids[values.length]).performClick();
    }

    static void type(LoginActivity login, String username, String password) {
        fill(login, new int[]{R.id.al_usernameEdit, R.id.al_passwordEdit, R.id.al_loginBtn}, username, password);
    }

    /** Opens the login screen and sends the name and password, not waiting for the answer. */
    static LoginActivity tryLogin(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, username, password);
        return login;
    }

    /** Logs in through the login screen and brings up the class board. */
    public static MainActivity login(String username, String password) {
        // Returns only after the login screen has started the board.
        return next(tryLogin(username, password), MainActivity.class);
    }

    /** Writes a blank PNG picture of the size under DCIM on external storage, where the picker looks. */
    static File picture(String name, int width, int height) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** What the stand-in server logs, a line a request, while the steps run. */
    static String serverLog(Runnable steps) {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush, so each server line reaches the buffer at once. The old stream comes back
        // even if a step throws.
        System.setOut(new PrintStream(log, true));
        try {
            steps.run();
        } finally {
            System.setOut(out);
        }
        return log.toString();
    }

    /** Texts of the visible TextViews (buttons included) under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view hides its whole subtree. Empty texts are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
