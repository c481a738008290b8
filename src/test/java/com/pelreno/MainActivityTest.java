/*
 * Exercises each MainActivity button by tapping it and inspecting the Intent that Robolectric
 * records instead of starting. Where a screen follows, open checks that the intent names that
 * class and builds the screen from it by hand. It also checks the launch analytics log and the
 * Rate us fallback from the market address to the web store. Finally it checks that a url given at
 * launch or by the INTENT_FILTER broadcast opens WebviewActivity for an https address but not for
 * ftp or javascript ones.
 */
package com.pelreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelreno.model.GifMovieView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PickerShadow.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void start() {
        // setupActivity creates, starts and resumes a fresh MainActivity for each test.
        main = Robolectric.setupActivity(MainActivity.class);
    }

    private Intent tapButton(int id) {
        Touch.tap(main.findViewById(id));
        // Gives null if the tap started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails the test if the tap opened some other screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void startShowsTheButtonsAndTabNamesAndLogsLaunch() {
        // All eight main-screen buttons must be visible and have a label.
        int[] ids = {R.id.btnEmojis, R.id.btnGIFs, R.id.btnSetupKeyboard, R.id.btnTellAFriend,
                R.id.btnRateUs, R.id.btnAbout, R.id.btnMessages, R.id.btnFooter};
        for (int id : ids) {
            Button button = main.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertTrue(button.getText().length() > 0);
        }
        // Before any catalog is loaded, the tabs carry their default names.
        assertEquals("EMOJIS", ((Button) main.findViewById(R.id.btnEmojis)).getText().toString());
        assertEquals("GIFS", ((Button) main.findViewById(R.id.btnGIFs)).getText().toString());
        // The analytics call is seen as a log line captured by ShadowLog under this tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("select_content") && log.msg.contains("launch")));
    }

    @Test
    public void setupKeyboardShowsInstructionsGifAndPicker() {
        SetupActivity setup = open(SetupActivity.class, tapButton(R.id.btnSetupKeyboard));
        CharSequence text = ((TextView) setup.findViewById(R.id.txvSetupDescription)).getText();
        assertTrue(text.toString().startsWith("Open Settings, then"));
        // Part of the instructions is styled, so the text is a Spanned with at least one
        // StyleSpan.
        assertTrue(((Spanned) text).getSpans(0, text.length(), StyleSpan.class).length > 0);
        RelativeLayout frame = setup.findViewById(R.id.rlFrame);
        // The animated instructions are the last child added to the frame.
        assertTrue(frame.getChildAt(frame.getChildCount() - 1) instanceof GifMovieView);

        // The count is static and carries over between tests, so it is compared with its value
        // before the tap.
        int shown = PickerShadow.shown;
        Touch.tap(setup.findViewById(R.id.imvSetting));
        assertEquals(shown + 1, PickerShadow.shown);
        Touch.tap(setup.findViewById(R.id.imvGoBack));
        assertTrue(setup.isFinishing());
    }

    @Test
    public void tellAFriendSharesPictureAndText() {
        Intent chooser = tapButton(R.id.btnTellAFriend);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared picture is the app's drawable named share, given as an android.resource URI.
        assertEquals(Uri.parse("android.resource://com.pelreno/drawable/share"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Globals.ShareText, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateUsOpensMarketElseTheWebStore() {
        // With activity checks off, the market intent counts as startable, so it is the one used.
        assertEquals("market://details?id=com.example.campusmoji",
                tapButton(R.id.btnRateUs).getDataString());

        String web = "http://play.google.com/store/apps/details?id=com.example.campusmoji";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // checkActivities(true) makes startActivity fail for intents that nothing resolves, so the
        // market address is refused and the web address, which the browser entry resolves, is used
        // instead.
        shadowOf(main.getApplication()).checkActivities(true);
        assertEquals(web, tapButton(R.id.btnRateUs).getDataString());
    }

    @Test
    public void aboutOpensAboutActivity() {
        AboutActivity about = open(AboutActivity.class, tapButton(R.id.btnAbout));
        assertTrue(((TextView) about.findViewById(R.id.txvAbout)).getText().toString()
                .contains(Globals.AboutLink));
    }

    @Test
    public void messagesAndFooterOpenTheirAddresses() {
        WebviewActivity messages = open(WebviewActivity.class, tapButton(R.id.btnMessages));
        // The WebView shadow records the loaded address; no page is fetched.
        assertEquals(Globals.MessagesUrl,
                shadowOf((WebView) messages.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Messages",
                ((TextView) messages.findViewById(R.id.txvTitle)).getText().toString());
        Touch.tap(messages.findViewById(R.id.imvGoBack));
        assertTrue(messages.isFinishing());

        WebviewActivity footer = open(WebviewActivity.class, tapButton(R.id.btnFooter));
        assertEquals(Globals.CtaUrl,
                shadowOf((WebView) footer.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void pushedHttpAddressOpensWebviewOtherValuesDoNot() {
        String url = "https://news.campus.example/today";
        // A url extra on the launch intent opens a WebviewActivity right after setup.
        MainActivity pushed = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        assertEquals(url, shadowOf(pushed).getNextStartedActivity().getStringExtra("url"));

        MainActivity other = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("url", "ftp://files.campus.example")).setup().get();
        // An ftp address starts no activity.
        assertNull(shadowOf(other).getNextStartedActivity());

        // The broadcast reaches the receiver registered for INTENT_FILTER, and idling runs its
        // onReceive; a javascript address opens nothing.
        main.sendBroadcast(new Intent("INTENT_FILTER").putExtra("url", "javascript:alert(1)"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        main.sendBroadcast(new Intent("INTENT_FILTER").putExtra("url", url));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(url, opened.getStringExtra("url"));
        // Android delivers no other app's broadcast to a receiver registered not exported.
        assertTrue(shadowOf(main.getApplication()).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.intentFilter.hasAction("INTENT_FILTER"))
                .allMatch(receiver -> (receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
    }
}
