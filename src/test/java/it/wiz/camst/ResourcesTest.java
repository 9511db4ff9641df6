/*
 * Checks that every layout listed in LAYOUTS inflates and contains each listed view id, with a
 * view of the named type. Each LAYOUTS line is split on spaces: the first word names an R.layout
 * field, and the rest are id:type pairs. In each pair the id names an R.id field and the type is
 * looked up in TYPES. Both fields are reached by reflection, so a renamed layout or id fails the
 * test with NoSuchFieldException. A second test inflates activity_main under the app theme and
 * checks the drawer's side, its header and the hidden Rl_Spinner.
 */
package it.wiz.camst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.MapView;
import com.google.android.material.navigation.NavigationView;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import ru.nikartm.support.ImageBadgeView;

/** Every layout the code inflates, through the application's inflater as the app does, holds each view the code looks up, of the type it casts to. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    // layout, then id:type for each view the code looks up in it
    private static final String[] LAYOUTS = {
            "activity_main drawer_layout:DrawerLayout nav_view:NavigationView Rl_Spinner:RelativeLayout menu:ImageView tabbar:RelativeLayout testo:TextView imageView6:ImageView rl_Footer:RelativeLayout img_:ImageView textView:TextView frameContent:FrameLayout",
            "activity_mod_pass imageView42:ImageView imageView43:ImageView edt_pass:EditText edt_conf_pass:EditText textView87:TextView Rl_Spinner:RelativeLayout imageView44:ImageView",
            "birex_dettaglio textView114:TextView",
            "birex_login edt_username2:EditText edt_password_login2:EditText bt_Login:TextView textView103:TextView textView106:TextView imageView48:ImageView imageView47:ImageView",
            "birex_profilo textView108:TextView imageView50:ImageView textView110:TextView Constraintsaldo:ConstraintLayout imageView51:ImageView textView111:TextView",
            "dialog_elenco_locali rl_recicle:RecyclerView textView3:TextView",
            "dialog_privacy_layout ch_acconsento_1:CheckBox ch_acconsento_2:CheckBox ch_acconsento_3:CheckBox ch_acconsento_4:CheckBox textView71:TextView textView72:TextView",
            "dialog_qrcode_card imageView19:ImageView nome:TextView",
            "griglia_allergeni rl_recicle:RecyclerView textView3:TextView textView20:TextView bt_filtra:TextView",
            "item_annulla_ordine textView9:TextView",
            "item_box_ordinato textView12:TextView",
            "item_boxlaunch rl_item_locale_list:RelativeLayout nomebox:TextView desc_box:TextView prezzo_box:TextView imageView31:ImageView imageView29:ImageView view:View",
            "item_carrello textView46:TextView textView47:TextView imageView32:ImageView",
            "item_coupon textView23:TextView textView37:TextView textView24:TextView imageView18:ImageView rl_qrcode:RelativeLayout top_view:View",
            "item_details_riepilogo textView122:TextView textView123:TextView textView124:TextView rl:ConstraintLayout",
            "item_fasce_orarie txt_title:TextView",
            "item_filtro_allergeni textView12:TextView imageView5:ImageView Item:RelativeLayout",
            "item_info_ordine textView60:TextView textView12:TextView",
            "item_lista_locali textView7:TextView textView9:TextView textView10:TextView imageView18:ImageView view:View rl_item_locale_list:RelativeLayout",
            "item_locale textView12:TextView Item:RelativeLayout",
            "item_moviments_layout textView99:TextView textView100:TextView textView101:TextView rl:ConstraintLayout",
            "item_moviments_new_layout textView99:TextView textView100:TextView textView101:TextView textView_convenzione:TextView value_convenzione:TextView textView_scarico:TextView value_scarico:TextView textView_bonus_altri:TextView value_bonus_altri:TextView imageView54:ImageView rl:ConstraintLayout",
            "item_news textView23:TextView textView22:TextView textView24:TextView imageView18:ImageView top_view:View",
            "item_orari textView12:TextView",
            "item_ordine_take_away textView45:TextView textView55:TextView textView59:TextView",
            "item_piatto_delgiorno rl_calorie:RelativeLayout titoloPiatto:TextView calorie:TextView prezzo:TextView ln_item:LinearLayout imageView10:ImageView imageView1:ImageView imageView34:ImageView imageView53:ImageView textView14:TextView imageView63:ImageView",
            "item_piatto_menu_header textView9:TextView",
            "item_piatto_menu_nuovo rl_calorie:RelativeLayout imageView17:ImageView titoloPiatto:TextView calorie:TextView prezzo:TextView ln_item:RelativeLayout ln_inner:LinearLayout ln_details:LinearLayout imageView:ImageView divider:View imageView61:ImageView imageView52:ImageView textView14:TextView img_info:ImageView img_valorinutrizionali:ImageView img_carrello:ImageView img_diario:ImageView",
            "item_premio_fidelity textView127:TextView textView130:TextView imageView65:ImageView ctr_item:ConstraintLayout imageView66:ImageView ctr_disabled:ConstraintLayout",
            "item_totale_ordinato textView12:TextView",
            "layout_activity_login textView7:TextView Bt_Login:TextView Bt_Registrazione:TextView edt_username:EditText edt_password_login:EditText textView25:TextView textView33:TextView imageView45:ImageView Rl_Spinner:RelativeLayout versione:TextView",
            "layout_activity_login_tavolamica textView7:TextView Bt_Login:TextView Bt_Registrazione:TextView edt_username:EditText edt_password_login:EditText textView25:TextView textView33:TextView imageView45:ImageView Rl_Spinner:RelativeLayout versione:TextView",
            "layout_activity_post_registrazione textView2:TextView bt_registrazione:TextView",
            "layout_activity_postlogin bt_registrazione:TextView Rl_Spinner:RelativeLayout sesso:TextView edt_localepreferito:TextView edt_selezioneallergerni:TextView edt_cartaok:EditText edt_codicefiscale:EditText edt_codicecliente:EditText edt_datanascita:TextView edt_residenza:EditText textView2:TextView textView21:TextView edt_luogo_nascita:EditText imageView12:ImageView imageView14:ImageView imageView13:ImageView Rl_top:RelativeLayout bt_annulla:TextView checkBox2:CheckBox",
            "layout_activity_registrazione bt_registrazione:TextView Rl_Spinner:RelativeLayout textView2:TextView textView5:TextView edt_nome:EditText edt_cognome:EditText edt_email:EditText edt_password:EditText edt_confpass:EditText edt_telefono:EditText textView70:TextView textView69:TextView imageView40:ImageView checkBox:CheckBox",
            "layout_activity_splash imageView2:ImageView rl_splash:RelativeLayout textsplash:TextView",
            "layout_activity_splash_1 imageView2:ImageView rl_splash:RelativeLayout textsplash:TextView",
            "layout_carrello recycle_carrello:RecyclerView relativeLayout5:LinearLayout label_data:TextView value_totale:TextView spinner:Spinner textView102:TextView textView48:TextView imageView46:ImageView relativeLayout:RelativeLayout",
            "layout_cartaok textView74:TextView textView76:TextView textView77:TextView textView79:TextView textView80:TextView recycle_list:RecyclerView swiperefresh_items:SwipeRefreshLayout textView115:TextView ctrCartaOk:ConstraintLayout imageView55:ImageView",
            "layout_cartaok_dettaglio_ricarica textView116:TextView textView117:TextView textView118:TextView textView119:TextView textView120:TextView recicle_details:RecyclerView",
            "layout_cartaok_intermedio textView74:TextView textView76:TextView swiperefresh_items:SwipeRefreshLayout constraintLayout3:ConstraintLayout ctrFidelity:ConstraintLayout imageView55:ImageView disabled:View imageView55Fidelity:ImageView textView76Fidelity:TextView imageView64:ImageView imageView64Fidelity:ImageView",
            "layout_concorso imageView20:ImageView textView26:TextView",
            "layout_coupon rl_recicle:RecyclerView no_coupon:RelativeLayout imageView25:ImageView",
            "layout_coupon_dettaglio Titolo:TextView textView39:TextView web_qrcode:WebView",
            "layout_coupon_fidelity pbLoader:ProgressBar imgBarcode:ImageView rlBarcode:RelativeLayout",
            "layout_dati_cartacredito textView90:TextView textView92:TextView textView89:TextView textView91:TextView header:ConstraintLayout edt_titolare:EditText edt_numero:EditText edt_mese:TextView edt_anno:TextView edt_cvv:EditText edt_email:EditText textView94:TextView",
            "layout_dettaglio_piatto textView11:TextView rl_allergeni:RecyclerView titolo_piatto:TextView txt_tracce:TextView txt_val_proteine:TextView txt_val_carboidrati:TextView txt_val_grassi:TextView txt_val_sale:TextView txt_val_Kcal:TextView txt_val_porz_media:TextView divider_:View divider_1:View textView16:TextView txt_kcal_porzione:TextView txt_carboidrati:TextView txt_grassi:TextView txt_sale:TextView txt_Kcal:TextView txt_kcal_perporz:TextView",
            "layout_elenco_box recycle_box:RecyclerView label_data:TextView textView41:TextView label_locale:TextView imageView27:ImageView carrello:ImageBadgeView",
            "layout_esito_noprenotazione label_data2:TextView textView67:TextView label_locale2:TextView imageView35:ImageView view4:View view5:View",
            "layout_esito_ricarica textView83:TextView textView85:TextView textView97:TextView",
            "layout_fidelity swiperefresh_items:SwipeRefreshLayout imageView55:ImageView textView74:TextView textView76:TextView textView80:TextView recycle_list:RecyclerView ctrFidelity:ConstraintLayout textView115:TextView",
            "layout_fidelity_dettaglio textView74:TextView textView76:TextView textView80:TextView textView131:TextView textView132:TextView textView133:TextView imageView67:ImageView ctrFidelity:ConstraintLayout imageView55:ImageView",
            "layout_fragment_dettagliolocale mapView:MapView indirizzo:TextView telefono:TextView orari:TextView textView27:TextView img_percorso:ImageView",
            "layout_fragment_locali rl_recicle:RecyclerView mapView:MapView",
            "layout_fragment_menu_new hr_linear:ViewPager indicator:CirclePageIndicator txt_data:TextView textView34:TextView rl_menu:RecyclerView",
            "layout_fragment_promo img_promo:ImageView titolo_promo:TextView sottotitolo:TextView",
            "layout_fragment_ricarica_cartaok textView74:TextView relativeLayout6:RelativeLayout textView81:TextView textView82:TextView textView95:TextView bt_paypal:TextView bt_satispay:TextView constraintLayout6:ConstraintLayout constraintLayout7:ConstraintLayout constraintLayout8:ConstraintLayout constraintLayout9:ConstraintLayout constraintLayout:ConstraintLayout imageView56:ImageView imageView57:ImageView imageView59:ImageView imageView58:ImageView imageView60:ImageView",
            "layout_fragment_special_menu imageView62:ImageView txt_data:TextView textView34:TextView rl_menu:RecyclerView",
            "layout_fragment_wifi imageView22:ImageView rl_bottom:RelativeLayout textView29:TextView textView30:TextView",
            "layout_intro_takeaway textView38:TextView textView40:TextView num_1:TextView num_2:TextView num_3:TextView txt_1:TextView txt_2:TextView txt_3:TextView imageView26:ImageView",
            "layout_item_box textView50:TextView imageView30:ImageView textView51:TextView textView52:TextView textView53:TextView textView54:TextView rl_title:RelativeLayout",
            "layout_items rl_recycle:RecyclerView textView54:View",
            "layout_mod_pagamento relativeLayout5:LinearLayout paga_diretto:RadioButton paga_cartaok:RadioButton paga_paypal:RadioButton paga_satispay:RadioButton paga_al_ritiro:RadioButton textView12:TextView textView68:TextView textView62:TextView",
            "layout_news rl_recicle:RecyclerView",
            "layout_pagamento_cartaok textView74:TextView textView78:TextView pbLoader:ProgressBar imgBarcode:ImageView rlBarcode:RelativeLayout",
            "layout_profilo edt_nome:EditText edt_cognome:EditText edt_data:TextView edt_email:EditText edt_password:EditText edt_telefono:EditText edt_locale:TextView edt_carta:EditText edt_circuito:EditText edt_allergie:TextView edt_codicefiscale:EditText edt_residenza:EditText rl_footer:RelativeLayout sesso2:TextView companycode:TextView edt_companycode:EditText textView19:TextView allegato_c:TextView imageView39:ImageView textView70:TextView imageView7:ImageView imageView8:ImageView imageView9:ImageView imageView9s:ImageView bt_salva:TextView img_sesso:ImageView imageView23:ImageView imageView15:ImageView switch1:CheckBox nome:TextView cognome:TextView data:TextView email:TextView password:TextView telefono:TextView locale:TextView carta:TextView circuito:TextView codicefiscale:TextView residenza:TextView residenza2:TextView allergie:TextView textView4s:TextView edt_luogodinascita:EditText contratto_3:TextView allegato_a:TextView allegato_b:TextView allegato_b2:TextView rl_logout:RelativeLayout deleteaccount:RelativeLayout rlCodiceAzienda:RelativeLayout versione:TextView",
            "layout_scan_fragment ",
            "layout_slezionamenu edt_data:TextView textView13:TextView edt_locale:TextView salva:TextView imageView8:ImageView imageView11:ImageView imageView7:ImageView rl_top:RelativeLayout",
            "layout_sottoscrizione_carta edt_nome:EditText edt_cognome:EditText edt_data:TextView edt_email:EditText edt_codicefiscale:EditText edt_residenza:EditText sesso2:TextView allegato_c:TextView imageView39:ImageView textView70:TextView imageView7:ImageView bt_salva:TextView img_sesso:ImageView nome:TextView cognome:TextView data:TextView email:TextView codicefiscale:TextView residenza:TextView residenza2:TextView textView4s:TextView luogodinascita:TextView edt_luogodinascita:EditText switch2:CheckBox contratto_3:TextView contratto_2:TextView ch_acconsento_1:CheckBox ch_acconsento_2:CheckBox",
            "layout_storico textView65:TextView textView44:TextView ln_dati:LinearLayout",
            "layout_storico_dettaglio textView66:TextView textView44:TextView textView61:TextView ln_dati:LinearLayout",
            "layout_web webview:FrameLayout imageView41:ImageView",
            "nav_header_main logo:ImageView textView6:TextView rl_scopri:RelativeLayout rl_top:RelativeLayout imageView3:ImageView",
            "top_viewpager_menu titolo2:TextView header_categoria2:ImageView imageView16:ImageView",
    };

    /**
     * Maps a simple class name, as written after the colon in LAYOUTS, to its class. A type name
     * missing here gives null, and the instance check then throws NullPointerException.
     */
    private static final Map<String, Class<?>> TYPES = new HashMap<>();
    static {
        // Keys are simple names, so two classes sharing a simple name would overwrite each other.
        // View matches any view, and LAYOUTS uses it where only presence matters, as for view and
        // top_view.
        for (Class<?> type : new Class<?>[]{TextView.class, EditText.class, ImageView.class, RelativeLayout.class, ConstraintLayout.class,
                RecyclerView.class, CheckBox.class, View.class, LinearLayout.class, RadioButton.class, SwipeRefreshLayout.class,
                ProgressBar.class, MapView.class, DrawerLayout.class, NavigationView.class, FrameLayout.class, Spinner.class,
                WebView.class, ImageBadgeView.class, ViewPager.class, CirclePageIndicator.class})
            TYPES.put(type.getSimpleName(), type);
    }

    /**
     * Stops at the first missing or mistyped view, naming the layout and the id in the failure
     * message.
     */
    @Test
    public void everyLayoutHoldsTheViewsTheCodeLooksUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // activities inflate with their AppCompat theme; fragments, dialogs and rows with the application's inflater
        LayoutInflater activity = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme));
        // The application's own system-service inflater, with no AppTheme wrapper around it.
        LayoutInflater inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One layout per line, each inflated afresh. Ids that recur across layouts, such as
        // textView12 or rl_recicle, are checked in each layout separately.
        for (String line : LAYOUTS) {
            // Splitting on single spaces drops trailing empty strings. "layout_scan_fragment "
            // therefore yields just the layout name, so that layout is only inflated and no ids
            // are checked.
            String[] parts = line.split(" ");
            // Layouts whose name contains activity_ use the themed inflater: activity_main and
            // layout_activity_login do, dialog_privacy_layout does not. The FrameLayout parent
            // with attachToRoot false gives the root FrameLayout layout params without attaching
            // it, as inflating into a container would. The R.layout field's static int is the
            // resource id.
            View root = (parts[0].contains("activity_") ? activity : inflater).inflate(R.layout.class.getField(parts[0]).getInt(null), new FrameLayout(app), false);
            // Starts at 1 to skip the layout name.
            for (int i = 1; i < parts.length; i++) {
                // "drawer_layout:DrawerLayout" splits into the id drawer_layout and the type
                // DrawerLayout. An entry without a colon would throw
                // ArrayIndexOutOfBoundsException when the type is read.
                String[] idType = parts[i].split(":");
                // findViewById searches the root and all its descendants, so views brought in by
                // an include are found as long as they keep that id.
                View view = root.findViewById(R.id.class.getField(idType[0]).getInt(null));
                // A null view means the id exists in R.id but not in this layout, since all
                // layouts share one id space.
                assertNotNull(parts[0] + " lacks " + idType[0], view);
                // isInstance accepts subclasses, so a CheckBox or EditText listed as TextView
                // passes, and View accepts anything. The message names the class actually found.
                assertTrue(parts[0] + ": " + idType[0] + " is a " + view.getClass().getName(), TYPES.get(idType[1]).isInstance(view));
            }
        }
    }

    /**
     * Checks the drawer's setup from the layout alone, with no activity running.
     */
    @Test
    public void drawerOpensFromTheStartAndShowsItsHeader() {
        // A themed context, so the drawer's Material and AppCompat views can resolve their theme
        // attributes.
        Context app = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // Inflated with no parent. The navigation view's layout params still come from its
        // DrawerLayout parent.
        View main = LayoutInflater.from(app).inflate(R.layout.activity_main, null);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The drawer's layout_gravity must be start, so it opens from the leading edge.
        assertEquals(GravityCompat.START, ((DrawerLayout.LayoutParams) nav.getLayoutParams()).gravity);
        // rl_scopri is listed under nav_header_main in LAYOUTS. getHeaderView returns null when
        // the view has no header, and the lookup then throws.
        assertNotNull(nav.getHeaderView(0).findViewById(R.id.rl_scopri));
        // Rl_Spinner is hidden as inflated, before any code changes it.
        assertEquals(View.GONE, main.findViewById(R.id.Rl_Spinner).getVisibility());
    }
}
