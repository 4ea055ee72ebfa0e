/*
 * Shows the settings controls as a full-screen SettingMenu with no dialog and attaches the shared
 * activity hook when one is set. Volume key-ups change the stored play speed in steps of 2 within
 * 1 to 50 and refresh the speed seek bar. MENU and BACK key-ups, and a SELECT key-down, close the
 * screen with a slide animation.
 */
package com.milanix.promptword;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.common.core.ActivityHookManager;
import com.milanix.promptword.settings.AppInitializer;
import com.milanix.promptword.settings.AppSettings;
import com.milanix.promptword.util.AppLogger;
import com.milanix.promptword.view.SettingMenu;

public class SettingActivity extends Activity {

    public static final String TAG = "SettingActivity";
    SettingMenu settingView;

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the exit uses these animations.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
        ActivityHookManager hookManager = ActivityHookManager.getInstance();
        if (hookManager.activityHook != null) {
            hookManager.activityHook.attach(this);
        }
        // A null dialog here, unlike the one ScrollActivity passes when it shows the menu.
        settingView = new SettingMenu(this, null);
        setContentView(settingView);
        AppInitializer.initialize();
        AppInitializer.initialize(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // SELECT closes on key-down, while MENU and BACK wait for key-up.
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AppLogger.debug(TAG, "----dialog keycode:" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP: {
                int speed = AppSettings.getPlaySpeed();
                if (speed <= 48) {
                    speed += 2;
                    AppSettings.setPlaySpeed(speed);
                }
                // Refreshed from the stored value even when the limit kept the speed unchanged.
                settingView.setSpeedSeekBar(AppSettings.getPlaySpeed());
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                int speed = AppSettings.getPlaySpeed();
                if (speed >= 3) {
                    speed -= 2;
                    AppSettings.setPlaySpeed(speed);
                }
                settingView.setSpeedSeekBar(AppSettings.getPlaySpeed());
                return true;
            }
            default:
                return super.onKeyUp(keyCode, event);
        }
    }
}
