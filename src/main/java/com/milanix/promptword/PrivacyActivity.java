package com.milanix.promptword;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Shows the privacy statement; Back or the back button closes it.
 */
public class PrivacyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_layout);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
