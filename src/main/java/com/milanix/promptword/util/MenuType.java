package com.milanix.promptword.util;

/**
 * The quick settings panels that SettingPopup can show.
 */
public enum MenuType {
    TEXT_SIZE,
    PLAY_SPEED,
    BACKGROUND,
    SIGHT
}
