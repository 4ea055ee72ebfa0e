/*
 * Drives the list screen and the settings screen under Robolectric and reads results back through
 * the static AppSettings getters, so each assertion sees what the control just saved. Popups are
 * reached by clicking a radio button and taking the application's latest popup window. The
 * language test chains settings into a restarted list. The log test checks on-disk files under
 * mounted external storage.
 */
package com.milanix.promptword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.milanix.promptword.settings.AppSettings;
import com.milanix.promptword.util.AppLogger;
import com.milanix.promptword.util.LocaleHelper;
import com.milanix.promptword.util.SharedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Quick settings popups, the settings screen, the language switch and the log file. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    /**
     * Clicking the radio opens its popup. The popup is found through the application shadow, which
     * reports the most recent PopupWindow shown, so this must be called right after the click that
     * opens it.
     */
    private PopupWindow popup(MainActivity main, int radio) {
        main.findViewById(radio).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void quickSettingsPopupsSaveChoicesAndClosingChecksPlay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioButton play = main.findViewById(R.id.play_rb);

        // A progress of 70 on the size bar is expected to reach AppSettings unchanged, which the
        // next assertion checks.
        PopupWindow size = popup(main, R.id.maxmin);
        ((SeekBar) size.getContentView().findViewById(R.id.text_size)).setProgress(70);
        assertEquals(70, AppSettings.getTextSize());
        // opening another popup closes this one without checking Play
        PopupWindow speed = popup(main, R.id.speed);
        assertFalse(size.isShowing());
        assertFalse(play.isChecked());
        ((SeekBar) speed.getContentView().findViewById(R.id.play_speed)).setProgress(9);
        assertEquals(9, AppSettings.getPlaySpeed());
        // Dismissing the popup directly, unlike replacing it with another popup as above, is what
        // checks the Play button.
        speed.dismiss();
        assertTrue(play.isChecked());

        ((ViewGroup) popup(main, R.id.background).getContentView().findViewById(R.id.color_menu)).getChildAt(3).performClick();
        assertEquals(3, AppSettings.getBgTxtColor());
        ((ViewGroup) popup(main, R.id.sight).getContentView().findViewById(R.id.color_sight)).getChildAt(2).performClick();
        assertEquals(2, AppSettings.getBgLineColor());
    }

    @Test
    public void settingsScreenOpensFromIconAndKeys() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes off any activity already started while the list was set up, so the loop below sees
        // only the launches caused by the three inputs.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.setting_menu).performClick();
        main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        main.onKeyDown(KeyEvent.KEYCODE_BUTTON_SELECT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT));
        // The icon click, the menu key-up and the select key-down must each start SettingActivity,
        // in that order, for all three reads to match.
        for (int i = 0; i < 3; i++) {
            assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void settingsScreenSavesEachControlAndCloses() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((SeekBar) settings.findViewById(R.id.text_size)).setProgress(60);
        ((SeekBar) settings.findViewById(R.id.text_line_space)).setProgress(0);
        ((Switch) settings.findViewById(R.id.switch_line)).setChecked(false);
        ((Switch) settings.findViewById(R.id.mirror_switch)).setChecked(false);
        ((ViewGroup) settings.findViewById(R.id.color_menu)).getChildAt(4).performClick();
        ((ViewGroup) settings.findViewById(R.id.color_sight)).getChildAt(1).performClick();
        assertEquals(60, AppSettings.getTextSize());
        // A progress of 0 is expected to save a line space of 1, so the bar's position is offset
        // from the stored value.
        assertEquals(1, AppSettings.getTextLineSpace());
        assertFalse(AppSettings.isTextGuideLine());
        assertFalse(AppSettings.isTxtMirror());
        assertEquals(4, AppSettings.getBgTxtColor());
        assertEquals(1, AppSettings.getBgLineColor());

        AppSettings.setPlaySpeed(47);
        // Starting from 47, one volume-up is expected to give 49 and a second to leave it at 49,
        // so 49 is treated as the top of the speed range.
        settings.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(49, AppSettings.getPlaySpeed());
        settings.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        // The seek bar must show the same capped value as the setting.
        assertEquals(49, ((SeekBar) settings.findViewById(R.id.play_speed)).getProgress());
        AppSettings.setPlaySpeed(2);
        // At speed 2, volume-down is expected to leave it at 2, the bottom of the range.
        settings.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(2, AppSettings.getPlaySpeed());

        settings.findViewById(R.id.login).performClick();
        // The login row only shows a toast for now and starts nothing.
        assertEquals(settings.getString(R.string.not_available_yet), ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.privacy_statement).performClick();
        assertEquals(PrivacyActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
    }

    /**
     * Clicks a language button on a fresh settings screen and returns the list screen it restarts
     * into. The button must finish settings and start MainActivity, and the list is then built
     * from that exact intent.
     */
    private MainActivity chooseLanguage(int button) throws InterruptedException {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(button).performClick();
        assertTrue(settings.isFinishing());
        // A one-element array lets the lambda below store the intent, since a lambda cannot assign
        // a local variable.
        Intent[] next = new Intent[1];
        // The start can come later than the click, so the condition is polled until an intent
        // appears.
        waitFor(() -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    @Test
    public void languageChoiceReopensListInThatLanguageAndIsKept() throws Exception {
        MainActivity main = chooseLanguage(R.id.lan_en_btn);
        assertEquals("Prompter", ((TextView) main.findViewById(R.id.beam_title)).getText().toString());
        // The choice is kept under SP_LANGUAGE in shared data as the language code.
        assertEquals("en", SharedData.getSharedData(main, "SP_LANGUAGE", ""));

        main = chooseLanguage(R.id.lan_cn_btn);
        assertEquals("提词器", ((TextView) main.findViewById(R.id.beam_title)).getText().toString());
        // a new launch wraps the application's context in the saved language
        assertEquals("提词器", LocaleHelper.wrapContext(RuntimeEnvironment.getApplication().getBaseContext()).getString(R.string.app_name));
        // A settings screen built afterwards must show the kept choice as checked.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((RadioButton) settings.findViewById(R.id.lan_cn_btn)).isChecked());
    }

    @Test
    public void logAppendsToTheDaysFileAndANewDayClearsOlderOnes() throws Exception {
        // Without a mounted state the logger has no external storage to write to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "promptword/log");
        dir.mkdirs();
        // An older dated file is planted so the test can see that the first write of a new day
        // deletes it.
        File old = new File(dir, "log_01-Jan-2020.log");
        Files.write(old.toPath(), "old".getBytes(StandardCharsets.UTF_8));

        AppLogger.info("Tag", "first");
        AppLogger.debug("Tag", "second");
        assertFalse(old.exists());
        // Today's file name uses the dd-MMM-yyyy pattern in the US locale, so month names stay in
        // English whatever the default locale is.
        File today = new File(dir, "log_" + new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date()) + ".log");
        String log = new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8);
        assertTrue(log.startsWith("i--->"));
        // Each entry is a level marker, the tag line, the message line and a blank line, and
        // entries are appended in call order.
        assertTrue(log.contains("---tag--->Tag\n---msg--->first\n\nd--->"));
        assertTrue(log.endsWith("---msg--->second\n\n"));
    }
}
