/*
 * A vertical layout that shows a one-line title above the prompt text and auto-scrolls upward by
 * shifting its own translationY. onLayout computes how far it may travel. startScroll begins a
 * chain of main-thread handler messages, each moving the layout one step and queuing the next, and
 * stopScroll removes the queued step. When the travel is used up, the listener is told after a
 * delay and the layout slides back into place. Text size, colour, line spacing and mirroring come
 * from AppSettings at construction and can be changed through the setters.
 */
package com.milanix.promptword.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.base.util.DensityUtil;
import com.milanix.promptword.settings.AppSettings;
import com.milanix.promptword.util.AppLogger;

public class ScrollLayout extends LinearLayout {
    private static final String TAG = ScrollLayout.class.getSimpleName();
    private int scrollHeight;
    private ScrollListener listener;
    /**
     * Each scroll step moves the layout speed / 4 pixels; setSpeed replaces this value.
     */
    private float speed = AppSettings.getPlaySpeed();

    /**
     * Set by startScroll and cleared by stopScroll and when the scroll ends; the handler itself
     * does not read it.
     */
    public boolean scrolling;
    private Context context;
    public MirrorTextView topText,bottomText;
    private boolean mirror;

    public ScrollLayout(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        this.context = context;
        mirror = AppSettings.isTxtMirror();
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);
        this.setOrientation(LinearLayout.VERTICAL);
        int txtSize = AppSettings.getTextSize();
        int lineSpace = AppSettings.getTextLineSpace();
        int txtColor = AppSettings.textColors[AppSettings.getBgTxtColor()];
        //上方文本内容
        topText = new MirrorTextView(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = dpToPx(45);
        params.rightMargin = dpToPx(45);
        params.topMargin = dpToPx(40);
        // The title is kept to one line, cut off with an ellipsis, and drawn 4 sp larger than the
        // body text.
        topText.setMaxLines(1);
        topText.setEllipsize(TextUtils.TruncateAt.END);
        topText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
        topText.setLayoutParams(params);
        topText.setTextColor(txtColor);
        topText.setTextSize(txtSize + 4);
        topText.setMirror(mirror);
        // The line-spacing setting is in dp and is converted to pixels here as the extra space
        // added to each line.
        topText.setLineSpacing(DensityUtil.dip2px(getContext(), lineSpace), 1.0f);
        addView(topText);
        LayoutParams bottomParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParams.leftMargin = dpToPx(32);
        bottomParams.rightMargin = dpToPx(32);
        bottomParams.topMargin = dpToPx(16);
        //下方提词内容
        bottomText = new MirrorTextView(context);
        bottomText.setGravity(Gravity.LEFT);
        bottomText.setTextColor(txtColor);
        bottomText.setTextSize(txtSize);
        bottomText.setLineSpacing(DensityUtil.dip2px(getContext(), lineSpace), 1.0f);
        bottomText.setLayoutParams(bottomParams);
        bottomText.setMirror(mirror);
        addView(bottomText);
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Each call queues one step message, and that chain then keeps itself going until the travel
     * ends or stopScroll removes the pending step.
     */
    public final void startScroll() {
        scrolling = true;
        handler.sendEmptyMessage(1000);
    }
    public final void stopScroll(){
        scrolling = false;
        handler.removeMessages(1000);
    }
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public int getScrollHeight() {
        return scrollHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Travel is the layout height minus half the screen height; e.g. a 3000 px layout on a
        // 1920 px screen gives 3000 - 960 = 2040 px. Content shorter than half the screen gives
        // zero or less, which ends scrolling at once.
        scrollHeight = (b-t) - dm.heightPixels/2;
    }

    /**
     * index selects from AppSettings.textColors; an index outside that array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setBGFontColor(int index) {
        AppLogger.info("Layout","---color:"+index);
        topText.setTextColor(AppSettings.textColors[index]);
        bottomText.setTextColor(AppSettings.textColors[index]);
    }
    public void setMirror(boolean mirror) {
        topText.setMirror(mirror);
        bottomText.setMirror(mirror);
        this.mirror = mirror;
        invalidate();
    }
    public void setPalylistener(ScrollListener scrollListener) {
        listener = scrollListener;
    }

    public void setSpeed(int level) {
        speed = level;
    }

    /**
     * Keeps the title 4 sp above the body, as the constructor does.
     */
    public void setTextSize(int textSize) {
        topText.setTextSize(textSize + 4);
        bottomText.setTextSize(textSize);
    }

    public void setlineSpace(int lineSpace) {
        topText.setLineSpacing(lineSpace, 1.0f);
        bottomText.setLineSpacing(lineSpace, 1.0f);
    }

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg){
            super.handleMessage(msg);
            if(msg.what == 1000){
                // No room to travel: stop without moving and notify the listener right away.
                if (scrollHeight <= 0) {
                    scrolling = false;
                    if(listener != null)
                        listener.onScrollFinished();
                    return;
                }
                float tY = getTranslationY();
                AppLogger.debug(TAG, "----Y:" + getY());
                AppLogger.debug(TAG, "----Ty:"+tY + "---layoutH:" + scrollHeight);
                // Translation grows negative while moving up, so its absolute value is compared
                // with the travel; e.g. speed 8 moves 2 px per step, and the next step is queued
                // with no delay.
                if (Math.abs(tY) < scrollHeight) {
                    setTranslationY(tY - (ScrollLayout.this.speed / 4.0F));
                    handler.sendEmptyMessage(1000);
                    return;
                }

                // Travel reached: after 3 s the listener is notified, the layout is placed
                // scrollHeight pixels below its rest position and animated back to 0 over 300 ms.
                scrolling = false;
                if (ScrollLayout.this.listener != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            listener.onScrollFinished();
                            setTranslationY(scrollHeight);
                            animate().translationY(0.0F).setDuration(300L).start();
                        }
                    }, 3000L);
                }
            }
        }
    };


    public interface ScrollListener {
        public void onScrollFinished();
    }
}
