/*
 * Checks, as a logged-in personal user on the personal tab, that tapping the second QR code opens
 * a full-screen pager holding both codes and positioned on the second one. It also checks that the
 * call button hands a dial intent with the operator's number to the dialer.
 */
package hdu.com.rmsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hdu.com.rmsearch.AppRun;
import hdu.com.rmsearch.R;

import androidx.viewpager.widget.ViewPager;

/** Contact the operator: the QR codes full screen, the phone in the dialer. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsJobTest {
    private final AppRun run = new AppRun();

    @Before
    public void fresh() {
        AppRun.freshPrefs();
    }

    @After
    public void stop() {
        // Preferences are reset after the test as well as before, so its login does not remain for
        // a later test.
        AppRun.freshPrefs();
        run.stop();
    }

    @Test
    public void qrCodeOpensFullScreenAndTheNumberOpensTheDialer() {
        MainActivity main = AppRun.startLoggedIn(run.registeredUser("12900000001", "abcd1234", "P"));
        main.findViewById(R.id.rb_personal).performClick();
        // The personal tab builds its views after the click, so the test waits for ll_contact_us
        // to exist before tapping it.
        AppRun.idleUntil(() -> main.findViewById(R.id.ll_contact_us) != null);
        main.findViewById(R.id.ll_contact_us).performClick();
        ContactUsActivity contact = AppRun.follow(main);

        contact.findViewById(R.id.code_2).performClick();
        FullImageViewActivity full = AppRun.follow(contact);
        assertEquals(2, full.getIntent().getStringArrayListExtra("path").size());
        assertEquals(1, ((ViewPager) full.findViewById(R.id.viewPager)).getCurrentItem());

        contact.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345678901", dial.getDataString());
    }
}
