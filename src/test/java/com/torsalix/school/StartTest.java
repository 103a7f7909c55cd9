/*
 * Checks where the splash screen leads: with no saved login it opens the login screen. With a
 * username and MD5 password in the "school" preferences it opens the class board. The board shows
 * the teacher's name at once and both classes once they load.
 */
package com.torsalix.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.torsalix.school.ui.LoginActivity;
import com.torsalix.school.ui.MainActivity;
import com.torsalix.school.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void withoutSavedLoginTheLoginScreenOpens() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next(splash, LoginActivity.class);
    }

    @Test
    public void savedLoginOpensTheClassBoard() {
        // commit() writes synchronously, so the login is stored before the splash activity starts.
        app.getSharedPreferences("school", Context.MODE_PRIVATE).edit()
                .putString("username", "wang").putString("password", WANG_MD5).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        // The name is checked at once, while the class rows arrive later and are waited for.
        assertEquals("王芳", ((TextView) main.findViewById(R.id.nameView)).getText().toString());
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("三年级(1)班"));
        assertTrue(texts(main.getWindow().getDecorView()).contains("三年级(2)班"));
    }
}
