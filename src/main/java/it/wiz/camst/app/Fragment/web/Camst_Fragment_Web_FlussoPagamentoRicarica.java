/*
 * Shows a top-up payment page in an in-app WebView and watches where it navigates. The WebView
 * client sends "satispay" links to an external app and loads most other URLs itself. When a URL
 * path is /payments/success or /payments/cancel, it asks the server for the payment's status by
 * paymentId. The same status check runs when the fragment resumes after a pause, for example on
 * return from the external app. On success the result fragment replaces this one; on error an
 * alert is shown and the page is closed.
 */
package it.wiz.camst.app.Fragment.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Fragment.CartaOk.Camst_Fragment_CartaOk_EsitoRicarica;
import it.wiz.camst.app.Fragment.CartaOk.Camst_Fragment_CartaOk_Method;
import it.wiz.camst.utils.Engine;

import java.net.MalformedURLException;
import java.net.URL;

public class Camst_Fragment_Web_FlussoPagamentoRicarica extends Fragment {

    WebView MyWebView;
    View view;
    FrameLayout web;
    ImageView Close;
    SimpleWebViewClient swc = new SimpleWebViewClient();
    String urlMemory = "";

    /**
     * Comes from the "paymentId" argument, or is empty when that key is absent; it is sent to the
     * status query and passed to the result fragment as "id".
     */
    String paymentId = "";

    /**
     * Set by onPause and cleared by onResume, so the first resume after creation triggers no
     * check; only a resume that follows a pause does.
     */
    boolean isrestart = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = Engine.getLayoutInflater().inflate(R.layout.layout_web, container, false);

        // A missing key falls back to an empty string, but getArguments() itself must be non-null
        // here.
        String url = getArguments().getString("UrlWeb", "");
        this.paymentId = getArguments().getString("paymentId", "");

        ((Camst_Activity_Main)getActivity()).StartFirebaseLog("", "Web");
        ((Camst_Activity_Main) getActivity()).getToolBar().setVisibility(View.GONE);
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
        
        web = view.findViewById(R.id.webview);
        Close = view.findViewById(R.id.imageView41);

        // The WebView is built in code and hosted inside the inflated frame, not declared in the
        // layout.
        MyWebView = new WebView(getActivity());

        web.addView(MyWebView);

        MyWebView.getSettings().setJavaScriptEnabled(true);
        MyWebView.getSettings().setAllowContentAccess(true);
        MyWebView.getSettings().setDatabaseEnabled(true);
        MyWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        MyWebView.getSettings().setDomStorageEnabled(true);
        MyWebView.getSettings().setDatabaseEnabled(true);
        MyWebView.getSettings().setMinimumFontSize(1);
        MyWebView.getSettings().setMinimumLogicalFontSize(1);
        // The client is installed before the loadUrl below, so the first page load also shows and
        // hides the spinner.
        MyWebView.setWebViewClient(swc);
        MyWebView.getSettings().setLoadWithOverviewMode(true);
        MyWebView.getSettings().setUseWideViewPort(true);

        ((Camst_Activity_Main)getActivity()).SetTextTitle(MyWebView.getTitle());

        Close.setOnClickListener(v -> getActivity().onBackPressed());

        MyWebView.loadUrl(url);

        return this.view;
    }

    /**
     * Queries payment info for paymentId; success opens the result screen with the server's
     * response, and failure shows the error text, or "Pagamento annullato" when it is empty, then
     * closes on OK.
     */
    public void startCheckPayment() {
        Camst_Fragment_CartaOk_Method.infoPagamento(((Camst_Activity_Main)getActivity()), this.paymentId, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                new CallManager.SendLogToServer("startCheckPayment andato a buon fine", "info").execute();
                esitoRicarica(result, paymentId);
            }

            @Override
            public void onError(String result) {
                new CallManager.SendLogToServer("startCheckPayment andato in errore " + result, "error").execute();
                Alert.alertComunicazioneCallBack(Camst_Fragment_Web_FlussoPagamentoRicarica.this.getActivity(), null, result.isEmpty()? "Pagamento annullato" : result, "OK", null, new BaseActivity.Callback() {
                    @Override
                    public void getResult(String res) {
                        // The page is removed at once: a Back seen while it is still in front
                        // would start another status check.
                        FragmentActivity activity = getActivity();
                        activity.getSupportFragmentManager().popBackStackImmediate();
                        activity.onBackPressed();

                    }
                });
            }
        });
    }

    /**
     * Builds the result fragment with "url" set to the raw status response and "id" set to the
     * payment id.
     */
    public void esitoRicarica(String result, String paymentId) {
        Fragment myfragm = new Camst_Fragment_CartaOk_EsitoRicarica();
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putString("url", result);
        args.putString("id", paymentId);
        myfragm.setArguments(args);
        ft.replace(R.id.frameContent, myfragm);
        ft.addToBackStack(null);
        // popBackStack is asynchronous, so the pop is queued first and runs before the replace
        // committed on the next line, which then adds its own back-stack entry.
        getFragmentManager().popBackStack();
        ft.commit();
    }

    @Override
    public void onStop() {
        // Restores the toolbar that onCreateView hid.
        super.onStop();
        ((Camst_Activity_Main) getActivity()).getToolBar().setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause arms the check, including leaving for the Satispay app: the app opens, onPause
        // sets the flag, and the return through onResume queries the payment.
        isrestart = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isrestart) {
            isrestart = false;
            new CallManager.SendLogToServer("App riattivata dal background", "info").execute();
            startCheckPayment();
        }
    }

    private class SimpleWebViewClient extends WebViewClient {

        /**
         * The spinner calls catch NullPointerException because getActivity() returns null once the
         * fragment is detached.
         */
        public void onPageStarted (WebView view, String url, Bitmap favicon){
            super.onPageStarted(view, url, favicon);
            try {
                ((Camst_Activity_Main) getActivity()).showSpinner();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        public void onPageFinished (WebView view, String url){
            super.onPageFinished(view, url);
            try {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        /**
         * Always returns true, so the WebView never navigates on its own; every URL is either
         * handed off, checked or loaded explicitly below.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            MyWebView = view;
            urlMemory = url;
            try {
                ((Camst_Activity_Main) getActivity()).showSpinner();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // If no app can handle the link, the spinner is hidden and the current page stays; if
            // an app opens, the spinner stays shown.
            if (url.startsWith("satispay")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                    ((Camst_Activity_Main) getActivity()).hideSpinner();
                }
            }else{

                URL myUrl = null;
                try {
                    // Schemes that java.net.URL does not recognise throw here, leave myUrl null
                    // and are loaded as they are.
                    myUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                if (myUrl!=null){
                    if (myUrl.getPath().equals("/payments/success") || myUrl.getPath().equals("/payments/cancel")){
                        startCheckPayment();
                    }else {
                        MyWebView.loadUrl(url);
                    }
                } else {
                    MyWebView.loadUrl(url);
                }

            }

            return true;
        }
    }



}
