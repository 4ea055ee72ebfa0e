/*
 * Bottom sheet built from a Bundle. onCreate reads the cancel title, the extra lines and whether a
 * tap outside closes it. onCreateView builds a dimmed full-screen FrameLayout with a bottom panel
 * and attaches it straight to the activity's decor view. Every tap goes through onClick, which
 * reads the tapped view's tag: the Edit and Delete ids go to the listener, cancel (tag 0) does
 * not, and both end in dismiss, which pops the back stack once. onDestroyView takes the views off
 * the window again.
 */
package com.milanix.promptword.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milanix.promptword.R;

/**
 * Sheet at the bottom of the screen over a dimmed background: the other titles as lines, an Edit
 * button (id 1), a Delete button (id 2) and the cancel button. It has no container, so it adds
 * its views to the activity's window itself and removes them when it goes.
 */
public class ActionSheet extends Fragment implements View.OnClickListener {
    /**
     * These ids are stored as button tags; 0 marks cancel, and the untagged background is told
     * apart by its null tag.
     */
    private static final int EDIT_ID = 1;
    private static final int DELETE_ID = 2;

    public OnButtonClickListener listener;
    /** True until the sheet is shown, and again once it is closed. */
    public boolean dismissed = true;

    private String cancelButtonTitle;
    private String[] otherButtonTitles;
    private boolean cancelableOnTouchOutside;
    private FrameLayout rootView;

    /**
     * Only context and fragment manager are set here; the other Builder fields keep their defaults
     * until the caller fills them.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        Builder builder = new Builder();
        builder.context = context;
        builder.fragmentManager = fragmentManager;
        return builder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created; a missing boolean reads as false,
        // so by default a tap outside does nothing.
        Bundle args = getArguments();
        cancelButtonTitle = args.getString("cancel_button_title");
        otherButtonTitles = args.getStringArray("other_button_titles");
        cancelableOnTouchOutside = args.getBoolean("cancelable_ontouchoutside");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        rootView = new FrameLayout(context);
        View background = new View(context);
        background.setBackgroundColor(context.getColor(R.color.sheet_dim));
        background.setOnClickListener(this);
        rootView.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(context.getColor(R.color.sheet_background));
        if (otherButtonTitles != null) {
            for (String title : otherButtonTitles) {
                TextView line = new TextView(context);
                line.setText(title);
                line.setTextColor(context.getColor(R.color.sheet_text));
                // Padding is in raw pixels; these lines carry no tag or listener, so tapping them
                // does nothing.
                line.setPadding(32, 16, 32, 16);
                panel.addView(line);
            }
        }
        panel.addView(createButton(context, getString(R.string.edit), EDIT_ID));
        panel.addView(createButton(context, getString(R.string.delete), DELETE_ID));
        panel.addView(createButton(context, cancelButtonTitle, 0));
        rootView.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        ((ViewGroup) getActivity().getWindow().getDecorView()).addView(rootView);
        // Fragment's default onCreateView returns null, so the fragment owns no view of its own
        // and the sheet lives only in the decor view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private Button createButton(Context context, String title, int id) {
        Button button = new Button(context);
        button.setText(title);
        button.setTag(id);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        // The dimmed background has no tag: a tap there closes the sheet only when allowed.
        if (v.getTag() == null) {
            if (cancelableOnTouchOutside) {
                dismiss();
            }
            return;
        }
        int id = (Integer) v.getTag();
        // The listener runs before the sheet closes; with a null listener the buttons only close
        // it.
        if (id != 0 && listener != null) {
            listener.onButtonClick(id);
        }
        dismiss();
    }

    private void dismiss() {
        // Guards against a second pop, for example from a quick second tap before the back stack
        // change has run.
        if (dismissed) {
            return;
        }
        dismissed = true;
        getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        ((ViewGroup) getActivity().getWindow().getDecorView()).removeView(rootView);
        // Set here too, so a sheet removed without dismiss, such as by a back-stack pop elsewhere,
        // reads as closed.
        dismissed = true;
        super.onDestroyView();
    }

    public static class Builder {
        public Context context;
        public FragmentManager fragmentManager;
        /**
         * Default tag under which the sheet can be found in the fragment manager.
         */
        public String tag = "actionSheet";
        public String cancelButtonTitle;
        public String[] otherButtonTitles;
        public boolean cancelableOnTouchOutside;
        public OnButtonClickListener listener;
    }

    public interface OnButtonClickListener {
        void onButtonClick(int id);
    }
}
