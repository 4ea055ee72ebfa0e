/*
 * Shows one quick-settings popup below an anchor view, chosen by MenuType: text size, play speed,
 * background colour or sight-line colour. Each showPopup call first closes any popup still open,
 * then inflates the matching layout and wires it to static listeners that write straight to
 * AppSettings without notifying anyone else. Static state holds the current popup and the set of
 * open ones, and the dismiss listener clears both before calling the caller's DismissCallback.
 * Tapping the popup's content dismisses it.
 */
package com.milanix.promptword.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.milanix.promptword.R;
import com.milanix.promptword.settings.AppSettings;
import com.milanix.promptword.util.MenuType;

import java.util.HashSet;

public final class SettingPopup {
    /**
     * The popup most recently shown, or null after it is dismissed; the content click handler
     * dismisses whatever popup this field holds at that moment.
     */
    private static PopupWindow popupWindow;
    /**
     * Holds at most one popup, since it is cleared before each new popup is added and again on
     * dismiss.
     */
    private static HashSet<PopupWindow> openPopups = new HashSet<>();

    @SuppressLint("ClickableViewAccessibility")
    public static void showPopup(View v, MenuType menuType, DismissCallback callback) {
        for(PopupWindow window : openPopups) {
            if (window != null) {
                if (window.isShowing()) {
                    // The dismiss listener is removed first, so closing an old popup here does not
                    // fire its caller's onPopupDismissed.
                    window.setOnDismissListener(null);
                    window.dismiss();
                }
            }
        }
        // Popups that were not showing are also dropped here, so the set starts empty for the new
        // one.
        openPopups.clear();

        SeekBar seekBar;
        int progress;

        View contentView = null;
        switch (menuType) {
            case TEXT_SIZE:
                contentView = LayoutInflater.from(v.getContext())
                        .inflate(R.layout.change_max_pop_layout, null);

                seekBar = contentView.findViewById(R.id.text_size);
                seekBar.setOnSeekBarChangeListener(seekBarListener);
                progress = AppSettings.getTextSize();
                // setProgress runs the shared listener if the value changes, which writes the same
                // setting back, with 0 stored as 1.
                seekBar.setProgress(progress);
                break;

            case PLAY_SPEED:
                contentView = LayoutInflater.from(v.getContext())
                                            .inflate(R.layout.change_speed_layout, null);

                seekBar = contentView.findViewById(R.id.play_speed);
                seekBar.setOnSeekBarChangeListener(seekBarListener);
                progress = AppSettings.getPlaySpeed();
                seekBar.setProgress(progress);
                break;

            case BACKGROUND:
                contentView = LayoutInflater.from(v.getContext())
                                            .inflate(R.layout.change_background_layout, null);

                SettingColorMenu colorMenu = contentView.findViewById(R.id.color_menu);
                colorMenu.setListener(colorMenuListener);
                break;

            case SIGHT:
                contentView = LayoutInflater.from(v.getContext())
                                            .inflate(R.layout.change_sight_layout, null);

                SettingLineColor lineColor = contentView.findViewById(R.id.color_sight);
                lineColor.setListener(lineColorListener);
                break;
        }

        // Measuring with 0 (UNSPECIFIED) gives the content's natural height, which becomes the
        // popup height.
        contentView.measure(0, 0);
        // Full width, natural height, and not focusable, so the screen behind keeps keyboard
        // focus.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, contentView.getMeasuredHeight(), false);
        // A tap on any part of the content not consumed by a child, such as the seek bar, closes
        // the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        contentView.getViewTreeObserver()
                   .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                       @Override
                       public void onGlobalLayout() {

                       }
                   });
        //设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        //设置外部可点击
        popupWindow.setOutsideTouchable(true);
        // Outside touches dismiss the popup; setting a background drawable above lets the window
        // detect them.
        popupWindow.setTouchable(true);

        popupWindow.setFocusable(false);
        // Returning false lets every touch reach the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        //关联弹框显示位置
        popupWindow.showAsDropDown(v);

        // Set after showing, and removed again in the loop above when a newer popup replaces this
        // one.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A closed popup is no longer tracked, so it and its activity's views can be freed.
                openPopups.clear();
                popupWindow = null;
                if (callback != null) {
                    callback.onPopupDismissed();
                }
            }
        });
        // Tracked so that the next showPopup call can close it.
        openPopups.add(popupWindow);
    }

    /**
     * Shared by every popup's seek bar and keyed by view id; like the settings menu, progress 0 is
     * saved as 1, but no listener is told of the change.
     */
    private static SeekBar.OnSeekBarChangeListener seekBarListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int id = seekBar.getId();
                    switch (id) {
                        case R.id.text_size:
                            AppSettings.setTextSize(progress==0 ? 1:progress);

                            break;
                        case R.id.text_line_space:
                            AppSettings.setTextLineSpace(progress==0 ? 1:progress);
                            break;
                        case R.id.play_speed:
                            AppSettings.setPlaySpeed(progress==0 ? 1:progress);
                            break;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            };
    /**
     * Only persists the background colour index; any view that uses it must read AppSettings
     * again.
     */
    private static SettingColorMenu.ColorListener colorMenuListener =
            new SettingColorMenu.ColorListener() {
                @Override
                public void onColorSelected(int index) {
                    AppSettings.setBgTxtColor(index);
                }
            };
    /**
     * Only persists the sight-line colour index.
     */
    private static SettingLineColor.LineColorListener lineColorListener =
            new SettingLineColor.LineColorListener() {
                @Override
                public void onLineColorSelected(int index) {
                    AppSettings.setBgLineColor(index);
                }
            };

    /**
     * Called when the popup closes itself or by a tap, but not when a newer showPopup call
     * replaces it.
     */
    public interface DismissCallback {
        void onPopupDismissed();
    }
}
