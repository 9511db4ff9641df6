/*
 * Shows a full-screen web page. A WebView is created in code and placed inside the FrameLayout
 * with id webview. It is given JavaScript, DOM storage, database and wide-viewport settings, then
 * loads the address held in Engine.Privacy.
 */
package it.wiz.camst.app.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import it.wiz.camst.R;
import it.wiz.camst.utils.Engine;

public class Camst_HtmlActivity extends Activity {
    FrameLayout web ;
    WebView MyWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_web);
        web = findViewById(R.id.webview);
        MyWebView = new WebView(this);
        web.addView(MyWebView);
        MyWebView.getSettings().setJavaScriptEnabled(true);
        MyWebView.getSettings().setAllowContentAccess(true);
        MyWebView.getSettings().setDatabaseEnabled(true);
        MyWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        MyWebView.getSettings().setDomStorageEnabled(true);
        MyWebView.getSettings().setDatabaseEnabled(true);
        // A minimum size of 1 lets the page's own small font sizes render as set, instead of being
        // raised to a larger floor.
        MyWebView.getSettings().setMinimumFontSize(1);
        MyWebView.getSettings().setMinimumLogicalFontSize(1);
        MyWebView.getSettings().setJavaScriptEnabled(true);
        // Overview mode combined with a wide viewport zooms out so that the page's full width fits
        // on the screen.
        MyWebView.getSettings().setLoadWithOverviewMode(true);
        MyWebView.getSettings().setUseWideViewPort(true);
        String url =  Engine.Privacy;

        MyWebView.loadUrl(url);



    }
}
