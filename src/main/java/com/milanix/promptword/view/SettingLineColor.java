/*
 * A row of round line-colour buttons, one per entry in AppSettings.lineColors, that acts as a
 * single-choice picker. The constructor adds the buttons tagged with their index and marks the one
 * equal to the saved AppSettings.getBgLineColor() index. A click marks only that button and
 * reports the index to the LineColorListener given to setListener.
 */
package com.milanix.promptword.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import com.milanix.promptword.settings.AppSettings;
import com.milanix.promptword.util.AppLogger;

public class SettingLineColor extends LinearLayout implements View.OnClickListener {

    private LineColorListener listener;

    public SettingLineColor(Context context) {
        this(context, null);
    }

    public SettingLineColor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingLineColor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initLineItems();
    }

    /**
     * Converts 38 dp to pixels for the screen density; the result is used for both sides of each
     * button.
     */
    private int getItemSize(){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, getResources().getDisplayMetrics());
    }

    private void initLineItems(){
        int colorSize = AppSettings.lineColors.length;
        int currColor = AppSettings.getBgLineColor();
        for (int i =0;i<colorSize;i++){
            CircleTextButton btn = new CircleTextButton(getContext(), i, AppSettings.lineColors, AppSettings.lineColorNames);
            LayoutParams params = new LayoutParams(getItemSize(),getItemSize());
            // Equal weights split any spare room in the row evenly between the buttons.
            params.weight = 1f;
            params.gravity = Gravity.CENTER;
            btn.setBackgroundColor(Color.WHITE);
            btn.setLayoutParams(params);
            btn.setTag(i);
            btn.setOnClickListener(this);
            if(i == currColor)
                btn.setClicked(true);
            addView(btn);
        }
    }

    @Override
    public void onClick(View view) {
        AppLogger.info("SettingColorMenu","----onclick----"+view.getTag());
        // Unboxes the Integer tag from initLineItems; it matches the child position because
        // children were added in index order.
        int tag = (int) view.getTag();
        int count = getChildCount();
        CircleTextButton btn;
        // Each child is cast to CircleTextButton.
        for (int i=0;i<count;i++){
            btn = (CircleTextButton) getChildAt(i);
            // Marks the clicked child and clears the rest; e.g. a click on index 0 of 4 marks
            // child 0 and clears 1 to 3.
            if(tag == i){
                btn.setClicked(true);
            }else{
                btn.setClicked(false);
            }
        }
        // With no listener set, a click only changes which button is marked.
        if(listener != null){
            listener.onLineColorSelected(tag);
        }
    }

    public interface LineColorListener {
        public void onLineColorSelected(int index);
    }

    public void setListener(LineColorListener listener) {
        this.listener = listener;
    }
}
