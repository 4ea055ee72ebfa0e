/*
 * Checks the launcher's flow: a splash that waits 2 s, then a consent dialog on first use. Agree
 * stores consent and opens the list, while cancel opens the list but asks again on the next
 * launch. The dialog's link opens the privacy page. Each launch goes through the welcome field,
 * which assertListOpened reads, so launch must run first.
 */
package com.milanix.promptword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.milanix.promptword.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The launcher's splash, the first-use consent dialog and the privacy page. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends AppTest {

    /**
     * Set by each launch and read by assertListOpened, so it always refers to the most recent
     * launch.
     */
    private WelcomeActivity welcome;

    private Dialog launch() {
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Runs 2 s of looper time, enough for the splash delay, then returns the dialog shown, or
        // null when consent is already stored.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return ShadowDialog.getLatestDialog();
    }

    private void assertListOpened() {
        // The list must be started and the splash finished, whichever button was pressed or if no
        // dialog appeared.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void firstLaunchAsksAfterSplashAndAgreeIsRemembered() {
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // At 1900 ms no dialog exists yet; the next 100 ms reach exactly 2000 ms, where it must
        // appear.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());

        consent.findViewById(R.id.agree).performClick();
        assertFalse(consent.isShowing());
        assertTrue(AppSettings.isOpen());
        assertListOpened();

        // Clears the remembered latest dialog so the dialog from the first launch cannot be
        // mistaken for one from the second.
        ShadowDialog.reset();
        // With consent stored, the second launch shows no dialog and goes straight to the list.
        assertNull(launch());
        assertListOpened();
    }

    @Test
    public void cancelOpensListAndAsksAgainNextLaunch() {
        launch().findViewById(R.id.cancel).performClick();
        assertListOpened();
        assertFalse(AppSettings.isOpen());

        ShadowDialog.reset();
        // Cancel stored nothing, so the next launch shows the dialog again.
        assertTrue(launch().isShowing());
    }

    @Test
    public void consentLinkOpensPrivacyPageWhichBackCloses() {
        TextView text = launch().findViewById(R.id.tv_user_privacy_protocol);
        Spanned spanned = (Spanned) text.getText();
        // The first clickable span must cover exactly the tips_privacy_text string inside the
        // consent text.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(welcome.getString(R.string.tips_privacy_text),
                spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        links[0].onClick(text);

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        // The privacy text has to be on screen, meaning the view and all of its ancestors are
        // visible, not merely present in the layout.
        assertTrue(findText(privacy.getWindow().getDecorView(), privacy.getString(R.string.privacy_content)).isShown());
        privacy.findViewById(R.id.back_btn).performClick();
        assertTrue(privacy.isFinishing());
    }
}
