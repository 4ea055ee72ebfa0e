/*
 * Exercises ScrollActivity and its layout with Robolectric in native graphics mode, so text is
 * really measured and drawn. Each test seeds a 100-line prompt, opens the prompter with it as the
 * "model" extra, and steps the paused main looper by hand. runFor runs tasks one by one for a
 * stretch of simulated time, while idleMainLooper jumps ahead. Checks read the scroll layout's
 * translation, the clock text, saved AppSettings values and the pixels of drawn bitmaps.
 */
package com.milanix.promptword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.base.util.DensityUtil;
import com.milanix.promptword.data.PromptDao;
import com.milanix.promptword.data.PromptItem;
import com.milanix.promptword.settings.AppSettings;
import com.milanix.promptword.view.ScrollLayout;
import com.milanix.promptword.view.SettingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** The prompter: look, play and clock, keys, touch, and its menu dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrollActivityTest extends AppTest {

    private ActivityController<ScrollActivity> controller;
    private ScrollActivity scroll;
    private ScrollLayout layout;
    private PromptItem item;

    @Before
    public void prompt() {
        StringBuilder text = new StringBuilder();
        // A hundred lines make the text much taller than the screen, so there is room to scroll
        // and page.
        for (int i = 0; i < 100; i++) {
            text.append("line ").append(i).append('\n');
        }
        item = addPrompt("Opening", text.toString(), 1000);
        // Mirror starts off so the drawing and layout checks see plain text.
        AppSettings.setTxtMirror(false);
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrollActivity.class).putExtra("model", item);
        controller = Robolectric.buildActivity(ScrollActivity.class, intent).setup();
        scroll = controller.get();
        layout = scroll.findViewById(R.id.scroll_layout);
        // Runs the tasks the activity posted while starting.
        ShadowLooper.idleMainLooper();
    }

    private String clock() {
        return ((TextView) scroll.findViewById(R.id.time_tv)).getText().toString();
    }

    private void keyUp(int keyCode) {
        scroll.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Runs the main looper task by task for this much time; scroll ticks come one a frame. */
    private static void runFor(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        // Capped at 100000 tasks so the loop ends even if the simulated clock stops moving.
        for (int i = 0; i < 100000 && SystemClock.uptimeMillis() < end; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void opensWithTheSavedLook() {
        AppSettings.setBgTxtColor(2);
        AppSettings.setTextSize(30);
        AppSettings.setTextLineSpace(20);
        AppSettings.setBgLineColor(3);
        AppSettings.setTextGuideLine(false);
        open();
        assertEquals("Opening", layout.topText.getText().toString());
        assertEquals(item.getDescription(), layout.bottomText.getText().toString());
        assertEquals(30f, layout.bottomText.getTextSize(), 0.01f);
        // The title is drawn 4 larger than the body: 30 gives 34.
        assertEquals(34f, layout.topText.getTextSize(), 0.01f);
        assertEquals(AppSettings.textColors[2], layout.bottomText.getCurrentTextColor());
        // Colour choice 2 pairs that text colour with a yellow background.
        assertEquals(Color.YELLOW, color(scroll.findViewById(R.id.scroll_view)));
        // Line space is saved in dip and applied in pixels.
        assertEquals(DensityUtil.dip2px(scroll, 20), layout.bottomText.getLineSpacingExtra(), 0.01f);
        View guide = scroll.findViewById(R.id.guide_line);
        // A hidden guide line still takes its saved colour.
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(AppSettings.lineColors[3], color(guide));
    }

    @Test
    public void playScrollsRunsTheClockAndStoresPlayTime() {
        open();
        scroll.findViewById(R.id.play_btn).performClick();
        // Play hides the bottom bar.
        assertEquals(View.GONE, scroll.findViewById(R.id.bottom_layout).getVisibility());
        runFor(1100);
        // After 1.1 s the clock has counted its first second.
        assertEquals("00:00:01", clock());
        float first = layout.getTranslationY();
        runFor(1000);
        assertEquals("00:00:02", clock());
        assertTrue(layout.scrolling);
        // Scrolling moves the layout upward, so the translation is negative and keeps falling.
        assertTrue(layout.getTranslationY() < first && first < 0);

        Cursor cursor = new PromptDao(scroll).dbHelper.getReadableDatabase()
                .rawQuery("select last_play_time from prot where _id=?", new String[]{"" + item.rowId});
        cursor.moveToFirst();
        // Playing stores a fresh last play time above the seeded 1000.
        assertTrue(cursor.getLong(0) > 1000);
        cursor.close();

        // started without a prompt, play still scrolls
        scroll = Robolectric.buildActivity(ScrollActivity.class).setup().get();
        scroll.findViewById(R.id.play_btn).performClick();
        assertTrue(((ScrollLayout) scroll.findViewById(R.id.scroll_layout)).scrolling);
    }

    @Test
    public void destroyWhilePlayingStopsScrollAndClock() {
        open();
        scroll.findViewById(R.id.play_btn).performClick();
        runFor(1100);
        // Destroying the screen while it plays must stop both timers; position and clock stay put
        // over the next 2 s.
        controller.pause().stop().destroy();
        float stopped = layout.getTranslationY();
        runFor(2000);
        assertFalse(layout.scrolling);
        assertEquals(stopped, layout.getTranslationY(), 0f);
        assertEquals("00:00:01", clock());
    }

    @Test
    public void pauseKeepsTheClockAndTheEndResetsIt() {
        open();
        View play = scroll.findViewById(R.id.play_btn);
        play.performClick();
        runFor(1100);
        play.performClick();
        float stopped = layout.getTranslationY();
        // Five simulated seconds pass with no movement and no clock change.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(layout.scrolling);
        assertEquals(stopped, layout.getTranslationY(), 0f);
        assertEquals("00:00:01", clock());

        play.performClick();
        runFor(100);
        // A resumed play goes on from the kept time instead of starting again at zero.
        assertEquals("00:00:02", clock());
        // runs to the end of the text, which is reported 3 s later
        ShadowLooper.idleMainLooper();
        // The translation has reached at least the scroll height, which is the end of the text.
        assertTrue(Math.abs(layout.getTranslationY()) >= layout.getScrollHeight());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(layout.scrolling);
        String atEnd = clock();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Once the end is reported, the clock stops.
        assertEquals(atEnd, clock());
        play.performClick();
        runFor(100);
        // Play after the end starts over, with the clock back at zero.
        assertEquals("00:00:00", clock());
    }

    @Test
    public void keysPageChangeSpeedPlayAndExit() {
        open();
        // One page is the screen height less 55 pixels.
        int page = scroll.getResources().getDisplayMetrics().heightPixels - 55;
        // BUTTON_A starts play; DPAD_DOWN stops it and moves one page, DPAD_UP moves back to 0,
        // and BUTTON_X starts play again.
        keyUp(KeyEvent.KEYCODE_BUTTON_A);
        assertTrue(layout.scrolling);
        keyUp(KeyEvent.KEYCODE_DPAD_DOWN);
        assertFalse(layout.scrolling);
        assertEquals(-page, layout.getTranslationY(), 0.5f);
        keyUp(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0f, layout.getTranslationY(), 0f);
        keyUp(KeyEvent.KEYCODE_BUTTON_X);
        assertTrue(layout.scrolling);

        // From 46, VOLUME_UP and BUTTON_Y each add 2, giving 48 and then 50, and a third press
        // stays at the top value of 50.
        AppSettings.setPlaySpeed(46);
        keyUp(KeyEvent.KEYCODE_VOLUME_UP);
        keyUp(KeyEvent.KEYCODE_BUTTON_Y);
        assertEquals(50, AppSettings.getPlaySpeed());
        keyUp(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(50, AppSettings.getPlaySpeed());
        // From 5, VOLUME_DOWN and BUTTON_START each take 2 away, giving 3 and then 1, and the
        // floor of 1 holds.
        AppSettings.setPlaySpeed(5);
        keyUp(KeyEvent.KEYCODE_VOLUME_DOWN);
        keyUp(KeyEvent.KEYCODE_BUTTON_START);
        assertEquals(1, AppSettings.getPlaySpeed());
        keyUp(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1, AppSettings.getPlaySpeed());

        keyUp(KeyEvent.KEYCODE_BUTTON_B);
        // BUTTON_B closes the prompter.
        assertTrue(scroll.isFinishing());
    }

    @Test
    public void touchTogglesTheBarDragScrollsAndBackCloses() {
        open();
        View bar = scroll.findViewById(R.id.bottom_layout);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0);
        layout.dispatchTouchEvent(down);
        // Each down event toggles the bottom bar, which starts visible.
        assertEquals(View.GONE, bar.getVisibility());
        layout.dispatchTouchEvent(down);
        assertEquals(View.VISIBLE, bar.getVisibility());

        View scrollView = scroll.findViewById(R.id.scroll_view);
        scroll.onTouch(scrollView, down);
        scroll.onTouch(scrollView, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        // The drag from y 300 to y 200 moves the text up by the same 100 pixels.
        assertEquals(-100f, layout.getTranslationY(), 0f);

        scroll.findViewById(R.id.back_btn).performClick();
        assertTrue(scroll.isFinishing());

        open();
        scroll.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A full back press, down then up, closes the screen.
        scroll.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(scroll.isFinishing());
    }

    private SettingMenu openMenu() {
        keyUp(KeyEvent.KEYCODE_MENU);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The menu dialog's content view has the SettingMenu as its first child.
        return (SettingMenu) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * xhdpi makes one dip two pixels, so the unit conversions are really checked rather than being
     * one to one.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void menuChangesApplyAtOnceAndAreSaved() {
        open();
        SettingMenu menu = openMenu();
        ((SeekBar) menu.findViewById(R.id.text_size)).setProgress(40);
        // At xhdpi and the default font scale, 40 sp is 80 px; it applies at once and is saved.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, scroll.getResources().getDisplayMetrics()),
                layout.bottomText.getTextSize(), 0.01f);
        assertEquals(40, AppSettings.getTextSize());

        ((SeekBar) menu.findViewById(R.id.text_line_space)).setProgress(30);
        // Kept to compare with the spacing after reopening.
        float liveSpacing = layout.bottomText.getLineSpacingExtra();
        assertEquals(DensityUtil.dip2px(scroll, 30), liveSpacing, 0.01f);
        assertEquals(30, AppSettings.getTextLineSpace());

        SeekBar speedBar = menu.findViewById(R.id.play_speed);
        speedBar.setProgress(12);
        // Seek bars save their value as they move.
        assertEquals(12, AppSettings.getPlaySpeed());
        // one press of a volume key, key-down then key-up, is one step of 2
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] keys = {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN};
        int[] speeds = {14, 12};
        for (int i = 0; i < keys.length; i++) {
            assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keys[i])));
            assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keys[i])));
            assertEquals(speeds[i], AppSettings.getPlaySpeed());
            assertEquals(speeds[i], speedBar.getProgress());
            // The dialog's key handling updates the setting, the seek bar and the layout's private
            // speed field together.
            assertEquals(speeds[i], (float) ReflectionHelpers.getField(layout, "speed"), 0f);
        }

        ((ViewGroup) menu.findViewById(R.id.color_menu)).getChildAt(1).performClick();
        // Colour choice 1 gives a white background with black text.
        assertEquals(Color.WHITE, color(scroll.findViewById(R.id.scroll_view)));
        assertEquals(Color.BLACK, layout.bottomText.getCurrentTextColor());
        assertEquals(1, AppSettings.getBgTxtColor());

        ((ViewGroup) menu.findViewById(R.id.color_sight)).getChildAt(4).performClick();
        // Sight colour 4 recolours the guide line at once.
        assertEquals(AppSettings.lineColors[4], color(scroll.findViewById(R.id.guide_line)));
        assertEquals(4, AppSettings.getBgLineColor());

        ((Switch) menu.findViewById(R.id.switch_line)).setChecked(false);
        assertEquals(View.GONE, scroll.findViewById(R.id.guide_line).getVisibility());
        assertFalse(AppSettings.isTextGuideLine());

        ((Switch) menu.findViewById(R.id.mirror_switch)).setChecked(true);
        // The mirror switch saves its state.
        assertTrue(AppSettings.isTxtMirror());

        // the same saved spacing gives the same spacing when the prompter opens again
        open();
        assertEquals(liveSpacing, layout.bottomText.getLineSpacingExtra(), 0.01f);
    }

    private Bitmap draw(View view) {
        // Uses the laid-out size, and draw goes through the view's own onDraw, so mirroring is
        // included.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The first and last column with any drawn pixel. */
    private static int[] inkColumns(Bitmap bitmap) {
        // With no ink at all the result stays {MAX_VALUE, -1}.
        int first = Integer.MAX_VALUE, last = -1;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Any non-transparent pixel counts as ink; a new ARGB_8888 bitmap starts fully
                // transparent.
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    first = Math.min(first, x);
                    last = x;
                }
            }
        }
        return new int[]{first, last};
    }

    @Test
    public void mirrorDrawsTheTextFlipped() {
        item.setDescription("Mirror me");
        // Short text at size 20 keeps all its ink in the left half.
        AppSettings.setTextSize(20);
        open();
        Bitmap plain = draw(layout.bottomText);
        ((Switch) openMenu().findViewById(R.id.mirror_switch)).setChecked(true);
        Bitmap mirrored = draw(layout.bottomText);

        // the ink spans mirrored columns: the text moves from the left edge to the right one
        int width = plain.getWidth();
        int[] plainInk = inkColumns(plain);
        int[] mirroredInk = inkColumns(mirrored);
        assertTrue(plainInk[1] < width / 2);
        // Column x lands at width minus 1 minus x, within 1 pixel; with width 400 and plain ink
        // from 10 to 150, the mirrored ink runs from 249 to 389.
        assertEquals(width - 1 - plainInk[1], mirroredInk[0], 1);
        assertEquals(width - 1 - plainInk[0], mirroredInk[1], 1);
    }
}
