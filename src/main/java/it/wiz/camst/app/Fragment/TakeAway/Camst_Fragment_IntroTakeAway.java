/*
 * Builds the take-away start screen. It inflates the layout, reports the screen to Firebase
 * through the main activity, and restores a saved cart from preferences into
 * Costanti.ordineEffettuato. It then tints the step badges for the current flavor and loads the
 * header image. The dishes button chooses between the box list and the empty fragment, based on
 * Costanti.BoxTakeAway, MethodsDate.CompareDate() and the hour of day. The history button runs
 * getMyOrders, which fills the shared Costanti.structListOrders and then opens the history
 * fragment that reads it. The hosting activity must be a Camst_Activity_Main, because every call
 * to it is cast.
 */
package it.wiz.camst.app.Fragment.TakeAway;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Beans.ItemPersonalOrders;
import it.wiz.camst.app.Beans.OrdineTAKEAWAY;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Engine.MethodsPicasso;
import it.wiz.camst.app.Fragment.Camst_Fragment_Vuoto;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.MethodManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Camst_Fragment_IntroTakeAway extends Fragment {

    View view;
    TextView Storico;
    TextView Piatti, num_1, num_2, num_3, txt_1, txt_2, txt_3;
    ImageView img;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The passed inflater and container are ignored and the layout is inflated with no parent,
        // so the root's layout_* attributes are not resolved against the container.
        view = Engine.getLayoutInflater().inflate(R.layout.layout_intro_takeaway, null);
        ((Camst_Activity_Main) getActivity()).SetTextTitle("TAKE_AWAY");

        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("", "intro_take");

        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());

        Storico = view.findViewById(R.id.textView38);
        Piatti = view.findViewById(R.id.textView40);
        num_1 = view.findViewById(R.id.num_1);
        num_2 = view.findViewById(R.id.num_2);
        num_3 = view.findViewById(R.id.num_3);
        txt_1 = view.findViewById(R.id.txt_1);
        txt_2 = view.findViewById(R.id.txt_2);
        txt_3 = view.findViewById(R.id.txt_3);
        img=view.findViewById(R.id.imageView26);


        // The key joins "carrello", the package name and Costanti.ProjectCode, so each project
        // keeps its own saved cart; with no saved value, Costanti.ordineEffettuato keeps whatever
        // it already held.
        String carrello = Engine.getPrefMan().getString("carrello" + Engine.getContext().getApplicationContext().getPackageName() + Costanti.ProjectCode, null);
        if (carrello != null) {
            // The TypeToken gives Gson the target type, so the stored JSON is rebuilt as an
            // OrdineTAKEAWAY and replaces the shared order.
            Type type = new TypeToken<OrdineTAKEAWAY>() {
            }.getType();
            Costanti.ordineEffettuato = new Gson().fromJson(carrello, type);
        }

        // The Tavolamica flavor tints the badges, both buttons and the step texts dark orange;
        // other flavors tint only the three badges, and buttons and texts keep their layout
        // colors.
        if (MethodsForVersion.isTavolamica()) {
            num_1.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            num_2.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            num_3.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            Storico.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            Piatti.setBackgroundTintList(MethodsForVersion.getArancioScuro());

            txt_1.setTextColor(MethodsForVersion.getArancioScuro());
            txt_2.setTextColor(MethodsForVersion.getArancioScuro());
            txt_3.setTextColor(MethodsForVersion.getArancioScuro());

        } else {
            // A single entry with an empty state set matches every view state, so the color is
            // applied whether the badge is pressed, focused or idle; Color.parseColor throws
            // IllegalArgumentException if ColoreTakeAway is not a parsable color.
            ColorStateList cl=new ColorStateList(
                    new int[][]{
                            new int[]{}
                    },
                    new int[]{
                            Color.parseColor(Costanti.ColoreTakeAway)
                    }
            );
            num_1.setBackgroundTintList(cl);
            num_2.setBackgroundTintList(cl);
            num_3.setBackgroundTintList(cl);

        }

        // Costanti.DatiParametrici and its take-away parameters are dereferenced directly, so they
        // must be loaded before this screen is created.
        MethodsPicasso.LoadImageWithPicassoNot(Costanti.DatiParametrici.getParam_TakeAway().getImage_1(),img);

        Piatti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fr = null;
                FragmentTransaction fr_tra = null;
                // With no box data, or an empty box list, the empty fragment opens and is given a
                // date computed from the clock rather than from the boxes.
                if (Costanti.BoxTakeAway == null || (Costanti.BoxTakeAway != null && Costanti.BoxTakeAway.getElencoBox().isEmpty())) {
                    fr = new Camst_Fragment_Vuoto();
                    fr_tra = getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    // HOUR_OF_DAY is on a 24-hour clock in the device time zone, so at 16:30 the
                    // argument passed to getStringDataOdierna is 1, and at 09:00 it is 0.
                    if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 15) {
                        bundle.putString("data", MethodsDate.getStringDataOdierna(1));
                    } else {
                        bundle.putString("data", MethodsDate.getStringDataOdierna(0));
                    }
                    fr.setArguments(bundle);
                    fr_tra.replace(R.id.frameContent, fr);
                    fr_tra.addToBackStack(null);
                    fr_tra.commit();
                } else {
                    // When boxes exist, the list opens if CompareDate() returns non-null, or,
                    // failing that, from 15:00 on; before 15:00 the empty fragment opens with the
                    // boxes' own date.
                    if (MethodsDate.CompareDate() != null) {
                        fr = new Camst_Fragment_ElencoBox();
                        fr_tra = getFragmentManager().beginTransaction();
                        fr_tra.replace(R.id.frameContent, fr);
                        fr_tra.addToBackStack(null);
                        fr_tra.commit();
                    } else {
                        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 15) {
                            fr = new Camst_Fragment_ElencoBox();
                            fr_tra = getFragmentManager().beginTransaction();
                            fr_tra.replace(R.id.frameContent, fr);
                            fr_tra.addToBackStack(null);
                            fr_tra.commit();
                        } else {
                            fr = new Camst_Fragment_Vuoto();
                            fr_tra = getFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            bundle.putString("data", Costanti.BoxTakeAway.getDataBox());
                            fr.setArguments(bundle);
                            fr_tra.replace(R.id.frameContent, fr);
                            fr_tra.addToBackStack(null);
                            fr_tra.commit();
                        }
                    }
                }
            }
        });
        Storico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyOrders();
            }
        });

        return view;
    }

    /**
     * Shows the spinner and requests the URL from getUrlForBox; only onSuccess navigates, so the
     * history screen opens only after a reply with an orders array.
     */
    public void getMyOrders() {
        ((Camst_Activity_Main) getActivity()).showSpinner();
        CallManager.getParametri(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                // The reply can arrive after the screen was left, when getActivity() returns null.
                if (getActivity() == null) return;
                ((Camst_Activity_Main) getActivity()).hideSpinner();
                JSONObject response=null;
                // A body that is not valid JSON leaves response null, so the list stays null and
                // the user stays on this screen with the spinner already hidden.
                try{ response = new JSONObject(result);}catch (JSONException ex){}

                // Cleared before parsing, so a reply without an "orders" array does not leave an
                // earlier list visible to the history screen.
                Costanti.structListOrders = null;
                if (response != null) {
                    JSONArray arr = response.optJSONArray("orders");
                    if (arr != null) {
                        Costanti.structListOrders = new ArrayList<ItemPersonalOrders>();
                        for (int i = 0; i < arr.length(); i++) {
                            // optJSONObject yields null for an entry that is not an object, and
                            // that null is handed to ItemPersonalOrders unchanged.
                            JSONObject oj = arr.optJSONObject(i);
                            ItemPersonalOrders ip = new ItemPersonalOrders(oj);
                            Costanti.structListOrders.add(ip);
                        }
                        // reverseOrder relies on ItemPersonalOrders being Comparable and sorts by
                        // its natural order, descending; the history screen's row positions are
                        // indices into this sorted list.
                        Collections.sort(Costanti.structListOrders, Collections.<ItemPersonalOrders>reverseOrder());

                        // Navigation happens even for an empty "orders" array, in which case the
                        // history screen gets a non-null empty list.
                        Fragment fr = new Camst_Fragment_StoricoOrdine();
                        FragmentTransaction fr_tra = getFragmentManager().beginTransaction();
                        fr_tra.replace(R.id.frameContent, fr);
                        fr_tra.addToBackStack(null);
                        fr_tra.commit();
                    }
                }
            }

            @Override
            public void onError(String result) {
                if (getActivity() != null)
                    ((Camst_Activity_Main) getActivity()).hideSpinner();
                // Dropping the box data on a failed call sends the next tap on the dishes button
                // down the empty-fragment branch.
                Costanti.BoxTakeAway = null;
            }
        }, Engine.getContext(), "", getUrlForBox());

    }

    public String getUrlForBox() {
        // Costanti.UtenteLoggato must be non-null; the code parameter is the MD5 of Token2
        // followed by the user id, so a token "abc" with id 42 hashes "abc42".
        return Engine.API_MyOrders + "?userId=" + Costanti.UtenteLoggato.getId() + "&code=" + MethodManager.md5(Costanti.Token2 + Costanti.UtenteLoggato.getId());
    }
}
