/*
 * A ScrollView that always claims it can scroll vertically and holds a mirror flag, seeded from
 * AppSettings.isTxtMirror() and replaced through setMirror.
 */
package com.milanix.promptword.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ScrollView;
import com.milanix.promptword.settings.AppSettings;

public class MyScrollView extends ScrollView {

    private boolean mirror = AppSettings.isTxtMirror();

    public MyScrollView(Context context) {
        this(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns true for both directions, even when the content is already at the top or bottom
     * edge.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Stores the flag and calls invalidate() to request a redraw.
     */
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        invalidate();
    }
}
