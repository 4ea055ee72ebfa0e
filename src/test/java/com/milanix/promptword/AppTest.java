/*
 * Base for the Robolectric tests. Before each test it points AppSettings.prefs at the new
 * Application's preferences, clears AppLogger.logDir through reflection and grants storage write
 * permission. Subclasses then use waitFor to let worker threads finish, addPrompt to seed rows
 * through PromptDao, and findText to locate shown text anywhere in a view tree.
 */
package com.milanix.promptword;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milanix.promptword.data.PromptDao;
import com.milanix.promptword.data.PromptItem;
import com.milanix.promptword.settings.AppSettings;
import com.milanix.promptword.util.AppLogger;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up: each test gets a new Application, so the statics that the app fills once per
 * process are pointed at the new one.
 */
public abstract class AppTest {

    @Before
    public void resetProcessState() throws Exception {
        setStatic(AppSettings.class, "prefs", RuntimeEnvironment.getApplication().getSharedPreferences("_teleprompter", 0));
        setStatic(AppLogger.class, "logDir", null);
        // Granted by default; a test can still deny it afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField sees fields declared by that class itself, private ones included; the
        // null target in set works because the field is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, giving worker threads time to finish. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds with a 10 ms sleep each, about 3 seconds, before the test fails.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    static PromptItem addPrompt(String title, String text, long lastPlayTime) {
        PromptItem item = new PromptItem();
        item.setTitle(title);
        item.setDescription(text);
        // Both times get the same value, so ordering tests rest on one number.
        item.createTime = lastPlayTime;
        item.lastPlayTime = lastPlayTime;
        // Keeps the row id from the insert, so the item can be passed to screens as an existing
        // row.
        item.rowId = new PromptDao(RuntimeEnvironment.getApplication()).insertPrompt(item);
        return item;
    }

    /** The first view under root that shows exactly this text, or null. */
    static TextView findText(View root, String text) {
        // Searches depth-first with parents before children, so the first match in child order
        // wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
