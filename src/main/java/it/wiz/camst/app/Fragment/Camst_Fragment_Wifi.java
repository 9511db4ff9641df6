/*
 * Reflects the SDK connectivity status in an icon, a text and the visibility of the bottom panel.
 * The receiver and filter are built in onCreateView, registered in onResume with a copy of the
 * filter and unregistered in onStop. Each broadcast re-reads the status rather than using the
 * intent's contents.
 */
package it.wiz.camst.app.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaratra.wifisdk.QuaratraConnectivityStatus;
import com.quaratra.wifisdk.QuaratraWiFiSDK;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

/**
 * Shows the WiFi connection state reported by the Quaratra SDK and refreshes it on SDK status
 * broadcasts.
 */
public class Camst_Fragment_Wifi extends Fragment {
    View view;
    ImageView WifiImage;
    RelativeLayout Rl_Bottom;
    TextView testo;
    TextView  AccediPc;
    /**
     * Stays null until onCreateView runs. onResume and onStop skip registration while it is null.
     */
    BroadcastReceiver connectivityStatusReceiver = null;
    IntentFilter intentFilter ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = Engine.getLayoutInflater().inflate(R.layout.layout_fragment_wifi, null);
        ((Camst_Activity_Main)getActivity()).SetTextTitle("WIFI");
        ((Camst_Activity_Main)getActivity()).StartFirebaseLog("","Wifi");
        ((Camst_Activity_Main)getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(),this.getClass().getSimpleName(),this.getClass().getSimpleName());
        WifiImage =  view.findViewById(R.id.imageView22);
        Rl_Bottom = view.findViewById(R.id.rl_bottom);
        testo = view.findViewById(R.id.textView29);
        AccediPc = view.findViewById(R.id.textView30);
        // The action is the SDK status notification prefix plus the package name, so only
        // broadcasts for this app match.
        intentFilter = new IntentFilter(Costanti.CalligooSdk.getSdkStatusNotification()+Engine.getContext().getPackageName());
        // The client's second colour is applied first, then replaced by dark orange in the
        // Tavolamica build.
        AccediPc.setBackgroundTintList(MethodsForVersion.getColore2Dinamically());

        if(MethodsForVersion.isTavolamica()){
            AccediPc.setBackgroundTintList(MethodsForVersion.getArancioScuro());
        }
        connectivityStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {
                    // Any broadcast with a non-null action refreshes the views. The method's
                    // return value is added as an action to the stored filter, which later
                    // onResume calls copy.
                    intentFilter.addAction(updateViewForStatusChange());
                }
            }
        };
        updateViewForStatusChange();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A copy of the filter is registered each time, and it is paired with the unregister call
        // in onStop.
        if (connectivityStatusReceiver != null)
            Engine.getContext().registerReceiver(connectivityStatusReceiver,new IntentFilter(intentFilter));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (connectivityStatusReceiver != null)
            Engine.getContext().unregisterReceiver(connectivityStatusReceiver);
    }
    /**
     * Three separate checks, one per status. Any other status leaves the views as they were. Only
     * ONLINE shows the bottom panel; OFFLINE and ONLINE_PRIVATE make it INVISIBLE, so it keeps its
     * space. The method always returns an empty string.
     */
    public String updateViewForStatusChange() {
        if (QuaratraWiFiSDK.INSTANCE.getCurrentConnectivityStatus() == QuaratraConnectivityStatus.ONLINE){
            WifiImage.setImageDrawable(getResources().getDrawable(R.mipmap.wifi_active));
            Rl_Bottom.setVisibility(View.VISIBLE);
            testo.setText(R.string.wifi_connesso);
        }
        if (QuaratraWiFiSDK.INSTANCE.getCurrentConnectivityStatus() == QuaratraConnectivityStatus.OFFLINE){
            WifiImage.setImageDrawable(getResources().getDrawable(R.mipmap.wifi_noactive));
            Rl_Bottom.setVisibility(View.INVISIBLE);
            testo.setText(R.string.wifi_no_connesso);
        }
        if (QuaratraWiFiSDK.INSTANCE.getCurrentConnectivityStatus() == QuaratraConnectivityStatus.ONLINE_PRIVATE){
            WifiImage.setImageDrawable(getResources().getDrawable(R.mipmap.wifi_active));
            Rl_Bottom.setVisibility(View.INVISIBLE);
            testo.setText(R.string.wifi_private_connesso);
        }
        return "";
    }
}
