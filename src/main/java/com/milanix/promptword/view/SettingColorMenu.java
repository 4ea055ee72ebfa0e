/*
 * A row of round colour buttons, one per entry in AppSettings.bgColors, that acts as a
 * single-choice picker. The constructor adds the buttons with their index as tag and marks the one
 * matching the saved AppSettings.getBgTxtColor() index. A click re-marks the buttons and passes
 * the index to the listener set through setListener.
 */
package com.milanix.promptword.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import com.milanix.promptword.settings.AppSettings;

public class SettingColorMenu extends LinearLayout implements View.OnClickListener {

    private ColorListener listener;

    public SettingColorMenu(Context context) {
        this(context, null);
    }

    public SettingColorMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingColorMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initColorItems();
    }

    /**
     * 38 dp converted to pixels for the screen density, used as both width and height of each
     * button.
     */
    private int getItemSize(){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, getResources().getDisplayMetrics());
    }

    private void initColorItems(){
        int colorSize = AppSettings.bgColors.length;
        int currColor = AppSettings.getBgTxtColor();
        for (int i =0;i<colorSize;i++){
            CircleTextButton btn = new CircleTextButton(getContext(), i, AppSettings.bgColors, AppSettings.bgColorNames);
            LayoutParams params = new LayoutParams(getItemSize(),getItemSize());
            // Weight 1 shares any leftover space equally among the buttons.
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
        Log.i("SettingColorMenu","----onclick----"+view.getTag());
        // The tag is the Integer set in initColorItems, unboxed here; it equals the child position
        // because buttons were added in index order.
        int tag = (int) view.getTag();
        int count = getChildCount();
        CircleTextButton btn;
        // Every child must be a CircleTextButton.
        for (int i=0;i<count;i++){
            btn = (CircleTextButton) getChildAt(i);
            // Only the clicked button stays marked; e.g. clicking index 2 of 5 marks child 2 and
            // clears 0, 1, 3 and 4.
            if(tag == i){
                btn.setClicked(true);
            }else{
                btn.setClicked(false);
            }
        }
        if(listener != null){
            listener.onColorSelected(tag);
        }
    }

    public interface ColorListener{
        public void onColorSelected(int index);
    }

    public void setListener(ColorListener listener) {
        this.listener = listener;
    }
}
