/*
 * Keeps one WebView in a public static field that any class in the app can read or replace.
 */
package com.ixlaria.airflightschedulepro;

import android.webkit.WebView;

public class Constant {
    public static WebView web;
}
