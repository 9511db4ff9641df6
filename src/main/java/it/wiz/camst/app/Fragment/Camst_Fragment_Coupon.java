/*
 * Coupon list page. onCreateView splits the shared Costanti.structListCoupon into ordinary coupons
 * and fidelity campaign codes, then asks the server for the user's status on those codes. When the
 * reply arrives, the list is rebuilt from the ordinary coupons followed by copies of the fidelity
 * coupons whose status is "1", and it is handed to popolaLista. popolaLista shows either the
 * recycler or the empty-state panel. Nothing is shown from the local list alone; the visible list
 * always comes from the network callback.
 */
package it.wiz.camst.app.Fragment;

import android.content.ContentResolver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Adapter.Recycle_Coupon_Adapter;
import it.wiz.camst.app.Beans.Coupon;
import it.wiz.camst.app.Beans.ItemCouponFidelityAttivo;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsPicasso;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//classe che gestisce la pagina dei coupon
public class Camst_Fragment_Coupon extends Fragment {


    /**
     * The views are assigned in onCreateView and read later from the asynchronous callback through
     * popolaLista.
     */
    View view;
    RecyclerView recyclerView;
    RecyclerView.Adapter RecycleAdapter;
    RecyclerView.LayoutManager layoutManager;
    RelativeLayout NoCoupon;
    private ImageView imgNoCoupons;
    private Window window;
    private ContentResolver cResolver;
    private int brightness;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        cResolver = getActivity().getContentResolver();
        window = getActivity().getWindow();

        view = Engine.getLayoutInflater().inflate(R.layout.layout_coupon, null);

        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("", "Coupon");
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(this.getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
        ((Camst_Activity_Main) getActivity()).SetTextTitle(getResources().getString(R.string.coupon).toUpperCase());

        recyclerView = (RecyclerView) view.findViewById(R.id.rl_recicle);
        NoCoupon = (RelativeLayout) view.findViewById(R.id.no_coupon);
        imgNoCoupons = (ImageView) view.findViewById(R.id.imageView25);
        //connessione al layout
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        ((Camst_Activity_Main) getActivity()).addBrithness(2);
        // Besides returning a value, this starts the network request; the returned list is not
        // used here.
        filterListString();

        // The empty-state image is loaded only when the client details exist and carry a non-empty
        // logo URL.
        if (Costanti.DatiParametrici.getParam_DettaglioCliente() != null) {
            if (Costanti.DatiParametrici.getParam_DettaglioCliente().getPositiveLogo() != null)
                if (!Costanti.DatiParametrici.getParam_DettaglioCliente().getPositiveLogo().isEmpty()) {
                    MethodsPicasso.LoadImageWithPicassoNotCrop(Costanti.DatiParametrici.getParam_DettaglioCliente().getPositiveLogo(), imgNoCoupons);
                }
        }

        return view;
    }

