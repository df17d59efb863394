/*
 * Shows a remote flight-status-by-route web page in a WebView, with a banner ad and an
 * interstitial ad, after a one-time connectivity check. onCreate wires the views and ads, then
 * either configures the WebView and loads the page or shows a blocking dialog that closes the
 * activity. myWebClient hides the WebView when a page starts, runs loadjs when it finishes to
 * restyle and strip page sections, then reveals the view after a delay through the shared Handler.
 * ChromeClient drives the percentage overlay and also toggles the WebView's visibility, so the
 * view can become visible by either path. Back presses walk the WebView's history before leaving
 * the activity.
 */
package com.ixlaria.activity_folder;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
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
import com.ixlaria.airflightschedulepro.ConnectionFinder;
import com.ixlaria.airflightschedulepro.R;

public class By_Route_Activity extends AppCompatActivity {
    WebView web;
    /**
     * Set only in onCreate from the connectivity check and read only there. It is initialised to
     * false, so it is never null when unboxed.
     */
    Boolean isnetpresent = false;
    ConnectionFinder finder;
    /**
     * Kept in a field so the OK button's listener can cancel the dialog that owns it.
     */
    AlertDialog noInternetDialog;
    private TextView mProgress;
    private ProgressBar progressBar;
    private FrameLayout mProgressLayout;
    private AdView mAdView;
    private InterstitialAd interstitial;
    /**
     * Shared by myWebClient's callbacks. onPageFinished queues the reveal, and onPageStarted
     * clears all pending callbacks, so a reveal queued for an earlier page never fires during a
     * later load.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_byroute_layout);
        web = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressbar);
        mProgress = findViewById(R.id.intProgress);
        mProgressLayout = findViewById(R.id.progressBarLayout);
        // Requires the activity theme to supply an action bar. The home arrow enabled here is
        // handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("By Route");
        mAdView = findViewById(R.id.ad_view);
        // One request object is reused for both the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        interstitial = new InterstitialAd(By_Route_Activity.this);
        interstitial.setAdUnitId(getString(R.string.full_ad_id));
        interstitial.loadAd(adRequest);
        // Shows the interstitial as soon as it loads. displayInterstitial's isLoaded check keeps
        // show from running on an ad that is not ready.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
        finder = new ConnectionFinder(By_Route_Activity.this);
        // Connectivity is checked only at creation. A connection lost later does not bring up the
        // dialog.
        isnetpresent = finder.isConnectingToInternet();
        if (isnetpresent) {
            // The clients are attached before loadUrl, so the first page's start, finish and
            // progress callbacks already reach myWebClient and ChromeClient.
            web.setWebViewClient(new myWebClient());
            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setDomStorageEnabled(true);
            // A wide viewport combined with overview mode scales the page out to fit the screen
            // width.
            web.getSettings().setUseWideViewPort(true);
            web.getSettings().setLoadWithOverviewMode(true);
            web.setWebChromeClient(new ChromeClient());
            web.loadUrl("http://www.flightstats.com/go/Mobile/flightStatusByRoute.do;jsessionid=6F72EEF1538F91297296B07CFACBBD17.web1:8009");
        } else {
            // With no connection the WebView is left unconfigured and empty. The dialog's OK
            // button, its only exit, finishes the activity.
            showAlert();
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press first steps back through pages visited inside the WebView. Only when no
        // history remains does it leave the activity.
        if (web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity at once, skipping the WebView history that the back
        // button walks. The result still comes from super.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    public void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(By_Route_Activity.this);
        builder.setIcon(R.drawable.oops);
        // A non-cancelable dialog cannot be dismissed with back or an outside tap, so the user
        // must press OK and the activity closes.
        builder.setCancelable(false);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You don't have internet connection.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // noInternetDialog is set at creation below, before the dialog is shown, so it is
                // non-null by the time OK can be pressed.
                noInternetDialog.cancel();
                finish();
            }
        });
        // Assigned before show so that noInternetDialog is already set when the OK listener reads
        // it.
        noInternetDialog = builder.create();
        noInternetDialog.show();
    }

    // Restyles the loaded page and removes unwanted sections via injected scripts
    private void loadjs(WebView web) {
        // Every step below follows the same pattern. Below KitKat, where evaluateJavascript does
        // not exist, the script is sent as a javascript: URL through loadUrl. From KitKat on,
        // evaluateJavascript runs it in the current page with a null callback, so any result is
        // ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Loops over every element of class search_parameters_main_container and gives each
            // the same background color.
            web.loadUrl("javascript:(function() {var a = document.getElementsByClassName(\"search_parameters_main_container\").length;\n" +
                    "\n" +
                    "for(i =0;i<a;i++)\n" +
                    "{\n" +
                    "  document.getElementsByClassName(\"search_parameters_main_container\")[i].style.backgroundColor = \"#0584a8\";\n" +
                    "};" +
                    "})()");
        } else {
            web.evaluateJavascript("javascript:(function() {var a = document.getElementsByClassName(\"search_parameters_main_container\").length;\n" +
                    "\n" +
                    "for(i =0;i<a;i++)\n" +
                    "{\n" +
                    "  document.getElementsByClassName(\"search_parameters_main_container\")[i].style.backgroundColor = \"#0584a8\";\n" +
                    "};" +
                    "})()", null);
        }


        // Only the first searchButton is styled. If none exists, indexing [0] yields undefined and
        // this script stops with an error. Each step is a separate call, so later steps still run.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            web.loadUrl("javascript:(function() {document.getElementsByClassName(\"searchButton\")[0].style.backgroundColor = \"#0584a8\";\n" +
                    "})()");
        } else {
            web.evaluateJavascript("javascript:(function() {document.getElementsByClassName(\"searchButton\")[0].style.backgroundColor = \"#0584a8\";\n" +
                    "})()", null);
        }


        // Sets the text color, not the background, of the first breadcrumb_container.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            web.loadUrl("javascript:(function() {document.getElementsByClassName(\"breadcrumb_container\")[0].style.color = \"#0584a8\";\n" +
                    "})()");
        } else {
            web.evaluateJavascript("javascript:(function() {document.getElementsByClassName(\"breadcrumb_container\")[0].style.color = \"#0584a8\";\n" +
                    "})()", null);
        }


        // Gives every whiteContentBox the same background, including the boxes that later steps
        // hide by index.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            web.loadUrl("javascript:(function() {var a = document.getElementsByClassName(\"whiteContentBox\").length;\n" +
                    "\n" +
                    "for(i =0;i<a;i++)\n" +
                    "{\n" +
                    "  document.getElementsByClassName(\"whiteContentBox\")[i].style.backgroundColor = \"#0584a8\";\n" +
                    "};" +
                    "})()");
        } else {
            web.evaluateJavascript("javascript:(function() {var a = document.getElementsByClassName(\"whiteContentBox\").length;\n" +
                    "\n" +
                    "for(i =0;i<a;i++)\n" +
                    "{\n" +
                    "  document.getElementsByClassName(\"whiteContentBox\")[i].style.backgroundColor = \"#0584a8\";\n" +
                    "};" +
                    "})()", null);
        }
        // Looks up the weather block by id rather than by class, so at most one element is
        // changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            web.loadUrl("javascript:(function() {document.getElementById(\"airportDetailsWeatherDiv\").style.backgroundColor = \"#0584a8\";\n" +
                    "})()");
        } else {
            web.evaluateJavascript("javascript:(function() {document.getElementById(\"airportDetailsWeatherDiv\").style.backgroundColor = \"#0584a8\";\n" +
                    "})()", null);
        }

        // getElementsByClassName returns a live collection, so removing paras[0] shrinks it. The
        // loop ends once nothing is left, and removing by a rising index would skip elements.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            web.loadUrl("javascript:(function() {var paras = document.getElementsByClassName(\"header_top_container\");\n" +
                    "\n" +
                    "while(paras[0]) {\n" +
                    "    paras[0].parentNode.removeChild(paras[0]);\n" +
                    "};" +
                    "})()");
        } else {
            web.evaluateJavascript("javascript:(function() {var paras = document.getElementsByClassName(\"header_top_container\");\n" +
                    "\n" +
                    "while(paras[0]) {\n" +
                    "    paras[0].parentNode.removeChild(paras[0]);\n" +
                    "};" +
                    "})()", null);
        }

        // Gives the first breadcrumb_main_container div an id so it can be found with
        // getElementById, then removes its next sibling element.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            web.loadUrl("javascript:(function() {document.querySelector('div.breadcrumb_main_container').id = 'breadcrumb_main_container';\n" +
                    "var b = document.getElementById(\"breadcrumb_main_container\").nextElementSibling;\n" +
                    "b.remove();" +
                    "})()");
        } else {
            web.evaluateJavascript("javascript:(function() {document.querySelector('div.breadcrumb_main_container').id = 'breadcrumb_main_container';\n" +
                    "var b = document.getElementById(\"breadcrumb_main_container\").nextElementSibling;\n" +
                    "b.remove();\n" +
                    "\n" +
                    "})()", null);
        }

        // Uses the same live-collection loop to remove every secondNavContainer element.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            web.loadUrl("javascript:(function() {var paras = document.getElementsByClassName(\"secondNavContainer\");\n" +
                    "\n" +
                    "while(paras[0]) {\n" +
                    "    paras[0].parentNode.removeChild(paras[0]);\n" +
                    "};" +
                    "})()");
        } else {
            web.evaluateJavascript("javascript:(function() {var paras = document.getElementsByClassName(\"secondNavContainer\");\n" +
                    "\n" +
                    "while(paras[0]) {\n" +
                    "    paras[0].parentNode.removeChild(paras[0]);\n" +
                    "};" +
                    "})()", null);
        }


        // Removes the element just before the first footerDiv. This must run before the next step,
        // which deletes the footerDiv elements that serve as the anchor here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            web.loadUrl("javascript:(function() {document.querySelector('div.footerDiv').id = 'footerDiv';\n" +
                    "var b = document.getElementById(\"footerDiv\").previousElementSibling;\n" +
                    "b.remove();" +
                    "})()");
        } else {
            web.evaluateJavascript("javascript:(function() {document.querySelector('div.footerDiv').id = 'footerDiv';\n" +
                    "var b = document.getElementById(\"footerDiv\").previousElementSibling;\n" +
                    "b.remove();\n" +
                    "})()", null);
        }

        // Walks backwards so that each removal from the live collection leaves the lower indexes
        // in place. With three matches it removes index 2, then 1, then 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            web.loadUrl("javascript:(function() {var element = document.getElementsByClassName('footerDiv');\n" +
                    "                       \n" +
                    "     for (index = element.length - 1; index >= 0; index--) {\n" +
                    "          element[index].parentNode.removeChild(element[index]);\n" +
                    "                   \n" +
                    "        };" +
                    "})()");
        } else {
            web.evaluateJavascript("javascript:(function() {var element = document.getElementsByClassName('footerDiv');\n" +
                    "                       \n" +
                    "     for (index = element.length - 1; index >= 0; index--) {\n" +
                    "          element[index].parentNode.removeChild(element[index]);\n" +
                    "                   \n" +
                    "        };" +
                    "})()", null);
        }

        // Hides the second whiteContentBox only if its markup contains the phrase as whole words.
        // The Java escape \\b reaches the JavaScript regex as \b.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            web.loadUrl("javascript:(function() {if(document.getElementsByClassName('whiteContentBox')[1].innerHTML.match (/\\bTrack this Flight on a Map\\b/)){\n" +
                    "document.getElementsByClassName('whiteContentBox')[1].style.display='none';\n" +
                    "};" +
                    "})()");
        } else {
            web.evaluateJavascript("javascript:(function() {if(document.getElementsByClassName('whiteContentBox')[1].innerHTML.match (/\\bTrack this Flight on a Map\\b/)){\n" +
                    "document.getElementsByClassName('whiteContentBox')[1].style.display='none';\n" +
                    "};" +
                    "})()", null);
        }

        // Applies the same test to the third whiteContentBox, matching the whole word SHARE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            web.loadUrl("javascript:(function() {if(document.getElementsByClassName('whiteContentBox')[2].innerHTML.match (/\\bSHARE\\b/)){\n" +
                    "document.getElementsByClassName('whiteContentBox')[2].style.display='none';\n" +
                    "};" +
                    "})()");
        } else {
            web.evaluateJavascript("javascript:(function() {if(document.getElementsByClassName('whiteContentBox')[2].innerHTML.match (/\\bSHARE\\b/)){\n" +
                    "document.getElementsByClassName('whiteContentBox')[2].style.display='none';\n" +
                    "};" +
                    "})()", null);
        }

        // Hides the ninth whiteContentBox with no content check. Indexes follow document order at
        // the moment the script runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            web.loadUrl("javascript:(function() {document.getElementsByClassName('whiteContentBox')[8].style.display='none';})()");
        } else {
            web.evaluateJavascript("javascript:(function() {document.getElementsByClassName('whiteContentBox')[8].style.display='none';})()", null);
        }
    }

    public void displayInterstitial() {
        // The null check and the isLoaded check mean show runs only on an ad that has finished
        // loading.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Keeps all link navigation inside this WebView and hides the view while each new page loads.
     */
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Hides the page before restyling and, by clearing all pending Handler callbacks,
            // cancels any reveal still waiting from the previous page.
            web.setVisibility(View.GONE);
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in the same WebView. Returning true marks the URL as handled, so
            // the system does not open it in another app.
            view.loadUrl(url);
            return true;
        }

        /**
         * Runs the restyling scripts after the page finishes, then shows the WebView 4000 ms
         * later, unless another page starts first. For that time the restyling happens while the
         * page is hidden.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Writes a plain marker to standard output each time a page finishes.
            System.out.println("on finish");
            loadjs(web);
            // The Handler, created with the activity on the UI thread, posts to the main thread.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    web.setVisibility(View.VISIBLE);
                }
            }, 4000);
        }
    }

    /**
     * Shows the load percentage in the overlay and hides the WebView while loading is below 100.
     */
    public class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The layout views come from setContentView, so this check guards against the overlay
            // being absent from the layout.
            if (mProgressLayout != null) {
                // The bar is reset to 0 and then incremented by newProgress, so it always equals
                // the latest value. For example, after 30 comes 40, the bar reads 40, not 70.
                progressBar.setProgress(0);
                mProgress.setText(newProgress + " %");
                mProgressLayout.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
                progressBar.incrementProgressBy(newProgress);
            }
            // At 100 the overlay hides and the WebView shows right away, without waiting for
            // myWebClient's 4000 ms reveal.
            if (newProgress == 100 && mProgressLayout != null) {
                mProgress.setVisibility(View.GONE);
                mProgressLayout.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
