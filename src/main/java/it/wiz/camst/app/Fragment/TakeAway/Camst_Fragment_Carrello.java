/*
 * Shows the take-away cart held in Costanti.CartLunchBox and the time-slot spinner for the box's
 * pickup date. On confirm it builds an OrdineTAKEAWAY in Costanti.ordineEffettuato from the cart,
 * the chosen slot, the store and the note, then opens the phone-contact popup. Slots come from the
 * Costanti.structListHours cache. findOrari filters that cache, and getOrariSlot refills it from
 * the server and calls findOrari again. The fragment implements AltroInterface so the cart adapter
 * can remove rows through deleteItem.
 */
package it.wiz.camst.app.Fragment.TakeAway;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Adapter.Recycle_Carrello_Adapter;
import it.wiz.camst.app.Adapter.Recycle_ItemCarrello_Adapter;
import it.wiz.camst.app.Beans.ElencoSlotOrari;
import it.wiz.camst.app.Beans.ItemBoxTakeAway;
import it.wiz.camst.app.Beans.OrdineTAKEAWAY;
import it.wiz.camst.app.Beans.SlotOrario;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Fragment.AltroInterface;
import it.wiz.camst.app.Fragment.Camst_Fragment_Base;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.MethodManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Camst_Fragment_Carrello extends Camst_Fragment_Base implements AltroInterface {

    /**
     * Stays null until findOrari or the server reply fills it. Once the spinner is set, this is
     * the same list the spinner adapter holds, with the prompt or no-slots row at index 0.
     */
    ArrayList<SlotOrario> slotOrari = null;
    spinnerOrariAdapter orariAdapter;
    /**
     * Starts empty, is replaced by the note dialog, and is copied into the order on confirm.
     */
    String nota ="";
    TextView txtNota;
    View view;
    RecyclerView recyclerView;
    RecyclerView.Adapter RecycleAdapter;
    TextView value_totale, Title, Conferma;
    RelativeLayout Rl_Totale;
    Spinner spinnerOrari;
    ImageView imgOrari;
    LinearLayout TimeLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = Engine.getLayoutInflater().inflate(R.layout.layout_carrello, null);
        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("","carrello");
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), getClass().getSimpleName(),getClass().getSimpleName());
        ((Camst_Activity_Main) getActivity()).SetTextTitle("TAKE_AWAY");

        recyclerView = view.findViewById(R.id.recycle_carrello);
        TimeLine = view.findViewById(R.id.relativeLayout5);
        Title = view.findViewById(R.id.label_data);
        value_totale = view.findViewById(R.id.value_totale);
        spinnerOrari = view.findViewById(R.id.spinner);
        txtNota = view.findViewById(R.id.textView102);
        Conferma = view.findViewById(R.id.textView48);
        imgOrari = view.findViewById(R.id.imageView46);
        Rl_Totale = view.findViewById(R.id.relativeLayout);

        // Clearing the cache here leaves it empty, so the findOrari call below always goes to
        // getOrariSlot and fetches fresh slots each time the cart opens.
        Costanti.structListHours.clear();
        txtNota.setVisibility(View.GONE);

        findOrari();

        // A single empty state set matches every view state, so the title is always tinted with
        // Costanti.ColoreTakeAway unless the Tavolamica branch overrides it.
        ColorStateList csl = new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{
                        Color.parseColor(Costanti.ColoreTakeAway)
                }
        );
        Title.setBackgroundTintList(csl);

        if (MethodsForVersion.isTavolamica()) {
            Conferma.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            value_totale.setTextColor(MethodsForVersion.getArancioScuro());
            TimeLine.setBackgroundColor(getActivity().getResources().getColor(R.color.cl_marrone));
            Title.setBackgroundTintList(MethodsForVersion.getMarrone());
        }

        if (Costanti.CartLunchBox != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setHasFixedSize(true);
            RecycleAdapter = new Recycle_ItemCarrello_Adapter(Costanti.CartLunchBox, getActivity(), getFragmentManager(), this);
            recyclerView.setAdapter(RecycleAdapter);
            // The total uses "%.2f" with the default locale, so 12.5 shows as "12.50", or "12,50"
            // under an Italian locale.
            value_totale.setText(String.format("%.2f", this.calcolaTotaleCarrello()));
        }

        Conferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Costanti.CartLunchBox.isEmpty()){
                    Toast.makeText(Engine.getContext(), getActivity().getResources().getString(R.string.add_prod), Toast.LENGTH_SHORT).show();
                }else {

                    // Index 0 is always the prompt or the no-slots row, so only a position above 0
                    // is a real slot.
                    if (spinnerOrari.getSelectedItemPosition() > 0) {
                        Costanti.ordineEffettuato = new OrdineTAKEAWAY();
                        Costanti.ordineEffettuato.setDataprenotazione(MethodsDate.getStringDataOdierna(0));
                        Costanti.ordineEffettuato.getArraybox().addAll(Costanti.CartLunchBox);
                        // Stores the slot as start and end joined by a dash, for example
                        // "12:00-12:30".
                        Costanti.ordineEffettuato.setFasciaOraria(((SlotOrario) spinnerOrari.getSelectedItem()).getDa() + "-" + ((SlotOrario) spinnerOrari.getSelectedItem()).getA());
                        // The take-away store wins when set; otherwise the generally selected
                        // store is used. getOrariSlot and NominativoLocale follow the same rule.
                        Costanti.ordineEffettuato.setLocaleSelezionato((Costanti.LocaleTakeAway != null ? Costanti.LocaleTakeAway : Costanti.LocaleSelezionato).getTitle());
                        Costanti.ordineEffettuato.setTotalePagato(String.format("%.2f", calcolaTotaleCarrello()));
                        Costanti.ordineEffettuato.setNote(nota);
                        Costanti.ordineEffettuato.setDataRitiro(Costanti.BoxTakeAway.getDataBox());
                        // Costanti.ordineEffettuato is already complete at this point, so the
                        // popup works on the finished order.
                        popUpRecapitoTelefonico();
                    } else if (slotOrari != null && slotOrari.size() > 1) {
                        Toast.makeText(Engine.getContext(), getActivity().getResources().getString(R.string.seleziona_fascia), Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(Engine.getContext(), getActivity().getResources().getString(R.string.no_orari), Toast.LENGTH_SHORT).show();
                }
            }
        });

        txtNota.setOnClickListener(view -> {
            // The current note is pre-filled. With empty input not allowed, the save button cannot
            // store a blank note, and because the dialog is not cancelable only save or cancel
            // closes it.
            new MaterialDialog.Builder(getActivity())
                    .contentColor(getResources().getColor(R.color.clr_black))
                    .title("Note per la consegna dell'ordine")
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .input("", nota, false, (dialog, input) -> {
                        nota = input.toString();
                        dialog.dismiss();
                    })
                    .positiveText(R.string.salva)
                    .negativeText(R.string.bt_annulla)
                    .positiveColor(MethodsForVersion.getColorForPositiveButton(getActivity()))
                    .negativeColor(MethodsForVersion.getColorForPositiveButton(getActivity()))
                    .onNegative((dialog, which) -> {
                        dialog.dismiss();
                    })
                    .cancelable(false)
                    .show();
        });
        return view;
    }

    @Override
    public ItemBoxTakeAway deleteItem(int position) {
        deleteLunchBox(position);
        return null;
    }

    public void deleteLunchBox(int pos) {
        // Removing shifts every later item down by one. The adapter is then rebuilt rather than
        // notified, so all rows are bound again with their new positions.
        Costanti.CartLunchBox.remove(pos);
        RecycleAdapter = new Recycle_Carrello_Adapter(Costanti.CartLunchBox, getActivity(), getFragmentManager(), this);
        recyclerView.setAdapter(RecycleAdapter);
        value_totale.setText(String.format("%.2f", this.calcolaTotaleCarrello()) + " €");
        // INVISIBLE rather than GONE keeps the layout space, and it hides the total, confirm,
        // clock icon and spinner once the last box is gone.
        if (Costanti.CartLunchBox.isEmpty()) {
            Rl_Totale.setVisibility(View.INVISIBLE);
            Conferma.setVisibility(View.INVISIBLE);
            imgOrari.setVisibility(View.INVISIBLE);
            spinnerOrari.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the spinner from the cached slot days, or requests them from the server when the
     * cache is empty. Only the day equal to the box's pickup date is used; if several entries
     * share that day, slotOrari is reset for each and the last one wins.
     */
    public void findOrari() {
        if (Costanti.structListHours != null) {
            if (!Costanti.structListHours.isEmpty()) {
                // The availability flag drops booked slots. For today, a slot stays only if
                // MethodsDate.CompareDate accepts its end time, while slots on other days are kept
                // whenever they are available.
                slotOrari = new ArrayList<SlotOrario>();
                for (ElencoSlotOrari elemento : Costanti.structListHours) {
                    if (Costanti.BoxTakeAway.getDataBox().equals(elemento.getDay())) {
                        slotOrari = new ArrayList<SlotOrario>();
                        for (SlotOrario entry : elemento.getTimeSlot()) {
                            if (entry.isAvailability()) {
                                // for today only the slots that are still usable are kept
                                if (MethodsDate.getStringDataOdierna(0).equals(elemento.getDay())) {
                                    if (MethodsDate.CompareDate(entry.getA())) {
                                        slotOrari.add(entry);
                                    }
                                } else
                                    slotOrari.add(entry);
                            }
                        }
                    }
                }
                if(slotOrari!= null) {
                    // If nothing survives the filter, a single notice row is shown so the confirm
                    // button reports that no slots exist.
                    if (slotOrari.isEmpty())
                        slotOrari.add(0, new SlotOrario(getString(R.string.orari_empty)));
                    orariAdapter = new spinnerOrariAdapter(getActivity(), slotOrari);
                    spinnerOrari.setAdapter(orariAdapter);
                }else{
                    getOrariSlot();
                }
            } else {
                getOrariSlot();
            }
        }
    }

    public void getOrariSlot() {
        ((Camst_Activity_Main) getActivity()).showSpinner();
        // The store code goes in params, with a check value built as the MD5 of Costanti.Token2
        // followed by the same store code. The session token is passed in a separate map.
        Map<String, String> dataParams = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        params.put("restaurantCode", (Costanti.LocaleTakeAway != null ? Costanti.LocaleTakeAway : Costanti.LocaleSelezionato).getCode());
        params.put("code", MethodManager.md5(Costanti.Token2 + (Costanti.LocaleTakeAway != null ? Costanti.LocaleTakeAway : Costanti.LocaleSelezionato).getCode()));
        dataParams.put("Token", Costanti.Token);
        CallManager.postSlot(getActivity(), new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String Result) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
                // The cache is cleared before parsing, so a reply whose status is not "OK", a
                // missing data array, or a malformed body (its JSONException is caught) all leave
                // it empty and end in the no-slots row. Array entries that are not objects are
                // skipped.
                Costanti.structListHours.clear();
                try {
                    JSONObject jsonObj = new JSONObject(Result);
                    if (jsonObj.optString("status").equals("OK")) {
                        JSONArray jArray = jsonObj.optJSONArray("data");
                        if (jArray != null) {
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject giornoJson = jArray.optJSONObject(i);
                                if (giornoJson != null) {
                                    Costanti.structListHours.add(new ElencoSlotOrari(giornoJson));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                // Runs again with the fresh cache to fill the spinner; an empty cache would only ask
                // again, so an answer with no slot days gets the no-slots notice.
                if (Costanti.structListHours.isEmpty()) {
                    slotOrari = new ArrayList<SlotOrario>();
                    slotOrari.add(new SlotOrario(getString(R.string.orari_empty)));
                    orariAdapter = new spinnerOrariAdapter(getActivity(), slotOrari);
                    spinnerOrari.setAdapter(orariAdapter);
                } else
                    findOrari();
            }

            @Override
            public void onError(String res) {
                ((Camst_Activity_Main) getActivity()).hideSpinner();
                Alert.PopUP_Errore(res);
            }
        }, Engine.getContext(), params, dataParams, Engine.API_TimeSlot);
    }

    /**
     * Feeds the time spinner. The same row layout serves both the closed spinner and its drop-down
     * list.
     */
    public class spinnerOrariAdapter extends ArrayAdapter<SlotOrario> {
        public List<SlotOrario> items;
        private Activity activity;

        /**
         * items must not be empty. The prompt is added to the caller's list itself, so slotOrari also
         * gains it at index 0.
         */
        public spinnerOrariAdapter(Activity context, List<SlotOrario> items) {
            super(Engine.getContext(), 0, items);
            this.items = items;
            // The first item is taken as an existing notice row when its end time is empty, and
            // then no selection prompt is added in front of it.
            if(!items.get(0).getA().equals(""))
                this.items.add(0, new SlotOrario(getString(R.string.fascia_ritiro)));
            this.activity = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return initView(position, convertView, parent);
        }

        @Override
        public SlotOrario getItem(int position) {
            // Reads the shared list directly, so rows inserted into items after construction are
            // still returned by position.
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return initView(position, convertView, parent);
        }

        public View initView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = Engine.getLayoutInflater();
            View row = null;
            TextView label = null;
            SlotOrario itemDto = null;

            // Reuses the recycled row when one is given and inflates a new one only when it is
            // missing.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_orari, parent, false);
            }
            row = convertView;
            label = row.findViewById(R.id.textView12);
            itemDto = getItem(position);
            // Row 0 shows only its start field, which holds the prompt or notice text. Other rows
            // read as the slot label plus "12:00 - 12:30".
            if(position>0) {
                label.setText(getString(R.string.fascia_oraria) + " " + itemDto.getDa() + " - " + itemDto.getA());
            }else{
                label.setText(itemDto.getDa());
            }
            return convertView;
        }
    }
}