    /**
     * A null or empty list shows the no-coupon panel and hides the recycler. Only a non-empty list
     * gets a new adapter; the adapter is handed the fragment manager and this fragment.
     */
    public void popolaLista(ArrayList<Coupon> coupons) {
        if (coupons != null) {
            if (coupons.isEmpty()) {
                NoCoupon.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            } else {
                NoCoupon.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);

                RecycleAdapter = new Recycle_Coupon_Adapter(coupons, false, getActivity(), getFragmentManager(),this);
                recyclerView.setAdapter(RecycleAdapter);
            }
        } else {
            NoCoupon.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Fidelity coupons contribute only their campaign code to the request, while the others are
     * kept whole. Duplicate codes are kept in the request as they appear.
     */
    public ArrayList<Coupon> filterListString() {
        ArrayList<String> listaCodiciCouponFidelity = new ArrayList<>();
        ArrayList<Coupon> listaCouponNoFidelity = new ArrayList();
        for (Coupon c : Costanti.structListCoupon) {
            if (!c.isFidelity()) {
                listaCouponNoFidelity.add(c);
            } else {
                listaCodiciCouponFidelity.add(c.getCampaignCode());
            }
        }
        // The non-fidelity list is passed along so the callback can put it in front of the active
        // fidelity coupons.
        recuperaCouponFidelity(listaCodiciCouponFidelity, listaCouponNoFidelity);
        return listaCouponNoFidelity;
    }

    /**
     * Builds a query of repeated codes[] parameters after the API base. For codes "A B" and "C" it
     * appends "?codes[]=A+B&codes[]=C", since URLEncoder turns a space into "+". An empty list
     * leaves just the base followed by "?".
     */
    public StringBuilder createStringBuilderUrlRetreiveCouponFidelity(ArrayList<String> list) {
        StringBuilder stringBuilder = new StringBuilder(Engine.API_RecuperaCouponFidelityUtente + "?");
        try {
            for (int i = 0; i < list.size(); i++) {
                stringBuilder.append("codes[]=");
                stringBuilder.append(URLEncoder.encode(list.get(i), "UTF-8"));
                // The separator is added only between entries, so no trailing "&" appears.
                if (i < (list.size() - 1)) {
                    stringBuilder.append("&");
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return stringBuilder;
    }

    /**
     * Sends an authenticated GET carrying the user's bearer token and JSON headers. The outcome
     * arrives through the Volley-style callback, which fills the list on success or shows an alert
     * on error.
     */
    public void recuperaCouponFidelity(ArrayList<String> listaCodiciCouponFidelity, ArrayList<Coupon> listaCouponNoFidelity) {
        //chiama il servizio per sapere lo stato dei coupon fidelity dell'utente.

        StringBuilder stringBuilder = createStringBuilderUrlRetreiveCouponFidelity(listaCodiciCouponFidelity);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + Costanti.TokenUtenteLoggato);
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");

        CallManager.methodGet(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                // The answer can arrive after the user has left the page.
                if (getActivity() == null) return;
                ((Camst_Activity_Main) getActivity()).hideSpinner();
                JSONObject result = null;
                try {
                    result = new JSONObject(response);
                    // The coupon states are expected under data, then a nested data, then the
                    // array "result". If either data level is missing, popolaLista is never
                    // called.
                    JSONObject data = result.optJSONObject("data");
                    if (data != null) {
                        JSONObject data2 = data.optJSONObject("data");
                        if (data2 != null) {
                            final ArrayList<ItemCouponFidelityAttivo> listaItem = new Gson().fromJson(data2.optJSONArray("result").toString(), new TypeToken<ArrayList<ItemCouponFidelityAttivo>>() {
                            }.getType());
                            //filtro solo i coupon attivi ossia con stato == 1
                            ArrayList<Coupon> listaCouponAggiornata = new ArrayList<>();
                            ArrayList<Coupon> listaCoupon = new ArrayList<>();
                            for (ItemCouponFidelityAttivo item : listaItem) {
                                // Only status "1" counts as active; items with any other status
                                // are left out.
                                if (item.getStato().equals("1")) {
                                    // Each active item is compared with every coupon in the shared
                                    // list. So a campaign code present twice in that list adds two
                                    // copies.
                                    for (Coupon c : Costanti.structListCoupon) {
                                        if (item.getCodice().equals(c.getCampaignCode())) {  //faccio il match dell'attivo con quello che ho nella sua lista
                                            // A new Coupon is built instead of editing the matched
                                            // one, so the shared list keeps its original uuid. The
                                            // copy takes the server's urlcassa as its uuid.
                                            Coupon couponNuovo = new Coupon();
                                            couponNuovo.setName(c.getName());
                                            couponNuovo.setDescription(c.getDescription());
                                            couponNuovo.setImmagine(c.getImmagine());
                                            couponNuovo.setUuid(item.getUrlcassa());
                                            couponNuovo.setPuntiCoupon(c.getPuntiCoupon());
                                            couponNuovo.setCampaignCode(c.getCampaignCode());
                                            couponNuovo.setFidelity(c.isFidelity());
                                            couponNuovo.setDataValiditaA(c.getDataValiditaA());
                                            couponNuovo.setDataValiditaDa(c.getDataValiditaDa());
                                            listaCouponAggiornata.add(couponNuovo);
                                        }
                                    }
                                }
                            }
                            // Order of the shown list: ordinary coupons first, then active
                            // fidelity coupons in the order of the server's result.
                            listaCoupon.addAll(listaCouponNoFidelity);
                            listaCoupon.addAll(listaCouponAggiornata);
                            popolaLista(listaCoupon);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response leaves the list unfilled, as a missing data level does.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                if (getActivity() == null) return;
                // An empty error message shows no alert, but the spinner is hidden in every case.
                if (!error.isEmpty()) {
                    Alert.AlertAggiornamentoDati(getActivity(), error);
                }
                ((Camst_Activity_Main) getActivity()).hideSpinner();

            }
        }, Engine.getContext(), headers, stringBuilder.toString());
    }

}
