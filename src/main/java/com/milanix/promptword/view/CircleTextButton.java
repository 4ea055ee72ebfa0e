/*
 * Draws a round, labelled button entirely in onDraw, using an index that picks the fill colour
 * from circleColors, the label from textIds and the text colour from AppSettings.textColors.
 * Layout moves the circle's centre to the middle of the view, and setClicked stores a selection
 * flag and forces a redraw. Rings for clicked, focused and index 1 are painted first, slightly
 * larger than the fill, so only their rims show around it.
 */
package com.milanix.promptword.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.ImageButton;

import com.milanix.promptword.settings.AppSettings;

@SuppressLint("AppCompatCustomView")
public final class CircleTextButton extends ImageButton {

    private int index;
    /**
     * Field initializers run after super(context), so getResources() already works here; the 14sp
     * radius is fixed in pixels at construction.
     */
    private float radius = spToPx(14f);
    /**
     * The centre starts at one radius from the top-left corner and stays there until onLayout
     * replaces it with half the view size.
     */
    private float centerX = radius;
    private float centerY = radius;

    /**
     * textPaint draws the label; circlePaint is reused for every ring and the fill, so each draw
     * step sets its own colour first.
     */
    private Paint textPaint;
    private Paint circlePaint;

    private boolean clicked;

    private int[] textIds;
    private int[] circleColors;


    public CircleTextButton(Context context, int index, int[] circleColors, int[] textIds) {
        super(context);
        this.index = index;

        circlePaint = new Paint();
        textPaint = new Paint();
        textPaint.setTextSize(spToPx(12f));

        textPaint.setColor(AppSettings.textColors[index]);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setTextAlign(Paint.Align.CENTER);
        this.circleColors = circleColors;
        this.textIds = textIds;
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                               dp,
                                               getResources().getDisplayMetrics());
    }

    private int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                                               sp,
                                               getResources().getDisplayMetrics());
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(clicked) {
            circlePaint.setColor(Color.GREEN);
            circlePaint.setAntiAlias(true);
            // The green ring is 1dp wider than the fill; when the button is also focused, the 2dp
            // gray ring drawn next covers it entirely.
            canvas.drawCircle(centerX, centerY, radius + dpToPx(1f), circlePaint);
        }

        if(isFocused()) {
            circlePaint.setColor(Color.GRAY);
            circlePaint.setAntiAlias(true);
            canvas.drawCircle(centerX, centerY, radius + dpToPx(2f), circlePaint);
        }

        if (index == 1) {
            circlePaint.setColor(AppSettings.textColors[index]);
            circlePaint.setAntiAlias(true);
            // This extra ring is 1 pixel wider, not 1dp, and uses the same colour as the label
            // text.
            canvas.drawCircle(centerX, centerY, radius + 1f, circlePaint);
        }

        circlePaint.setColor(circleColors[index]);
        circlePaint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        Paint.FontMetrics fontMetrics = circlePaint.getFontMetrics();
        // The baseline drops below the centre by half of circlePaint's font height plus 1dp, with
        // the text centred horizontally by textPaint's CENTER alignment.
        float textBaseY = centerY + (fontMetrics.bottom - fontMetrics.top) / 2 + dpToPx(1f);
        canvas.drawText(getResources().getString(textIds[index]), centerX, textBaseY, textPaint);

    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        //确认控件的XY坐标点
        centerX = (right - left) / 2;
        centerY = (bottom - top) / 2;

        invalidate();
    }

    /**
     * Shows or clears the green selection ring; the caller decides which buttons are marked.
     */
    public final void setClicked(boolean clicked) {
        this.clicked = clicked;
        invalidate();
    }
}
