/*
 * Inflates the scan layout through Engine's shared inflater with no parent and returns it without
 * looking up views, reading arguments or setting listeners.
 */
package it.wiz.camst.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import it.wiz.camst.R;
import it.wiz.camst.utils.Engine;

public class Camst_Fragment_scan extends Fragment {

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = Engine.getLayoutInflater().inflate(R.layout.layout_scan_fragment, null);
       return view;

    }
}
