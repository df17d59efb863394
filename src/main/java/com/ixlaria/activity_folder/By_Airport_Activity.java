/*
 * Shows a flight-status-by-airport web page inside a WebView and restyles and trims that page with
 * injected JavaScript after each load. onCreate requests a banner ad and an interstitial, and the
 * interstitial is shown as soon as it loads. It then checks connectivity once through
 * ConnectionFinder: with a connection it configures the WebView and loads the page, and without
 * one it shows a dialog that closes the activity. While a page loads, ChromeClient shows a
 * percentage overlay, and myWebClient hides the view at page start, runs loadjs when the page
 * finishes and reveals the view 4 seconds later through the shared handler.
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

public class By_Airport_Activity extends AppCompatActivity
{
    /**
     * Shared by both inner clients and by loadjs callers; the clients act on this field rather
     * than on the view passed to their callbacks.
     */
    WebView web;
    private ProgressBar pbar;
    private TextView mProgress;
    /**
     * Overlay holding the bar and percentage text; ChromeClient touches pbar and mProgress only
     * when this is non-null.
     */
    private FrameLayout mProgressLayout;

    private AdView mAdView;
    private InterstitialAd interstitial;

    ConnectionFinder finder;
    /**
     * Set once in onCreate; it decides between loading the page and showing the no-connection
     * dialog.
     */
    Boolean isnetpresent = false;

    /**
     * Assigned in showAlert; the OK handler cancels it through this field.
     */
    AlertDialog noInternetDialog;
    /**
     * Shared by onPageStarted, which clears pending work, and onPageFinished, which posts the
     * delayed reveal; created with the activity, so posted runnables run on that thread's looper.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_byairport_layout);
        web= findViewById(R.id.webView);
        pbar = findViewById(R.id.progressbar);
        mProgress = findViewById(R.id.intProgress);
        mProgressLayout = findViewById(R.id.progressBarLayout);

        //Showing back Button with Title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("By Airport");

        //Requesting Banner Ad

        mAdView = findViewById(R.id.ad_view);
        // This one request object is used for both the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Request for Full screen Add

        interstitial = new InterstitialAd(this);

        interstitial.setAdUnitId(getString(R.string.full_ad_id));

        interstitial.loadAd(adRequest);

        // As soon as the interstitial finishes loading, the listener shows it with no user action.
        interstitial.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                displayInterstitial();
            }
        });

        finder = new ConnectionFinder(this);
        // Connectivity is checked only here, at creation; the result is not refreshed later in
        // this class.
        isnetpresent = finder.isConnectingToInternet();

        if (isnetpresent)
        {
            // JavaScript must stay enabled for the javascript: URLs and evaluateJavascript calls
            // in loadjs to run.
            web.setWebViewClient(new myWebClient());
            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setDomStorageEnabled(true);
            // Wide viewport plus overview mode make the page lay out at its own width and zoom out
            // to fit the screen.
            web.getSettings().setUseWideViewPort(true);
            web.getSettings().setLoadWithOverviewMode(true);

            web.setWebChromeClient(new ChromeClient());

            web.loadUrl("http://www.flightstats.com/go/Mobile/flightStatusByAirport.do;jsessionid=5845652F8C713EF1DEB37C40081C4D44.web3:8009");
        }

        else
            showAlert();
    }

    /**
     * Mirrors load progress in the overlay and keeps the WebView hidden until progress reaches
     * 100.
     */
    public class ChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            if (mProgressLayout != null)
            {
                // Resetting to 0 and then incrementing by newProgress sets an absolute value, so a
                // callback with 65 leaves the bar at 65 and the text "65 %".
                pbar.setProgress(0);
                mProgress.setText(newProgress + " %");
                mProgressLayout.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
                pbar.incrementProgressBy(newProgress);
            }

            // At 100 the block above has just hidden the view, and this undoes it; this reveal is
            // independent of the delayed one posted by myWebClient.
            if (newProgress == 100 && mProgressLayout != null)
            {
                mProgress.setVisibility(View.GONE);
                mProgressLayout.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }

            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Keeps navigation inside the WebView and drives the hide, inject and reveal cycle for every
     * page.
     */
    public class myWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {

            super.onPageStarted(view, url, favicon);
            // Hidden on every page start, including link navigations, so the unstyled page is not
            // seen. A reveal still pending from the previous page is cancelled.
            web.setVisibility(View.GONE);
            // A null token removes every callback and message queued on this handler, which here
            // means the pending reveal runnable.
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loading the URL in this view and returning true keeps links out of an external
            // browser; each such load fires onPageStarted again, which re-hides the view.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            System.out.println("on finish");
            // Runs on every finished page, including pages reached through links, so any step may
            // find none of its elements.
            loadjs(web);

            // keep the page hidden a while so the injected styling is applied before it is shown
            handler.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {

                    // Runs 4000 ms after onPageFinished unless a new page start cleared the
                    // handler first.
                    web.setVisibility(View.VISIBLE);


                }
            }, 4000L);

        }

    }

    @Override
    public void onBackPressed()
    {
        // Back steps through WebView history first and leaves the activity only when there is
        // none.
        if (web.canGoBack())
        {
            web.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow closes the activity; the event is still passed to the superclass afterward.
        if(item.getItemId()== android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Non-cancelable, so the OK button is the only way out, and it closes the activity as well as
     * the dialog.
     */
    public void showAlert()
    {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setIcon(R.drawable.oops);
        alert.setCancelable(false);
        alert.setTitle("No Internet Connection");
        alert.setMessage("You don't have internet connection.");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                noInternetDialog.cancel();
                finish();

            }

        });
        // noInternetDialog is assigned before the button can be pressed, so the click handler can
        // use it.
        noInternetDialog = alert.create();
        noInternetDialog.show();

    }

    /**
     * Each step picks a javascript: URL through loadUrl below KitKat and evaluateJavascript, with
     * a null callback so results are ignored, from KitKat on. Every step is a separate script, and
     * they run in order against the page as altered by the earlier steps, so reordering steps can
     * change what the indexed lookups near the end match.
     */
    private void loadjs(WebView view)
    {



        // This and the next two steps read the match count first, then set the background of every
        // element carrying the class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // code for pre-KitKat
            view.loadUrl("javascript:(function() {var a = document.getElementsByClassName(\"search_parameters_main_container\").length;\n" +
                    "\n" +
                    "for(i =0;i<a;i++)\n" +
                    "{\n" +
                    "  document.getElementsByClassName(\"search_parameters_main_container\")[i].style.backgroundColor = \"#0584a8\";\n" +
                    "};})()");
        }
        else
        {
            // code for KitKat and above
            view.evaluateJavascript("javascript:(function() {var a = document.getElementsByClassName(\"search_parameters_main_container\").length;\n" +
                    "\n" +
                    "for(i =0;i<a;i++)\n" +
                    "{\n" +
                    "  document.getElementsByClassName(\"search_parameters_main_container\")[i].style.backgroundColor = \"#0584a8\";\n" +
                    "};})()", null);

        }



        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // code for pre-KitKat
            view.loadUrl("javascript:(function() {var a = document.getElementsByClassName(\"searchButton\").length;\n" +
                    "\n" +
                    "for(i =0;i<a;i++)\n" +
                    "{\n" +
                    "  document.getElementsByClassName(\"searchButton\")[i].style.backgroundColor = \"#0584a8\";\n" +
                    "};})()");
        }
        else
        {
            // code for KitKat and above
            view.evaluateJavascript("javascript:(function() {var a = document.getElementsByClassName(\"searchButton\").length;\n" +
                    "\n" +
                    "for(i =0;i<a;i++)\n" +
                    "{\n" +
                    "  document.getElementsByClassName(\"searchButton\")[i].style.backgroundColor = \"#0584a8\";\n" +
                    "};})()", null);

        }



        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // code for pre-KitKat
            view.loadUrl("javascript:(function() {var a = document.getElementsByClassName(\"whiteContentBox\").length;\n" +
                    "\n" +
                    "for(i =0;i<a;i++)\n" +
                    "{\n" +
                    "  document.getElementsByClassName(\"whiteContentBox\")[i].style.backgroundColor = \"#0584a8\";\n" +
                    "};})()");
        }
        else
        {
            // code for KitKat and above
            view.evaluateJavascript("javascript:(function() {var a = document.getElementsByClassName(\"whiteContentBox\").length;\n" +
                    "\n" +
                    "for(i =0;i<a;i++)\n" +
                    "{\n" +
                    "  document.getElementsByClassName(\"whiteContentBox\")[i].style.backgroundColor = \"#0584a8\";\n" +
                    "};})()", null);

        }


        // Styles the single element with this id; if it is absent the script throws and this step
        // has no effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // code for pre-KitKat

            view.loadUrl("javascript:(function() {document.getElementById(\"airportDetailsWeatherDiv\").style.backgroundColor = \"#0584a8\";\n" +
                    "})()");

        }
        else
        {
            // code for KitKat and above
            view.evaluateJavascript("javascript:(function() {document.getElementById(\"airportDetailsWeatherDiv\").style.backgroundColor = \"#0584a8\";\n" +
                    "})()", null);

        }



        // Colors the text of the first matching element only.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // code for pre-KitKat

            view.loadUrl("javascript:(function() {document.getElementsByClassName(\"breadcrumb_container\")[0].style.color = \"#0584a8\";\n" +
                    "})()");

        }
        else
        {
            // code for KitKat and above
            view.evaluateJavascript("javascript:(function() {document.getElementsByClassName(\"breadcrumb_container\")[0].style.color = \"#0584a8\";\n" +
                    "})()", null);

        }




        // getElementsByClassName returns a live collection, so removing index 0 shifts the rest
        // down; the loop ends when the collection is empty, e.g. 3 matches take 3 passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // code for pre-KitKat

            view.loadUrl("javascript:(function() {var paras = document.getElementsByClassName(\"header_top_container\");\n" +
                    "\n" +
                    "while(paras[0]) {\n" +
                    "    paras[0].parentNode.removeChild(paras[0]);\n" +
                    "};})()");

        }
        else
        {
            // code for KitKat and above
            view.evaluateJavascript("javascript:(function() {var paras = document.getElementsByClassName(\"header_top_container\");\n" +
                    "\n" +
                    "while(paras[0]) {\n" +
                    "    paras[0].parentNode.removeChild(paras[0]);\n" +
                    "};})()", null);

        }




        // Tags the first matching div with an id so it can be looked up again, then removes the
        // element that directly follows it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // code for pre-KitKat

            view.loadUrl("javascript:(function() {document.querySelector('div.breadcrumb_main_container').id = 'breadcrumb_main_container';\n" +
                    "var b = document.getElementById(\"breadcrumb_main_container\").nextElementSibling;\n" +
                    "b.remove();})()");

        }
        else
        {
            // code for KitKat and above
            view.evaluateJavascript("javascript:(function() {document.querySelector('div.breadcrumb_main_container').id = 'breadcrumb_main_container';\n" +
                    "var b = document.getElementById(\"breadcrumb_main_container\").nextElementSibling;\n" +
                    "b.remove();\n" +
                    "\n" +
                    "})()", null);

        }




        // Same live-collection removal as above, applied to another class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // code for pre-KitKat

            view.loadUrl("javascript:(function() {var paras = document.getElementsByClassName(\"secondNavContainer\");\n" +
                    "\n" +
                    "while(paras[0]) {\n" +
                    "    paras[0].parentNode.removeChild(paras[0]);\n" +
                    "};})()");

        }
        else
        {
            // code for KitKat and above
            view.evaluateJavascript("javascript:(function() {var paras = document.getElementsByClassName(\"secondNavContainer\");\n" +
                    "\n" +
                    "while(paras[0]) {\n" +
                    "    paras[0].parentNode.removeChild(paras[0]);\n" +
                    "};})()", null);

        }




        // Removes the element just before the first footer div; this must run before the next
        // step, which removes every footer div and leaves no anchor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // code for pre-KitKat

            view.loadUrl("javascript:(function() {document.querySelector('div.footerDiv').id = 'footerDiv';\n" +
                    "var b = document.getElementById(\"footerDiv\").previousElementSibling;\n" +
                    "b.remove();})()");

        }
        else
        {
            // code for KitKat and above
            view.evaluateJavascript("javascript:(function() {document.querySelector('div.footerDiv').id = 'footerDiv';\n" +
                    "var b = document.getElementById(\"footerDiv\").previousElementSibling;\n" +
                    "b.remove();\n" +
                    "})()", null);

        }




        // Walks the live collection from the end so the indexes still to be visited don't shift; 3
        // matches are removed at 2, then 1, then 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // code for pre-KitKat

            view.loadUrl("javascript:(function() {var element = document.getElementsByClassName('footerDiv');\n" +
                    "                       \n" +
                    "     for (index = element.length - 1; index >= 0; index--) {\n" +
                    "          element[index].parentNode.removeChild(element[index]);\n" +
                    "                   \n" +
                    "        };})()");

        }
        else
        {
            // code for KitKat and above
            view.evaluateJavascript("javascript:(function() {var element = document.getElementsByClassName('footerDiv');\n" +
                    "                       \n" +
                    "     for (index = element.length - 1; index >= 0; index--) {\n" +
                    "          element[index].parentNode.removeChild(element[index]);\n" +
                    "                   \n" +
                    "        };})()", null);

        }




        // Hides the second box only when its HTML holds the phrase as whole words; the doubled
        // backslash in Java yields \b in the script.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // code for pre-KitKat

            view.loadUrl("javascript:(function() {if(document.getElementsByClassName('whiteContentBox')[1].innerHTML.match (/\\bTrack this Flight on a Map\\b/)){\n" +
                    "document.getElementsByClassName('whiteContentBox')[1].style.display='none';\n" +
                    "};})()");

        }
        else
        {
            // code for KitKat and above
            view.evaluateJavascript("javascript:(function() {if(document.getElementsByClassName('whiteContentBox')[1].innerHTML.match (/\\bTrack this Flight on a Map\\b/)){\n" +
                    "document.getElementsByClassName('whiteContentBox')[1].style.display='none';\n" +
                    "};})()", null);

        }





        // Same whole-word test on the third box, for another word.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // code for pre-KitKat

            view.loadUrl("javascript:(function() {if(document.getElementsByClassName('whiteContentBox')[2].innerHTML.match (/\\bSHARE\\b/)){\n" +
                    "document.getElementsByClassName('whiteContentBox')[2].style.display='none';\n" +
                    "};})()");

        }
        else
        {
            // code for KitKat and above
            view.evaluateJavascript("javascript:(function() {if(document.getElementsByClassName('whiteContentBox')[2].innerHTML.match (/\\bSHARE\\b/)){\n" +
                    "document.getElementsByClassName('whiteContentBox')[2].style.display='none';\n" +
                    "};})()", null);

        }



        // Hides the ninth box with no content check, counted on the page as it stands after the
        // steps above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // code for pre-KitKat

            view.loadUrl("javascript:(function() {document.getElementsByClassName('whiteContentBox')[8].style.display='none';})()");

        }
        else
        {
            // code for KitKat and above
            view.evaluateJavascript("javascript:(function() {document.getElementsByClassName('whiteContentBox')[8].style.display='none';})()", null);

        }




    }

    /**
     * Shows the interstitial only when it exists and has finished loading; otherwise it does
     * nothing.
     */
    public void displayInterstitial()
    {

        if (interstitial != null && interstitial.isLoaded())
        {

            interstitial.show();

        }

    }
}
