/*
 * Shows a web page inside the main activity. The fragment reads a URL and a title from its
 * arguments, logs the screen to Firebase through the host activity, builds a WebView in code
 * inside the layout's frame, and loads the URL. Links tapped in the page load again in the same
 * WebView, and stopping the fragment makes the activity toolbar visible again.
 */
package it.wiz.camst.app.Fragment.web;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.utils.Engine;

public class Camst_Fragment_PagineWeb extends Fragment {
    WebView MyWebView;
    FrameLayout web;
    ImageView Close;
    View view;
SimpleWebViewClient swc = new SimpleWebViewClient();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = Engine.getLayoutInflater().inflate(R.layout.layout_web, container,false);
        // The arguments bundle must be set before the view is created. A missing URL becomes the
        // empty string.
        String Url = getArguments().getString("UrlWeb","");
        // The title key "Titolo" is checked first, then lowercase "titolo", then the empty string.
        String Titolo = getArguments().getString("Titolo", getArguments().getString("titolo",""));

        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("", "Web");
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());


        web = view.findViewById(R.id.webview);
        view.findViewById(R.id.imageView41).setVisibility(View.GONE);
        // The WebView is created with the activity context and added to the frame, not inflated
        // from the layout.
        MyWebView = new WebView(getActivity());
        web.addView(MyWebView);
        MyWebView.getSettings().setJavaScriptEnabled(true);
        MyWebView.getSettings().setAllowContentAccess(true);
        MyWebView.getSettings().setDomStorageEnabled(true);
        MyWebView.getSettings().setDatabaseEnabled(true);
        MyWebView.getSettings().setLoadWithOverviewMode(true);
        MyWebView.getSettings().setUseWideViewPort(true);
        MyWebView.setWebViewClient(swc);

        ((Camst_Activity_Main) getActivity()).SetTextTitle(Titolo);
        if(Titolo.isEmpty()) {
            ((Camst_Activity_Main) getActivity()).SetTextTitle(MyWebView.getTitle());
        }

        MyWebView.loadUrl(Url);




        return view;
    }


    @Override
    public void onStop() {
        super.onStop();
        ((Camst_Activity_Main) getActivity()).getToolBar().setVisibility(View.VISIBLE);
    }

    private class SimpleWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The link is loaded into this same view, and returning true keeps the navigation
            // inside this WebView instead of handing it to another app.
            MyWebView = view;
                    MyWebView.loadUrl(url);
                    Log.d("url",url);

           return true;

        }

    }



}
