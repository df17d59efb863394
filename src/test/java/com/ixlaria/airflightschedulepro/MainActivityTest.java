/*
 * Robolectric tests of the app's screens: the main screen and its navigation drawer, the By
 * Airport and By Route web screens it starts, the policy screen, the rate link, and the web-view
 * behaviour all three web screens share. Each test builds a screen through its whole start-up with
 * setup(). It then drives the screen through shadows, menu actions or callbacks taken from the
 * WebView, and checks views, started intents and dialogs. Three helpers carry the common steps:
 * select fires a drawer menu item, settle runs the drawer's slide, and checkWebScreen follows a
 * drawer item to its screen and checks that screen. Network state, web history and ad logs are set
 * up or cleared per test or per loop pass.
 */
package com.ixlaria.airflightschedulepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ixlaria.activity_folder.By_Airport_Activity;
import com.ixlaria.activity_folder.By_Route_Activity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The screens that load a web page; the looping tests expect the same progress, offline and ad
     * behaviour on each, and subList(1, 3) picks the two that are not MainActivity.
     */
    private static final List<Class<? extends AppCompatActivity>> WEB_SCREENS =
            Arrays.asList(MainActivity.class, By_Airport_Activity.class, By_Route_Activity.class);
    /**
     * The page the main screen loads at start, also used as the first history entry in the back
     * test.
     */
    private static final String BY_FLIGHT = "http://www.flightstats.com/go/Mobile/flightStatusByFlight.do";

    @Test
    public void startLoadsTheByFlightPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webView);

        // The shadow keeps only the URL of the most recent loadUrl call, so any later load during
        // setup would also fail this check.
        assertEquals(BY_FLIGHT, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
    }

    @Test
    public void byFlightClosesTheDrawerAndSetsTheTitle() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer at once; closing it still animates, which is why settle
        // runs after the menu action.
        drawer.openDrawer(GravityCompat.START, false);

        select(activity, R.id.nav_by_flight);
        settle(drawer);

        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("By Flight", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void byAirportOpensItsPageWithUpThatFinishes() {
        // The expected URL must match the screen's loadUrl argument character for character,
        // including everything after the semicolon.
        checkWebScreen(R.id.nav_by_airport, By_Airport_Activity.class, "By Airport",
                "http://www.flightstats.com/go/Mobile/flightStatusByAirport.do;jsessionid=5845652F8C713EF1DEB37C40081C4D44.web3:8009");
    }

    @Test
    public void byRouteOpensItsPageWithUpThatFinishes() {
        checkWebScreen(R.id.nav_by_route, By_Route_Activity.class, "By Route",
                "http://www.flightstats.com/go/Mobile/flightStatusByRoute.do;jsessionid=6F72EEF1538F91297296B07CFACBBD17.web1:8009");
    }

    @Test
    public void privacyPolicyOpensThePolicyText() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(activity, R.id.nav_policy);

        // getNextStartedActivity pops the intent recorded by startActivity, and the policy screen
        // is then built from that same intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), started.getComponent().getClassName());
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, started).setup().get();
        TextView text = policy.findViewById(R.id.policy_text);
        // Comparing against the string resource keeps the check valid when the policy wording
        // changes.
        assertEquals(policy.getString(R.string.privacy_policy), text.getText().toString());
        assertEquals("Privacy Policy", policy.getSupportActionBar().getTitle());
    }

    @Test
    public void rateUsOpensTheStoreOrElseItsWebPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(activity, R.id.nav_rate_us);
        // Activity checks are off by default, so the market intent is recorded even though nothing
        // handles it.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ixlaria.airflightschedulepro", store.getDataString());

        // No store app: only a browser can open the link.
        Intent browser = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.ixlaria.airflightschedulepro"));
        // A resolve entry with any package and activity name is enough for the package manager to
        // report a handler for the browser intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, info);
        // From here startActivity throws ActivityNotFoundException for any intent that nothing
        // resolves, so the market link fails and the screen must fall back to the http link
        // registered above.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        select(activity, R.id.nav_rate_us);
        assertEquals(browser.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void withoutNetworkEachScreenShowsTheAlertAndOkCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what ConnectionFinder reads as offline, so each screen should
        // show the alert instead of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        for (Class<? extends AppCompatActivity> screen : WEB_SCREENS) {
            AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
            // getLatestDialog returns the last dialog shown anywhere, so each loop pass reads the
            // alert that its own screen just opened.
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            // The title id comes from the appcompat library because the dialog is the support
            // AlertDialog.
            TextView title = alert.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            assertEquals("No Internet Connection", title.getText().toString());
            assertNotNull(((ImageView) alert.findViewById(android.R.id.icon)).getDrawable());
            WebView web = activity.findViewById(R.id.webView);
            // Null means loadUrl was never called on this WebView.
            assertNull(shadowOf(web).getLastLoadedUrl());

            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // AlertDialog delivers button clicks through a message on the main looper, so the
            // looper must run before the finish check.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void pageLoadingShowsProgressThenThePageOnEachScreen() {
        for (Class<? extends AppCompatActivity> screen : WEB_SCREENS) {
            AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
            WebView web = activity.findViewById(R.id.webView);
            ShadowWebView shadow = shadowOf(web);
            View overlay = activity.findViewById(R.id.progressBarLayout);

            // Calls the screen's chrome client directly, since no page really loads; at 40 the
            // overlay covers the page and the page is hidden.
            shadow.getWebChromeClient().onProgressChanged(web, 40);
            assertEquals("40 %", ((TextView) activity.findViewById(R.id.intProgress)).getText().toString());
            assertEquals(40, ((ProgressBar) activity.findViewById(R.id.progressbar)).getProgress());
            assertEquals(View.VISIBLE, overlay.getVisibility());
            assertEquals(View.GONE, web.getVisibility());
            // Reaching 100 is what swaps the overlay back out for the page.
            shadow.getWebChromeClient().onProgressChanged(web, 100);
            assertEquals(View.GONE, overlay.getVisibility());
            assertEquals(View.VISIBLE, web.getVisibility());

            // A new page start hides the web view again until the finish handling reveals it.
            shadow.getWebViewClient().onPageStarted(web, "http://example.com/next", null);
            assertEquals(View.GONE, web.getVisibility());
            shadow.getWebViewClient().onPageFinished(web, "http://example.com/next");
            // Checks only that the injected script targets index 8 of the whiteContentBox
            // elements, not what the script does.
            assertTrue(shadow.getLastEvaluatedJavascript().contains("whiteContentBox')[8]"));
            // The page stays hidden for 4000 ms after finishing: at 3900 ms it is still gone, and
            // the next 100 ms runs the delayed reveal.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
            assertEquals(View.GONE, web.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(View.VISIBLE, web.getVisibility());

            // A true result means the client handled the link itself, which it does by loading the
            // link in the same WebView.
            assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/link"));
            assertEquals("http://example.com/link", shadow.getLastLoadedUrl());
        }
    }

    @Test
    public void backClosesDrawerThenGoesBackThenAsksToExit() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        WebView web = activity.findViewById(R.id.webView);
        // Two history entries make canGoBack true, so the second back press goes back instead of
        // asking to exit.
        shadowOf(web).pushEntryToHistory(BY_FLIGHT);
        shadowOf(web).pushEntryToHistory("http://example.com/next");

        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // An open drawer takes the back press, so the web view must not have been asked to go
        // back.
        assertEquals(0, shadowOf(web).getGoBackInvocations());

        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // goBack removed one of the two entries, so canGoBack is now false and this press asks to
        // exit.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = exit.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Exit Application.!", title.getText().toString());
        // The negative button keeps the app running, so only the dialog should close.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        // A second exit prompt, which is accepted this time.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheOtherScreensWalksHistoryThenLeaves() {
        // subList(1, 3) gives By Airport and By Route, which should leave without a prompt once
        // their history runs out.
        for (Class<? extends AppCompatActivity> screen : WEB_SCREENS.subList(1, 3)) {
            AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
            WebView web = activity.findViewById(R.id.webView);
            shadowOf(web).pushEntryToHistory("http://example.com/first");
            shadowOf(web).pushEntryToHistory("http://example.com/next");

            activity.onBackPressed();
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            assertFalse(activity.isFinishing());
            // The first press used up the extra entry, so this press finishes the screen.
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void adsLoadTheBannerAndShowTheInterstitialOnEachScreen() {
        for (Class<? extends AppCompatActivity> screen : WEB_SCREENS) {
            // The log buffer is cleared for each screen, so each pass sees only that screen's ad
            // logs.
            ShadowLog.clear();
            AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
            // The InterstitialAd used here posts its load callback to the main looper; the
            // screen's listener must show the ad in that callback for the checks below to pass.
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(activity.findViewById(R.id.ad_view) instanceof AdView);
            String logs = ShadowLog.getLogsForTag("Ads").toString();
            assertTrue(logs, logs.contains("banner loaded"));
            // show() logs the id given to setAdUnitId, so this proves the screen used the
            // full_ad_id resource.
            assertTrue(logs, logs.contains("interstitial shown: " + activity.getString(R.string.full_ad_id)));
        }
    }

    /**
     * Triggers the item through the drawer's menu, so the screen's navigation-item handler runs as
     * it would on a tap.
     */
    private static void select(MainActivity activity, int itemId) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
    }

    /** Runs the drawer's slide, which a device drives from drawing and Robolectric never draws. */
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms give 960 ms of simulated time; computeScroll advances the drawer's
        // slide one step per frame.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /**
     * Starts the main screen, fires a drawer item and builds the launched screen from the recorded
     * intent, then checks its title, the Up flag and the loaded URL, and checks that Up finishes
     * it.
     */
    private static void checkWebScreen(int itemId, Class<? extends Activity> screen, String title, String url) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(main, itemId);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName(main, screen), started.getComponent());

        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(screen, started).setup().get();
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(title, bar.getTitle());
        // DISPLAY_HOME_AS_UP is a single bit of the display options, and
        // setDisplayHomeAsUpEnabled(true) sets it.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        // clickMenuItem passes android.R.id.home to onOptionsItemSelected, as the Up arrow would.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
