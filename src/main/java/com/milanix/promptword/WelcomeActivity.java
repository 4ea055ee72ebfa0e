/*
 * Shows a splash layout for two seconds and then routes to MainActivity. If AppSettings.isOpen()
 * is already true, it goes straight there. Otherwise it first shows a privacy dialog, where
 * agreeing calls markOpened and cancelling goes on without it. Both dialog buttons and the direct
 * path finish this activity.
 */
package com.milanix.promptword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.base.util.DensityUtil;
import com.milanix.promptword.settings.AppSettings;

public class WelcomeActivity extends Activity {

    /**
     * Created in onCreate on the main thread, so the delayed runnable runs there and may work with
     * views.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
        setContentView(R.layout.welcome_layout);
        handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!AppSettings.isOpen()) {
                    final Dialog dialog = new Dialog(WelcomeActivity.this, R.style.MenuDialog);
                    View contentView = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.privacy_dialog, null);
                    dialog.setContentView(contentView);
                    // A touch outside the dialog doesn't close it; it is left through its two
                    // buttons.
                    dialog.setCanceledOnTouchOutside(false);
                    Window dialogWindow = dialog.getWindow();
                    dialogWindow.setGravity(Gravity.CENTER);
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    contentView.measure(0, 0);
                    lp.x = 0;
                    lp.y = 0;
                    // Width is the display width minus 48 dp, and height is a fixed 330 dp. For
                    // example, 1080 px at density 3 gives 1080 - 144 = 936 px wide and 990 px
                    // tall.
                    lp.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(WelcomeActivity.this, 48);
                    lp.height = DensityUtil.dip2px(WelcomeActivity.this, 330);
                    lp.alpha = 9f;
                    dialogWindow.setAttributes(lp);

                    TextView tvUserPrivacyProtocol = contentView.findViewById(R.id.tv_user_privacy_protocol);
                    // The whole link string is one clickable span that opens PrivacyActivity,
                    // drawn in the bright blue colour with no underline.
                    SpannableString ss = new SpannableString(getResources().getString(R.string.tips_privacy_text));
                    ClickableSpan privacyLink = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(WelcomeActivity.this, PrivacyActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(getResources().getColor(R.color.blue_light_bright));
                            ds.setUnderlineText(false);
                        }
                    };
                    ss.setSpan(privacyLink, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The text reads statement, then link, then end string; setMovementMethod is
                    // needed for the span to receive clicks.
                    tvUserPrivacyProtocol.setText(R.string.tips_privacy_statement);
                    tvUserPrivacyProtocol.append(ss);
                    tvUserPrivacyProtocol.append(getResources().getString(R.string.tips_privacy_end));
                    tvUserPrivacyProtocol.setMovementMethod(LinkMovementMethod.getInstance());

                    contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel goes on to MainActivity without calling markOpened.
                            dialog.dismiss();
                            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                            finish();
                        }
                    });
                    contentView.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records agreement through markOpened before moving on.
                            AppSettings.markOpened();
                            dialog.dismiss();
                            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                            finish();
                        }
                    });

                    dialog.show();
                } else {
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                    WelcomeActivity.this.finish();
                }
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending routing runnable, so closing the splash within two seconds doesn't
        // open MainActivity afterwards.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
