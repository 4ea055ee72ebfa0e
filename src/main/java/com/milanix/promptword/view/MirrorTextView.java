/*
 * Flips the text by scaling the canvas by -1 along x around the view's centre during onDraw;
 * setMirror stores the flag and redraws.
 */
package com.milanix.promptword.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

/**
 * TextView that can draw its text flipped left to right, for reading through a teleprompter's
 * glass.
 */
@SuppressLint("AppCompatCustomView")
public class MirrorTextView extends TextView {
    private boolean mirror;

    public MirrorTextView(Context context) {
        super(context);
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mirror) {
            canvas.save();
            // A pivot at the centre maps column x to width minus x, e.g. 10 to 190 in a 200 px
            // view, which keeps the text inside the bounds.
            canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
