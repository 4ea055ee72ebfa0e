/*
 * Exposes display and playback preferences as static getters and setters over one
 * SharedPreferences file, opened once when the class loads. The color arrays are parallel tables.
 * A stored background index i selects bgColors[i] for the background, textColors[i] for the text
 * drawn on it and bgColorNames[i] for its label. A stored line index selects from lineColors and
 * lineColorNames the same way. Setters write with apply, which saves asynchronously.
 */
package com.milanix.promptword.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.milanix.promptword.PromptWordApplication;
import com.milanix.promptword.R;

public final class AppSettings {
    private static SharedPreferences prefs;
    public final static int[] bgColors = {Color.BLACK, Color.WHITE, Color.YELLOW, Color.RED, Color.parseColor("#0068b7")};
    public final static int[] lineColors = {Color.RED, Color.YELLOW, Color.parseColor("#0068b7"), Color.parseColor("#42C997"), Color.parseColor("#AC14BA")};
    /**
     * Same length and order as bgColors. For example, index 1 pairs a white background with black
     * text.
     */
    public static final int[] textColors = {Color.WHITE, Color.BLACK, Color.BLACK, Color.WHITE, Color.WHITE};
    public static final int[] bgColorNames = {R.string.settings_bg_black, R.string.settings_bg_white, R.string.settings_bg_yellow, R.string.settings_bg_red, R.string.settings_bg_blue};
    public static final int[] lineColorNames = {R.string.settings_bg_red, R.string.settings_bg_yellow, R.string.settings_bg_blue, R.string.settings_bg_green, R.string.settings_bg_purple};

    static {
        // Runs on first access to the class, so the application context must already exist by
        // then.
        prefs = PromptWordApplication.getAppContext().getSharedPreferences("_teleprompter", Context.MODE_PRIVATE);
    }

    public static boolean isOpen() {
        // Stays false until markOpened has been called once.
        return prefs.getBoolean("is_open", false);
    }

    public static void markOpened() {
        prefs.edit().putBoolean("is_open", true).apply();
    }

    public static boolean isTxtMirror() {
        // Mirroring and the guide line both default to on when never set.
        return prefs.getBoolean("txt_mirror", true);
    }

    public static void setTxtMirror(boolean mirror) {
        prefs.edit().putBoolean("txt_mirror", mirror).apply();
    }

    public static boolean isTextGuideLine() {
        return prefs.getBoolean("text_guide_line", true);
    }

    public static void setTextGuideLine(boolean show) {
        prefs.edit().putBoolean("text_guide_line", show).apply();
    }

    /**
     * Stores an index, not a color. It is not range-checked, so callers must keep it between 0 and
     * 4.
     */
    public static void setBgTxtColor(int bgTxtColorIndex) {
        prefs.edit().putInt("bg_txt_color", bgTxtColorIndex).apply();
    }

    public static void setTextSize(int textSize) {
        prefs.edit().putInt("text_size", textSize).apply();
    }

    public static int getTextSize() {
        // Text size, line spacing and play speed default to 50, 50 and 25.
        return prefs.getInt("text_size", 50);
    }

    public static void setTextLineSpace(int textLineSpace) {
        prefs.edit().putInt("text_line_sapce", textLineSpace).apply();
    }

    public static int getTextLineSpace() {
        return prefs.getInt("text_line_sapce", 50);
    }

    public static int getBgTxtColor() {
        // The default 0 gives a black background with white text.
        return prefs.getInt("bg_txt_color", 0);
    }

    public static void setBgLineColor(int bgLineColorIndex) {
        prefs.edit().putInt("bg_line_color", bgLineColorIndex).apply();
    }

    public static int getBgLineColor() {
        // The default 0 selects red from lineColors.
        return prefs.getInt("bg_line_color", 0);
    }

    public static void setPlaySpeed(int playSpeed) {
        prefs.edit().putInt("play_speed", playSpeed).apply();
    }

    public static int getPlaySpeed() {
        return prefs.getInt("play_speed", 25);
    }
}
