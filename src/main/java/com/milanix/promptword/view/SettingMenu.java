/*
 * Settings panel built from the setting_menu layout, used inside a dialog or as an activity's
 * content. Each control writes its value to AppSettings first and then notifies the optional
 * SettingMenuListener, so the host can apply the change live. The seek bars share one handler
 * keyed by view id, and the colour pickers report back through the two colour interfaces this
 * class implements. Picking a language closes the dialog or the activity, changes the locale on a
 * background thread, reloads app data and starts MainActivity when loading completes.
 */
package com.milanix.promptword.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import com.milanix.promptword.MainActivity;
import com.milanix.promptword.PrivacyActivity;
import com.milanix.promptword.R;
import com.milanix.promptword.settings.AppInitializer;
import com.milanix.promptword.settings.AppSettings;
import com.milanix.promptword.util.LocaleHelper;
import com.milanix.promptword.util.SharedData;

public final class SettingMenu extends LinearLayout
        implements SeekBar.OnSeekBarChangeListener,
                   SettingColorMenu.ColorListener,
                   SettingLineColor.LineColorListener {

    /**
     * When dialog is non-null, closing the menu dismisses it; otherwise the activity itself is
     * finished.
     */
    private Activity activity;
    private Dialog dialog;
    /**
     * Stays null until setMenuChangeListener is called, so changes made during construction only
     * reach AppSettings.
     */
    private SettingMenuListener menuListener;

    private RelativeLayout privacyLayout;
    private SeekBar textSizeBar;
    private SeekBar lineSpaceBar;
    private SeekBar speedBar;

    public SettingMenu(Activity activity, Dialog dialog) {
        super(activity);
        this.activity = activity;
        this.dialog = dialog;


        inflate(getContext(), R.layout.setting_menu, this);

        privacyLayout = findViewById(R.id.privacy_statement);

        textSizeBar = findViewById(R.id.text_size);
        textSizeBar.setOnSeekBarChangeListener(this);
        // setProgress runs onProgressChanged if the value differs from the bar's current one,
        // which writes the setting back, with 0 stored as 1.
        textSizeBar.setProgress(AppSettings.getTextSize());

        lineSpaceBar = findViewById(R.id.text_line_space);
        lineSpaceBar.setOnSeekBarChangeListener(this);
        lineSpaceBar.setProgress(AppSettings.getTextLineSpace());

        speedBar = findViewById(R.id.play_speed);
        speedBar.setOnSeekBarChangeListener(this);
        speedBar.setProgress(AppSettings.getPlaySpeed());

        // Called last of the three bars, so the speed bar ends up holding focus after
        // construction.
        setSeekBarFocusable(speedBar);

        SettingColorMenu colorMenu = findViewById(R.id.color_menu);
        colorMenu.setListener(this);

        SettingLineColor lineColor = findViewById(R.id.color_sight);
        lineColor.setListener(this);

        RadioButton cnButton = findViewById(R.id.lan_cn_btn);
        RadioButton enButton = findViewById(R.id.lan_en_btn);

        // Only a stored "en" selects English; any other value, including the empty default, checks
        // the Chinese button.
        String language = (String) SharedData.getSharedData(getContext(), "SP_LANGUAGE", "");
        if("en".equals(language))
        {
            enButton.setChecked(true);
            cnButton.setChecked(false);
        } else {
            cnButton.setChecked(true);
            enButton.setChecked(false);
        }

        RadioGroup rgLanguage = findViewById(R.id.rg_language);
        // The buttons are checked before this listener is attached, so restoring the saved
        // language does not trigger a restart.
        rgLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.lan_cn_btn:
                        // With no activity there is nothing to relaunch MainActivity from, so the
                        // change is ignored.
                        if(SettingMenu.this.activity == null) return;
                        if(SettingMenu.this.dialog != null) SettingMenu.this.dialog.dismiss();
                        else SettingMenu.this.activity.finish();
                        // The locale change and data reload run off the UI thread; MainActivity is
                        // started only from the load callback, after the current screen is already
                        // closing.
                        new Thread() {
                            @Override
                            public final void run() {
                                super.run();
                                LocaleHelper.setLocale(SettingMenu.this.getContext(), "zh", "ZH");
                                // initialize() runs once with no callback and again with the
                                // callback; only the second call leads to MainActivity being
                                // started.
                                AppInitializer.initialize();
                                AppInitializer.initialize(new AppInitializer.LoadCallback() {
                                    @Override
                                    public final void onLoaded() {
                                        Intent intent = new Intent(SettingMenu.this.activity, MainActivity.class);
                                        SettingMenu.this.activity.startActivity(intent);
                                    }
                                });
                            }
                        }.start();
                        break;
                    case R.id.lan_en_btn:
                        // Same sequence as the Chinese branch, with the "en", "US" locale.
                        if(SettingMenu.this.activity == null) return;
                        if(SettingMenu.this.dialog != null) SettingMenu.this.dialog.dismiss();
                        else SettingMenu.this.activity.finish();
                        new Thread() {
                            @Override
                            public final void run() {
                                super.run();
                                LocaleHelper.setLocale(SettingMenu.this.getContext(), "en", "US");
                                AppInitializer.initialize();
                                AppInitializer.initialize(new AppInitializer.LoadCallback() {
                                    @Override
                                    public final void onLoaded() {
                                        Intent intent = new Intent(SettingMenu.this.activity, MainActivity.class);
                                        SettingMenu.this.activity.startActivity(intent);
                                    }
                                });
                            }
                        }.start();
                        break;
                }
            }
        });


        Switch lineSwitch = findViewById(R.id.switch_line);
        lineSwitch.setChecked(AppSettings.isTextGuideLine());
        lineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is saved before the listener hears of it, so a listener reading
                // AppSettings sees the new value.
                AppSettings.setTextGuideLine(isChecked);
                if (menuListener != null) {
                    menuListener.onLineSwitchChanged(isChecked);
                }
            }
        });

        Switch mirrorSwitch = findViewById(R.id.mirror_switch);
        mirrorSwitch.setChecked(AppSettings.isTxtMirror());
        mirrorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setTxtMirror(isChecked);
                if (menuListener != null) {
                    menuListener.onMirrorChanged(isChecked);
                }
            }
        });

        // Login is not wired to anything yet; each tap only shows the not-available message.
        findViewById(R.id.login).setOnClickListener(new OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public final void onClick(View v) {
                Toast.makeText(getContext(),
                               getContext().getString(R.string.not_available_yet),
                               Toast.LENGTH_LONG).show();
            }
        });

        // Closes whichever container hosts the menu, matching the rule used by the language
        // buttons.
        findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (SettingMenu.this.dialog != null) {
                    SettingMenu.this.dialog.dismiss();
                } else {
                    SettingMenu.this.activity.finish();
                }
            }
        });

        privacyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(SettingMenu.this.activity, PrivacyActivity.class);
                SettingMenu.this.activity.startActivity(intent);
            }
        });

    }

    /**
     * Each call moves focus to the given bar, so the last bar touched becomes the focused one.
     */
    private void setSeekBarFocusable(SeekBar seekBar) {
        seekBar.setFocusable(true);
        seekBar.setFocusableInTouchMode(true);
        seekBar.requestFocus();
    }

    /**
     * Background colour index from the colour picker: persisted, then forwarded to the host.
     */
    @Override
    public final void onColorSelected(int index) {
        AppSettings.setBgTxtColor(index);

        if (menuListener != null) {
            menuListener.onBackgroundColorChanged(index);
        }
    }

    /**
     * Sight-line colour index: persisted, then forwarded to the host.
     */
    @Override
    public final void onLineColorSelected(int index) {
        AppSettings.setBgLineColor(index);

        if (menuListener != null) {
            menuListener.onLineColorChanged(index);
        }
    }


    /**
     * All three bars share this handler, and the id picks the setting. Progress 0 is stored and
     * reported as 1, so values never go below 1: 0 becomes 1, 7 stays 7. The changed bar also
     * takes focus.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        switch (id) {
            case R.id.text_size:
                setSeekBarFocusable(textSizeBar);

                AppSettings.setTextSize(progress == 0 ? 1 : progress);

                if (menuListener != null) {
                    menuListener.onTextSizeChanged(progress == 0 ? 1 : progress);
                }
                break;
            case R.id.text_line_space:
                setSeekBarFocusable(lineSpaceBar);

                AppSettings.setTextLineSpace(progress == 0 ? 1 : progress);
                if (menuListener != null) {
                    menuListener.onLineSpaceChanged(progress == 0 ? 1 : progress);
                }
                break;
            case R.id.play_speed:
                setSeekBarFocusable(speedBar);

                AppSettings.setPlaySpeed(progress == 0 ? 1 : progress);
                if (menuListener != null) {
                    menuListener.onSpeedChanged(progress == 0 ? 1 : progress);
                }
                break;
        }
    }

    /**
     * Values are applied on every progress change, so the start and end of a drag need no
     * handling.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public final void setMenuChangeListener(SettingMenuListener listener) {
        menuListener = listener;
    }

    /**
     * Setting progress runs onProgressChanged when the value changes, which also saves the speed
     * and notifies the listener.
     */
    public final void setSpeedSeekBar(int speed) {
        speedBar.setProgress(speed);
    }

    /**
     * Callbacks fire after the new value is saved; the size, space and speed values are already
     * raised from 0 to 1.
     */
    public interface SettingMenuListener {
        void onTextSizeChanged(int size);

        void onBackgroundColorChanged(int colorIndex);

        void onLineColorChanged(int colorIndex);

        void onLineSpaceChanged(int space);

        void onLineSwitchChanged(boolean on);

        void onMirrorChanged(boolean on);

        void onSpeedChanged(int speed);
    }


}
