/*
 * Shows a prompt's title and description in a ScrollLayout that can scroll on its own, toggled by
 * a play button or gamepad keys, and counts play time through message 1000 on mHandler, which
 * reposts itself. D-pad key-ups and vertical drags move the text by hand after pausing playback,
 * while volume and gamepad key-ups change the play speed stored in AppSettings. A SettingMenu
 * dialog reports its changes through the listener callbacks, which apply them to the views at
 * once. The touch and isEXIT flags let a key that closed that dialog skip its usual action once.
 */
package com.milanix.promptword;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.util.DensityUtil;
import com.milanix.promptword.data.PromptDao;
import com.milanix.promptword.data.PromptItem;
import com.milanix.promptword.settings.AppInitializer;
import com.milanix.promptword.settings.AppSettings;
import com.milanix.promptword.util.AppLogger;
import com.milanix.promptword.view.MyScrollView;
import com.milanix.promptword.view.ScrollLayout;
import com.milanix.promptword.view.SettingMenu;

public class ScrollActivity extends Activity
        implements View.OnClickListener, View.OnTouchListener, SettingMenu.SettingMenuListener {
    
    public static final String TAG = "ScrollActivity";
    private ScrollLayout mLayout;
    private Dialog mDialog;
    private MyScrollView scrollView;
    private RelativeLayout mContolLayout;
    /**
     * Elapsed play seconds shown by updateTimeText; kept across pauses and reset to 0 only when
     * the layout reports that its scroll has finished.
     */
    private int timeCount;
    private TextView timeTv;
    /**
     * the distance of scroll
     */
    private int mScroll;
    /**
     * Y of the previous touch event during a drag; each ACTION_MOVE sets it to the current Y, so
     * the track computed there is the distance since the last move, not since touch-down.
     */
    private float downY;
    /**
     * Y at touch-down, used on ACTION_UP to tell a tap (under 20 px of travel) from a drag.
     */
    private float y;
    private ImageButton mImgButton;
    private boolean down = false;
    /**
     * Message 1000 is the play clock. Each tick shows timeCount, advances it by one second and
     * posts itself again. The loop only stops through removeMessages(1000), which is called on
     * pause, on finish, on destroy and when scrolling ends.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    updateTimeText();
                    timeCount++;
                    mHandler.sendEmptyMessageDelayed(1000, 990);
                    break;
            }
        }
    };
    /**
     * Prompt taken from the "model" extra; it stays null when the extra is missing or holds null,
     * and then starting playback saves nothing.
     */
    private PromptItem mItem;
    private PromptDao mDao;
    /**
     * Cleared when MENU, SELECT or BACK closes the menu dialog; the next BUTTON_B key-up then only
     * sets it back instead of finishing.
     */
    private boolean isEXIT = true;
    private View textGuideLine;

    /**
     * Formats timeCount as hh:mm:ss; for example, 3725 gives hour 1, minute 62 % 60 = 2 and second
     * 3725 % 60 = 5, so "01:02:05".
     */
    private void updateTimeText() {
        int sec = timeCount;
        int min = timeCount / 60;
        int hour = timeCount / 3600;
        String ts = String.format("%02d:%02d:%02d", hour, min % 60, sec % 60);
        timeTv.setText(ts);
    }

    private void showMenuDialog() {
        // Builds a new dialog and SettingMenu on each call, with this activity set as the menu's
        // listener.
        this.mDialog = new Dialog(this, R.style.MenuDialog);
        SettingMenu settingMenu = new SettingMenu(this, mDialog);
        settingMenu.setMenuChangeListener(this);
        mDialog.setContentView(settingMenu);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        settingMenu.measure(0, 0);
        lp.x = 0;
        lp.y = 0;
        // Width and height are both the display height in pixels, so the left-anchored window is a
        // square with that side.
        lp.width = getResources().getDisplayMetrics().heightPixels;
        lp.height = getResources().getDisplayMetrics().heightPixels;
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);

        if (!this.mDialog.isShowing()) {
            mDialog.show();
        } else {
            mDialog.dismiss();
        }
        // The listener receives both key-down and key-up of each key, which is why the volume
        // cases act on ACTION_UP only yet consume both events.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                AppLogger.debug(TAG, event.getAction() + "----dialog keycode:" + keyCode);
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                    case KeyEvent.KEYCODE_BUTTON_SELECT:
                    case KeyEvent.KEYCODE_BACK:
                        // touch=true makes the next MENU or SELECT key-up that the activity gets
                        // only clear that flag instead of reopening the menu; isEXIT=false does
                        // the same for the next BUTTON_B key-up.
                        isEXIT = false;
                        touch = true;
                        mDialog.dismiss();
                        closeOptionsMenu();
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_UP: {
                        int speed = AppSettings.getPlaySpeed();
                        // Step of 2 on the key-up of a press (its key-down is taken too, so it
                        // leaves the system volume alone), applied only from 48 or below, so speed
                        // never goes above 50 (48 -> 50; 49 stays).
                        if (event.getAction() == KeyEvent.ACTION_UP && speed <= 48) {
                            speed += 2;
                            AppSettings.setPlaySpeed(speed);
                            onSpeedChanged(speed);
                        }
                        // The seek bar is refreshed from the stored value even when the limit
                        // blocked the change, so it matches AppSettings.
                        settingMenu.setSpeedSeekBar(AppSettings.getPlaySpeed());
                        return true;
                    }
                    case KeyEvent.KEYCODE_VOLUME_DOWN: {
                        int speed = AppSettings.getPlaySpeed();
                        // On the key-up alone, and only from 3 or above, so speed never drops
                        // below 1 (3 -> 1; 2 stays).
                        if (event.getAction() == KeyEvent.ACTION_UP && speed >= 3) {
                            speed -= 2;
                            AppSettings.setPlaySpeed(speed);
                            onSpeedChanged(speed);
                        }
                        settingMenu.setSpeedSeekBar(AppSettings.getPlaySpeed());
                        return true;
                    }
                    // Other keys are left to the dialog's normal handling.
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Set by touch-down and by the dialog's close keys, and cleared on touch-up and move; while it
     * is set, a MENU or SELECT key-up clears it instead of opening the menu.
     */
    private boolean touch = false;

    /**
     * Index 0 gets white clock text and the plain icon set; any other index gets black text and
     * the icons ending in _b. The play button shows stop while scrolling and play otherwise.
     */
    private void applyTheme(int type) {
        if (type == 0) {
            timeTv.setTextColor(Color.WHITE);
            ((ImageButton) findViewById(R.id.back_btn)).setImageResource(R.mipmap.back);
            ((ImageButton) findViewById(R.id.setting_menu)).setImageResource(R.mipmap.main_file);
            mImgButton.setImageResource(mLayout.scrolling ? R.mipmap.play_stop_icom : R.mipmap.play_play_icon);
        } else {
            timeTv.setTextColor(Color.BLACK);
            ((ImageButton) findViewById(R.id.back_btn)).setImageResource(R.mipmap.play_return_icon_b);
            ((ImageButton) findViewById(R.id.setting_menu)).setImageResource(R.mipmap.play_text_icon_b);
            mImgButton.setImageResource(mLayout.scrolling ? R.mipmap.play_stop_icom_b : R.mipmap.play_play_icon_b);
        }
    }

    @Override
    public void onBackgroundColorChanged(int index) {
        // One index picks the colour from bgColors, the layout's text colour and the icon theme,
        // so index 0 always pairs with the white icons; an index outside bgColors throws.
        int bgColor = AppSettings.bgColors[index];
        scrollView.setBackgroundColor(bgColor);
        mContolLayout.setBackgroundColor(bgColor);
        mLayout.setBGFontColor(index);
        applyTheme(index);
    }

    @Override
    public void onMirrorChanged(boolean isMirror) {
        mLayout.setMirror(isMirror);
    }

    @Override
    public void onLineColorChanged(int index) {
        // index selects from AppSettings.lineColors; the guide line's visibility is left to
        // onLineSwitchChanged.
        int color = AppSettings.lineColors[index];
        textGuideLine.setBackgroundColor(color);
    }

    @Override
    public void onLineSwitchChanged(boolean isShow) {
        textGuideLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSpeedChanged(int speed) {
        mLayout.setSpeed(speed);
    }

    @Override
    public void onTextSizeChanged(int textSize) {
        mLayout.setTextSize(textSize);
    }

    @Override
    public void onLineSpaceChanged(int spaceSize) {
        // spaceSize is in dp and is converted to pixels for this display before it reaches the
        // layout.
        mLayout.setlineSpace(DensityUtil.dip2px(getApplicationContext(), spaceSize));
    }

    @Override
    public void finish() {
        // finish() doesn't destroy the activity at once, so scrolling and the clock are stopped
        // here as well as in onDestroy.
        super.finish();
        mLayout.stopScroll();
        mHandler.removeMessages(1000);
    }

    @Override
    public void onClick(View v) {
        AppLogger.info(TAG, "---- onClick in----");
        // The scroll view is registered here too, but its id has no case, so the taps that onTouch
        // turns into performClick only log.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.setting_menu:
                showMenuDialog();
                break;
            case R.id.play_btn:
                AppLogger.info(TAG, "---- player click ----");
                playFun();
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate and setContentView: full screen, and the
        // screen is kept on while the text is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scroll_layout);
        mLayout = findViewById(R.id.scroll_layout);
        timeTv = findViewById(R.id.time_tv);
        mImgButton = findViewById(R.id.play_btn);
        textGuideLine = findViewById(R.id.guide_line);
        // The guide line starts from the stored switch and colour index, the same values that
        // onLineSwitchChanged and onLineColorChanged later change.
        boolean isShowGuideLine = AppSettings.isTextGuideLine();
        int bgLineColor = AppSettings.getBgLineColor();
        int color = AppSettings.lineColors[bgLineColor];
        textGuideLine.setVisibility(isShowGuideLine ? View.VISIBLE : View.GONE);
        textGuideLine.setBackgroundColor(color);

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.setting_menu).setOnClickListener(this);
        mImgButton.setOnClickListener(this);
        scrollView = findViewById(R.id.scroll_view);
        int bgTxtColor = AppSettings.getBgTxtColor();
        int bgColor = AppSettings.bgColors[bgTxtColor];
        scrollView.setBackgroundColor(bgColor);
        scrollView.setOnClickListener(this);
        scrollView.setOnTouchListener(this);
        // When the layout reports the end, the clock stops and timeCount goes back to 0; the shown
        // time changes only on the next tick.
        mLayout.setPalylistener(new ScrollLayout.ScrollListener() {
            @Override
            public void onScrollFinished() {
                mHandler.removeMessages(1000);
                mImgButton.setImageResource(AppSettings.getBgTxtColor() == 0 ? R.mipmap.play_play_icon : R.mipmap.play_play_icon_b);
                timeCount = 0;
            }
        });
        // Each touch on the layout toggles the bottom controls: passing true to
        // setBottomLayoutVisible hides them and false shows them. Returning false lets the layout
        // still handle the event.
        mLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppLogger.info(TAG, "onTouch in");
                if (mContolLayout != null) {
                    if (mContolLayout.getVisibility() == View.VISIBLE) {
                        setBottomLayoutVisible(true);
                        return false;
                    } else {
                        setBottomLayoutVisible(false);
                    }
                }
                return false;
            }
        });
        // Found after the touch listener above is set; that listener checks it for null when it
        // runs.
        mContolLayout = findViewById(R.id.bottom_layout);
        mContolLayout.setBackgroundColor(bgColor);
        applyTheme(AppSettings.getBgTxtColor());
        updateTimeText();

        Intent startIntent = getIntent();
        // If the extra exists but holds null, a blank PromptItem fills the two text views while
        // mItem stays null.
        if (startIntent.hasExtra("model")) {
            mItem = startIntent.getParcelableExtra("model");
            PromptItem item = mItem;
            if (item == null) item = new PromptItem();
            mLayout.topText.setText(item.getTitle());
            mLayout.bottomText.setText(item.getDescription());
        }
        // One page step for D-pad scrolling: the display height minus 55 dp. For example, 1920 px
        // at density 3 gives 1920 - 165 = 1755 px.
        mScroll = getResources().getDisplayMetrics().heightPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
        mLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                AppLogger.debug(TAG, "----mLayout keyCode----:" + keyCode);
                return false;
            }
        });

        // Used only by playFun, to save lastPlayTime when playback starts.
        mDao = new PromptDao(this);
        AppInitializer.initialize();
        AppInitializer.initialize(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also when destroyed without finish, as on rotation: no tick outlives the activity.
        mLayout.stopScroll();
        mHandler.removeMessages(1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLogger.info(TAG, "onkeydown" + keyCode);
        // Key-downs of SPACE, BUTTON_Y and BUTTON_SELECT are consumed, so only their key-ups act;
        // onKeyUp handles BUTTON_Y and BUTTON_SELECT.
        switch (keyCode) {
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * true hides the controls (GONE) and false shows them; nothing happens before mContolLayout is
     * found.
     */
    private void setBottomLayoutVisible(boolean isVisible) {
        if (mContolLayout != null) {
            if (isVisible) {
                mContolLayout.setVisibility(View.GONE);
            } else {
                mContolLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AppLogger.info(TAG, "----keycode:" + event.getKeyCode());
        switch (event.getKeyCode()) {
            // player
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_X:
                playFun();
                break;
            // Speed changes here take effect at once and are saved, but no seek bar is touched;
            // the limits match the dialog's (48 -> 50, 3 -> 1).
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_BUTTON_Y: {
                AppLogger.info(TAG, "speed in");
                int speed = AppSettings.getPlaySpeed();
                if (speed <= 48) {
                    AppLogger.info(TAG, "speed ++");
                    speed += 2;
                    AppSettings.setPlaySpeed(speed);
                    onSpeedChanged(speed);
                }
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_BUTTON_START: {
                AppLogger.info(TAG, "speed out");
                int speed = AppSettings.getPlaySpeed();
                if (speed >= 3) {
                    AppLogger.info(TAG, "speed --");
                    speed -= 2;
                    AppSettings.setPlaySpeed(speed);
                    onSpeedChanged(speed);
                }
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // onKeyUp receives only ACTION_UP events, so this check always holds; playback is
                // paused before the one-page step.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    pauseScroll();
                    scrollByStep(true);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    pauseScroll();
                    scrollByStep(false);
                }
                return true;
            // menu
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                // While the dialog is up, the key is swallowed so the menu isn't built a second
                // time.
                if (mDialog != null && mDialog.isShowing()) {
                    return true;
                }
                // A set touch flag means a dialog close key or a touch-down came just before; this
                // key-up then only clears it and falls through to super.
                if (!touch) {
                    showMenuDialog();
                } else {
                    touch = false;
                }
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                // Finishes unless a dialog close key cleared isEXIT; in that case this press only
                // re-arms it.
                if (isEXIT) {
                    finish();
                } else {
                    isEXIT = true;
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Moves the layout one page. translationY 0 is the top, and more negative values show later
     * text. D-pad down gives a negative step, and mirror mode flips the sign.
     */
    private void scrollByStep(boolean isDown) {
        boolean mirror = AppSettings.isTxtMirror();
        float tY = mLayout.getTranslationY();
        int h = mLayout.getScrollHeight();
        int step = isDown ? -mScroll : mScroll;
        if (mirror) {
            step = -step;
        }
        // Stops at the ends: no positive move at 0, and no further negative move once |tY| reaches
        // the scroll height.
        if ((step > 0 && tY == 0) || (step < 0 && Math.abs(tY) >= h)) {
            return;
        }
        if (step > 0) {
            // A positive step from within 30 px of the top snaps to 0. For example, tY -20 ends at
            // 0, while tY -3510 with a 1755 step ends at -1755.
            if (tY < 30 && tY > -30) {
                mLayout.setTranslationY(0);
                return;
            }
        }
        mLayout.setTranslationY(tY + step);
    }

    /**
     * Toggles playback. Starting resumes the clock from the current timeCount, stores lastPlayTime
     * and persists the item via the DAO when there is one.
     */
    private void playFun() {
        if (mLayout.scrolling) {
            mLayout.stopScroll();
            mHandler.removeMessages(1000);
            mImgButton.setImageResource(AppSettings.getBgTxtColor() == 0 ? R.mipmap.play_play_icon : R.mipmap.play_play_icon_b);
        } else {
            mLayout.startScroll();
            // Starting hides the bottom controls and sends the first tick at once, so the current
            // time shows before counting goes on.
            setBottomLayoutVisible(true);
            mHandler.sendEmptyMessage(1000);
            // Without a prompt (no or a null "model" extra) there is no row to store the time in.
            if (mItem != null) {
                mItem.lastPlayTime = System.currentTimeMillis();
                mDao.updatePrompt(mItem);
            }
            mImgButton.setImageResource(AppSettings.getBgTxtColor() == 0 ? R.mipmap.play_stop_icom : R.mipmap.play_stop_icom_b);
        }
    }

    // stops scrolling if it is running; does nothing otherwise
    private void pauseScroll() {
        // D-pad steps and drags call this before moving the layout by hand.
        if (mLayout.scrolling) {
            mLayout.stopScroll();
            mHandler.removeMessages(1000);
            mImgButton.setImageResource(AppSettings.getBgTxtColor() == 0 ? R.mipmap.play_play_icon : R.mipmap.play_play_icon_b);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.debug(TAG, "----onResume----");
        // On every resume the scroll view takes focus and the immersive, hidden-navigation flags
        // are applied again.
        scrollView.setFocusable(true);
        scrollView.requestFocus();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Handles the scroll view's touches: a short touch counts as a tap, and a vertical drag
        // moves the layout by hand.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch = true;
                downY = event.getY();
                y = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float y1 = event.getY();
                // Under 20 px between touch-down and touch-up counts as a tap and is passed on as
                // a click.
                if (Math.abs(y1 - y) < 20) {
                    scrollView.performClick();
                }
                touch = false;
                break;
            case MotionEvent.ACTION_MOVE:
                touch = false;
                float tY = mLayout.getTranslationY();
                float eventY = event.getY();
                // The lower limit here is the layout's measured height.
                int h = mLayout.getMeasuredHeight();
                float track = (eventY - downY);
                AppLogger.info(TAG, "---touch-tY:" + tY
                        + "---eventY:" + eventY + "---track:" + track);
                if ((track > 0 && tY == 0) || (track < 0 && Math.abs(tY) >= h)) {
                    return true;
                }
                // Upward drags always move. A downward drag moves only when the layout is 30 px or
                // more from the top, and otherwise snaps to 0. For example, tY -500 with track 40
                // goes to -460 and pauses playback, while tY -25 with track 10 becomes 0 without
                // pausing.
                if (track <= 0 || tY >= 30 || tY <= -30) {
                    pauseScroll();
                    mLayout.setTranslationY(track + tY);
                    downY = eventY;
                    return true;
                } else {
                    mLayout.setTranslationY(0);
                    return true;
                }
            default:
                break;
        }
        return false;
    }
}
