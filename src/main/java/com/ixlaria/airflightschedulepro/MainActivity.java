/*
 * Hosts one WebView showing a remote flight status page, framed by a navigation drawer, a banner
 * ad and an interstitial ad. onCreate loads both ads and wires up the drawer. Only if a connection
 * check passes does it configure the WebView and load the page; otherwise a dialog closes the
 * activity. While a page loads, myWebClient hides it and ChromeClient shows a percentage overlay;
 * when it finishes, loadjs injects scripts that recolor and strip parts of the page, and a delayed
 * runnable shows it again. The drawer opens the airport, route and policy screens or the store
 * listing, and back closes the drawer, steps back in web history or asks before exiting.
 */
package com.ixlaria.airflightschedulepro;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ixlaria.activity_folder.By_Airport_Activity;
import com.ixlaria.activity_folder.By_Route_Activity;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
/**
 * Set in onCreate and used by the menu handler to close the drawer after a choice; onBackPressed
 * looks the layout up again instead of using this field.
 */
DrawerLayout drawer;
    /**
     * Configured and loaded only when the connection check in onCreate passes; otherwise it never
     * gets a client, settings or a page.
     */
    WebView web;
    /**
     * Holds the result of the single connection check in onCreate; nothing later checks the
     * connection again.
     */
    Boolean isnetpresent = false;
    ActionBar aBar;
    ConnectionFinder finder;

    private ProgressBar progressBar;

    private TextView mProgress;

    private FrameLayout mProgressLayout;

    /**
     * Kept as fields so the button listeners, which are built before their dialog exists, can
     * cancel the dialog once it is created.
     */
    AlertDialog noInternetDialog, exitDialog;
    /**
     * Created and loaded once in onCreate; displayInterstitial checks it for null and for being
     * loaded before showing it.
     */
    private InterstitialAd interstitial;
    /**
     * Shared by myWebClient, which posts the delayed re-show of the page and clears any pending
     * one when the next page starts.
     */
    private Handler handler = new Handler();
    private AdView mAdView;

    /**
     * Order matters here: views are looked up only after setContentView, the toolbar becomes the
     * action bar before the drawer toggle attaches to it, and the connection check comes last
     * because it decides whether the page is loaded at all.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);

        web = findViewById(R.id.webView);

        progressBar = findViewById(R.id.progressbar);

        mProgress = findViewById(R.id.intProgress);
        mProgressLayout = findViewById(R.id.progressBarLayout);

        setSupportActionBar(toolbar);
        mAdView = findViewById(R.id.ad_view);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
        // Prepare the interstitial ad
        interstitial = new InterstitialAd(MainActivity.this);
        // The unit id has to be set before loadAd; the request built for the banner above is
        // reused for this load.
        interstitial.setAdUnitId(getString(R.string.full_ad_id));

        // Start loading the interstitial ad in the background
        interstitial.loadAd(adRequest);

        // The interstitial is shown as soon as it finishes loading, with no user action or later
        // trigger.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Call displayInterstitial() function
                displayInterstitial();
            }
        });

        //------------------------------sidebar
        drawer = findViewById(R.id.drawer_layout);
        // Ties the toolbar's drawer button to the drawer. Adding it as a listener keeps the icon
        // in step while the drawer moves, and syncState sets the icon to the drawer's current
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Menu taps come back to onNavigationItemSelected in this activity.
        navigationView.setNavigationItemSelectedListener(this);


        //check Internet Connection
        finder = new ConnectionFinder(MainActivity.this);
        // get Internet status
        isnetpresent = finder.isConnectingToInternet();

        // With no connection the WebView is left untouched and showAlert offers only a way to
        // close the activity.
        if (isnetpresent) {
            web.setWebViewClient(new myWebClient());
            // JavaScript must be on for the scripts loadjs injects after each page, as well as for
            // the page's own scripts; DOM storage lets pages that use web storage work.
            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setDomStorageEnabled(true);
            // Wide viewport plus overview mode zooms the page out so its full width fits the
            // screen.
            web.getSettings().setUseWideViewPort(true);
            web.getSettings().setLoadWithOverviewMode(true);
            // ChromeClient drives the percentage overlay shown while a page loads.
            web.setWebChromeClient(new ChromeClient());
            web.loadUrl("http://www.flightstats.com/go/Mobile/flightStatusByFlight.do");
        } else {
            showAlert();
        }

    }

    @Override
    public void onBackPressed() {
        // A fresh lookup of the same layout rather than the field.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back is handled in order: first it closes an open drawer, then it steps back through the
        // WebView's history, and only when neither applies does it ask to exit.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else if (web.canGoBack()) {
            web.goBack();
        }
        else {
            showExitDialog();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Every branch closes the drawer; the airport, route and policy items also open their own
        // screen on top of this one.
        switch(id)
        {
            // This is the screen already shown, so the item only closes the drawer and sets the
            // toolbar title.
            case R.id.nav_by_flight:
                drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                getSupportActionBar().setTitle("By Flight");
                break;

            case R.id.nav_by_airport:
                // The new screen opens on top; closing the drawer means it is shut when the user
                // comes back.
                Intent in2 = new Intent(this, By_Airport_Activity.class);
                startActivity(in2);
                drawer.closeDrawer(GravityCompat.START);
                break;

            case R.id.nav_by_route:
                Intent in3 = new Intent(this, By_Route_Activity.class);
                startActivity(in3);
                drawer.closeDrawer(GravityCompat.START);
                break;

            case R.id.nav_policy:
                Intent in1 = new Intent(this, PolicyActivity.class);
                startActivity(in1);
                drawer.closeDrawer(GravityCompat.START);
                break;

            // Tries the store app's market scheme first, and falls back to the store's web page
            // below.
            case R.id.nav_rate_us:
                Uri uri = Uri.parse("market://details?id=com.ixlaria.airflightschedulepro");
                Intent in = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen out of the back stack once the user leaves it,
                // and MULTIPLE_TASK lets it start in a task of its own.
                in.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(in);
                } catch (ActivityNotFoundException e) {
                    // No store app installed: open the store page in a browser
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.ixlaria.airflightschedulepro")));
                }
                // This declares a new local whose scope runs to the end of the switch block, so
                // the assignment in the default branch writes this local, not the field.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                break;

            default:
                drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                break;
        }

        // Returning true marks the tapped item as selected in the navigation view.
        return true;
    }

    /**
     * Keeps every navigation inside the WebView and hides each page until it has been restyled.
     */
    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // The page is hidden while it loads so the restyling in loadjs is not seen. It is
            // shown again after a delay in onPageFinished; a delay still pending is cancelled.
            web.setVisibility(View.GONE);
            handler.removeCallbacksAndMessages(null);
        }

        /**
         * Loading the URL in the same view and returning true keeps links inside this WebView
         * instead of handing them to a browser or another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Fires for every finished load, so loadjs runs again on each page and redirect.
            System.out.println("on finish");
            // Runs on the field web, which is the view this client is attached to.
            loadjs(web);

            // Show the page again once the injected scripts have had time to run
            // The Handler was made on the UI thread, so it posts to the main looper. Each finished
            // page, including redirects, posts another runnable, cancelled when a new page starts.
            // ChromeClient makes the view visible at 100% progress, which can happen before this
            // delay ends.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    web.setVisibility(View.VISIBLE);
                }
            }, 4000);
        }
    }

    /**
     * Shows load progress as a bar and a percentage label, and hides the WebView until loading
     * reaches 100.
     */
    public class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // setProgress(0) followed by incrementProgressBy(newProgress) leaves the bar at
            // newProgress: at 45 the bar shows 45 and the label reads "45 %". The view is hidden
            // again on every update below 100.
            if (mProgressLayout != null) {
                progressBar.setProgress(0);
                mProgress.setText(newProgress + " %");
                mProgressLayout.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
                progressBar.incrementProgressBy(newProgress);

            }
            // At 100 the overlay goes away and the view is shown, which can happen before the
            // delayed re-show posted in onPageFinished.
            if (newProgress == 100 && mProgressLayout != null) {
                mProgress.setVisibility(View.GONE);
                mProgressLayout.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Called from the ad listener; the isLoaded check means a failed or unfinished load shows
     * nothing.
     */
    public void displayInterstitial() {

        // If Ads are loaded, show Interstitial else show nothing.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Marked cancelable, so back can dismiss it without finishing; only the OK button closes the
     * activity.
     */
    public void showAlert()

    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.oops);
        builder.setCancelable(true);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You don't have internet connection.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // noInternetDialog is assigned before show, so it is set by the time the button can
                // be clicked.
                noInternetDialog.cancel();
                finish();
            }
        });
        noInternetDialog = builder.create();
        noInternetDialog.show();

    }

    public void showExitDialog() {

        // Uses the app's dialog style, unlike the connection dialog, which takes the default
        // theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Exit Application.!");
        builder.setMessage("Do you want to close Application.!");
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // exitDialog is created before it is shown, so it is set whenever a button fires.
                exitDialog.cancel();
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialog.cancel();
                finish();
            }
        });
        exitDialog = builder.create();
        exitDialog.show();

    }
    // Restyles the loaded page and hides unwanted parts of it
    private  void loadjs(WebView webView)
    {
        // Each step runs as a separate script: below KitKat through a javascript: URL passed to
        // loadUrl, from KitKat on through evaluateJavascript with no result callback. An error in
        // one script, such as a missing element, stops only that script, so the steps after it
        // still run.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Looks the collection up again inside each pass and sets the same background color on
            // every element with this class.
            webView.loadUrl("javascript:(function() {var a = document.getElementsByClassName(\"search_parameters_main_container\").length;\n" +
                    "\n" +
                    "for(i =0;i<a;i++)\n" +
                    "{\n" +
                    "  document.getElementsByClassName(\"search_parameters_main_container\")[i].style.backgroundColor = \"#0584a8\";\n" +
                    "};})()");
        }
        else {
            webView.evaluateJavascript("javascript:(function() {var a = document.getElementsByClassName(\"search_parameters_main_container\").length;\n" +
                    "\n" +
                    "for(i =0;i<a;i++)\n" +
                    "{\n" +
                    "  document.getElementsByClassName(\"search_parameters_main_container\")[i].style.backgroundColor = \"#0584a8\";\n" +
                    "};})()",null);
        }

        // Recolors only the first element with the search button class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:(function() {document.getElementsByClassName(\"searchButton\")[0].style.backgroundColor = \"#0584a8\";\n" +
                    "})()");
        }
        else {
            webView.evaluateJavascript("javascript:(function() {document.getElementsByClassName(\"searchButton\")[0].style.backgroundColor = \"#0584a8\";\n" +
                    "})()",null);
        }

        // Recolors every white content box; later steps hide some of these same boxes by their
        // position.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:(function() {var a = document.getElementsByClassName(\"whiteContentBox\").length;\n" +
                    "\n" +
                    "for(i =0;i<a;i++)\n" +
                    "{\n" +
                    "  document.getElementsByClassName(\"whiteContentBox\")[i].style.backgroundColor = \"#0584a8\";\n" +
                    "};})()");
        }
        else {
            webView.evaluateJavascript("javascript:(function() {var a = document.getElementsByClassName(\"whiteContentBox\").length;\n" +
                    "\n" +
                    "for(i =0;i<a;i++)\n" +
                    "{\n" +
                    "  document.getElementsByClassName(\"whiteContentBox\")[i].style.backgroundColor = \"#0584a8\";\n" +
                    "};})()",null);
        }

        // Targets a single element by id; if the page has none, this script fails and the rest
        // carry on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:(function() {document.getElementById(\"airportDetailsWeatherDiv\").style.backgroundColor = \"#0584a8\";\n" +
                    "})()");
        }
        else {
            webView.evaluateJavascript("javascript:(function() {document.getElementById(\"airportDetailsWeatherDiv\").style.backgroundColor = \"#0584a8\";\n" +
                    "})()",null);
        }

        // Changes the text color, not the background, of the first breadcrumb container.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:(function() {document.getElementsByClassName(\"breadcrumb_container\")[0].style.color = \"#0584a8\";\n" +
                    "})()");
        }
        else {
            webView.evaluateJavascript("javascript:(function() {document.getElementsByClassName(\"breadcrumb_container\")[0].style.color = \"#0584a8\";\n" +
                    "})()",null);
        }

        // getElementsByClassName returns a live collection, so removing its first element shrinks
        // it, and the loop ends once paras[0] is undefined.
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:(function() {var paras = document.getElementsByClassName(\"header_top_container\");\n" +
                    "\n" +
                    "while(paras[0]) {\n" +
                    "    paras[0].parentNode.removeChild(paras[0]);\n" +
                    "};})()");
        }
        else {
            webView.evaluateJavascript("javascript:(function() {var paras = document.getElementsByClassName(\"header_top_container\");\n" +
                    "\n" +
                    "while(paras[0]) {\n" +
                    "    paras[0].parentNode.removeChild(paras[0]);\n" +
                    "};})()",null);
        }

        // Gives the first breadcrumb div an id so it can be fetched by id, then removes the
        // element right after it.
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:(function() {document.querySelector('div.breadcrumb_main_container').id = 'breadcrumb_main_container';\n" +
                    "var b = document.getElementById(\"breadcrumb_main_container\").nextElementSibling;\n" +
                    "b.remove();})()");
        }
        else {
            webView.evaluateJavascript("javascript:(function() {document.querySelector('div.breadcrumb_main_container').id = 'breadcrumb_main_container';\n" +
                    "var b = document.getElementById(\"breadcrumb_main_container\").nextElementSibling;\n" +
                    "b.remove();\n" +
                    "\n" +
                    "})()",null);
        }



        // Removes every second navigation container, using the same live-collection loop as the
        // header removal.
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:(function() {var paras = document.getElementsByClassName(\"secondNavContainer\");\n" +
                    "\n" +
                    "while(paras[0]) {\n" +
                    "    paras[0].parentNode.removeChild(paras[0]);\n" +
                    "};})()");
        }
        else {
            webView.evaluateJavascript("javascript:(function() {var paras = document.getElementsByClassName(\"secondNavContainer\");\n" +
                    "\n" +
                    "while(paras[0]) {\n" +
                    "    paras[0].parentNode.removeChild(paras[0]);\n" +
                    "};})()",null);
        }


        // Must run before the next step: it uses the first footer div to find and hide the element
        // just before it, and the next step deletes all footer divs.
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:(function() {document.querySelector('div.footerDiv').id = 'footerDiv';\n" +
                    "var b = document.getElementById(\"footerDiv\").previousElementSibling;\n" +
                    "b.style.display='none';})()");
        }
        else {
            webView.evaluateJavascript("javascript:(function() {document.querySelector('div.footerDiv').id = 'footerDiv';\n" +
                    "var b = document.getElementById(\"footerDiv\").previousElementSibling;\n" +
                    "b.style.display='none';\n" +
                    "})()",null);
        }


        // Walks the live collection backwards so each removal leaves the indexes still to visit
        // unchanged; with three matches it removes index 2, then 1, then 0.
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:(function() {var element = document.getElementsByClassName('footerDiv');\n" +
                    "                       \n" +
                    "     for (index = element.length - 1; index >= 0; index--) {\n" +
                    "          element[index].parentNode.removeChild(element[index]);\n" +
                    "                   \n" +
                    "        };})()");
        }
        else {
            webView.evaluateJavascript("javascript:(function() {var element = document.getElementsByClassName('footerDiv');\n" +
                    "                       \n" +
                    "     for (index = element.length - 1; index >= 0; index--) {\n" +
                    "          element[index].parentNode.removeChild(element[index]);\n" +
                    "                   \n" +
                    "        };})()",null);
        }

        // Hides the second white content box only when its markup contains the phrase as whole
        // words, tested with word boundaries.
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:(function() {if(document.getElementsByClassName('whiteContentBox')[1].innerHTML.match (/\\bTrack this Flight on a Map\\b/)){\n" +
                    "document.getElementsByClassName('whiteContentBox')[1].style.display='none';\n" +
                    "};})()");
        }
        else
        {
            webView.evaluateJavascript("javascript:(function() {if(document.getElementsByClassName('whiteContentBox')[1].innerHTML.match (/\\bTrack this Flight on a Map\\b/)){\n" +
                    "document.getElementsByClassName('whiteContentBox')[1].style.display='none';\n" +
                    "};})()",null);
        }

        // Same test for the third box, looking for the word SHARE.
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:(function() {if(document.getElementsByClassName('whiteContentBox')[2].innerHTML.match (/\\bSHARE\\b/)){\n" +
                    "document.getElementsByClassName('whiteContentBox')[2].style.display='none';\n" +
                    "};})()");
        }
        else {
            webView.evaluateJavascript("javascript:(function() {if(document.getElementsByClassName('whiteContentBox')[2].innerHTML.match (/\\bSHARE\\b/)){\n" +
                    "document.getElementsByClassName('whiteContentBox')[2].style.display='none';\n" +
                    "};})()",null);
        }

        // Hides the ninth box by position alone, with no content check; if there are fewer than
        // nine boxes this script fails and nothing is hidden.
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:(function() {document.getElementsByClassName('whiteContentBox')[8].style.display='none';})()");
        }
        else {
            webView.evaluateJavascript("javascript:(function() {document.getElementsByClassName('whiteContentBox')[8].style.display='none';})()",null);
        }

    }
}
