/*
 * Hosts the app's main screen: a navigation drawer whose entries come from the app-menu list in
 * Costanti.DatiParametrici, with the last entry shown as a footer rather than as a drawer item.
 * onCreate binds the views and starts the Costanti.CalligooSdk session. It may then show a survey
 * popup and themes the drawer, then opens either the screen a push asked for or the first usable
 * menu entry, and sends the FCM token to the server. Drawer taps go through
 * StartFragmentFromLateralMenu, which skips menu entries the selected restaurant lacks, to
 * StartFragment, which loads menus, news, coupons or take-away boxes over the network and opens
 * fragments with Engine.startFragment. State is shared through static Costanti fields (user,
 * selected restaurant, parameters) and the field data, which carries a day offset from a request
 * to the fragment it opens. The activity also manages the loading overlay, the back button and a
 * sensor-driven portrait lock.
 */
package it.wiz.camst.app.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import it.wiz.camst.R;
import it.wiz.camst.app.Beans.BoxTakeAway;
import it.wiz.camst.app.Beans.MenuAppItem;
import it.wiz.camst.app.Beans.NewsBeans;
import it.wiz.camst.app.Beans.TokenEsterno;
import it.wiz.camst.app.Dialog.Dialog_QrCodeTessera;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Engine.MethodsPicasso;
import it.wiz.camst.app.Fragment.Birex.Camst_Fragment_Birex_Login;
import it.wiz.camst.app.Fragment.Birex.Camst_Fragment_Birex_Profilo;
import it.wiz.camst.app.Fragment.Camst_Fragment_Company;
import it.wiz.camst.app.Fragment.Camst_Fragment_Concorso;
import it.wiz.camst.app.Fragment.Camst_Fragment_Coupon;
import it.wiz.camst.app.Fragment.Camst_Fragment_Locali;
import it.wiz.camst.app.Fragment.Camst_Fragment_Menu;
import it.wiz.camst.app.Fragment.Camst_Fragment_News;
import it.wiz.camst.app.Fragment.Camst_Fragment_Profilo;
import it.wiz.camst.app.Fragment.Camst_Fragment_Promo;
import it.wiz.camst.app.Fragment.Camst_Fragment_SelezionaMenu;
import it.wiz.camst.app.Fragment.Camst_Fragment_SpecialMenu;
import it.wiz.camst.app.Fragment.Camst_Fragment_Wifi;
import it.wiz.camst.app.Fragment.CartaOk.Camst_Fragment_CartaOk_intermedio;
import it.wiz.camst.app.Fragment.CartaOk.Camst_Fragment_SottoscrizioneCartaOk;
import it.wiz.camst.app.Fragment.TakeAway.Camst_Fragment_IntroTakeAway;
import it.wiz.camst.app.Fragment.web.Camst_Fragment_PagineWeb;
import it.wiz.camst.app.Fragment.web.Camst_Fragment_Web_FlussoPagamentoRicarica;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.MethodManager;
import it.wiz.camst.utils.TagCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class Camst_Activity_Main extends AppCompatActivity   implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Request code passed to both survey launches, takeSurvey and takeSurveyPopup.
     */
    public static final int SM_REQUEST_CODE = 0;

    ImageView actionbarRight;
    /**
     * Set by onBackPressed when exactly one back-stack entry is left, and reset by a Handler 1000
     * ms later; if it is still true on the next back press, the home screen is launched.
     */
    boolean doubleBackToExitPressedOnce=false;
    ImageView img_menu_toolbar;
    private Menu menu;
    /**
     * Loading overlay shown around network calls and also handed to
     * BaseActivity.genericCallAsynck; getSpinner looks it up again if it is null.
     */
    RelativeLayout Spinner;
    TextView testo;
    RelativeLayout ToolBar;
    RelativeLayout Rl_Footer;
    ImageView img_footer;
    ImageView Bg_Header;
    RelativeLayout rl_top;
    /**
     * Day offset kept as a string, "0" by default. getMenuLocale sets it from
     * MethodsDate.getDataAfter15 before the menu request, and showMenu passes that same value to
     * the menu fragment. getOrari sets it to "1" or "0" by the hour; getData and setData expose
     * it.
     */
    String data = "0";
    private FirebaseAnalytics mFirebaseAnalytics;
    TextView TextFooter;
    RelativeLayout Scopri;
    TextView txt_scopri;
    ImageView ImgScopri;
    RelativeLayout Rl_Scpri;
    /**
     * Request code for fine location; it is the only code with a case in
     * onRequestPermissionsResult, where it opens Camst_Fragment_Locali.
     */
    private static final int CAMST_PERMISSIONS_REQUEST_FINELOCATION = 1;
    private static final int CAMST_PERMISSIONS_REQUEST_CAMERA = 2;
    private static final int CAMST_PERMISSIONS_REQUEST_SETTING = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Kept in a field so StartFirebaseLog and getmFirebaseAnalytics can reach the same
        // instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //Calligoo credentials
        Costanti.CalligooSdk.setCredentials(Engine.getContext(), Costanti.Credential_WIFI_Calligoo_CAMST_Username, Costanti.Credential_WIFI_Calligoo_CAMST_Password);

        //Calligoo metadata
        HashMap<String, String> meta = new HashMap<> ();
        meta.put("test1","value1");
        meta.put("test2","value2");
        // The SDK session starts only when a user is logged in; the user is identified as
        // "id|email", for example id 42 gives "42|" followed by the email.
        if (Costanti.UtenteLoggato != null)
        Costanti.CalligooSdk.start(this, "" + Costanti.UtenteLoggato.getId() + "|" + Costanti.UtenteLoggato.getEmail(),meta);

        // Final because the toolbar, footer and header click listeners below capture it.
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        Spinner = (RelativeLayout) findViewById(R.id.Rl_Spinner);

        img_menu_toolbar = (ImageView) findViewById(R.id.menu);
        ToolBar = (RelativeLayout) findViewById(R.id.tabbar);
        testo = (TextView) findViewById(R.id.testo);
        actionbarRight = (ImageView) findViewById(R.id.imageView6);
        Rl_Footer = (RelativeLayout) findViewById(R.id.rl_Footer);
        img_footer = (ImageView) findViewById(R.id.img_);
        TextFooter = (TextView) findViewById(R.id.textView);
        // These header views live in header view 0 of the NavigationView, so they are looked up
        // there and not in the activity layout.
        Bg_Header = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.logo);
        txt_scopri = (TextView) navigationView.getHeaderView(0).findViewById(R.id.textView6);
        Rl_Scpri = (RelativeLayout) navigationView.getHeaderView(0).findViewById(R.id.rl_scopri);
        rl_top = (RelativeLayout) navigationView.getHeaderView(0).findViewById(R.id.rl_top);
        ImgScopri = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.imageView3);

        // Only created here; onResume enables it and onPause disables it, so sensor readings reach
        // orientationChanged only while the activity is in the foreground.
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                orientationChanged(orientation);
            }
        };

        // The survey popup is never considered in the CartaOk variant. "Last_Showed" holds epoch
        // milliseconds as a string, written by takeSurveyPopup.
        if (!MethodsForVersion.isCartaOk())
        {
            // If the preference manager is missing, this is treated the same as a survey that was
            // never shown.
            String lastShowed = Engine.getPrefMan() != null ? Engine.getPrefMan().getString("Last_Showed",null) : null;
            if (lastShowed == null)
            {
                //Mai Mostrato
                SharedPreferences sharedPreferences = getSharedPreferences("com.surveymonkey.surveymonkeyandroidsdk",0);
                // On the first check, the prompt-date key in the survey SDK's own preferences file
                // is set to 1L before the popup is considered.
                sharedPreferences.edit().putLong("com.surveymonkey.surveymonkeyandroidsdk.promptdate", 1L).commit();

                // The first showing needs the isPopupSurveyMonkey flag from the parameters; later
                // showings, chosen by isTimeToShow, don't check that flag.
                if (Costanti.DatiParametrici != null)
                    if (Costanti.DatiParametrici.getParam_FunzioniApp() != null)
                if (Costanti.DatiParametrici.getParam_FunzioniApp().isPopupSurveyMonkey())
                takeSurveyPopup();
            }
            else if (isTimeToShow(lastShowed)) {

                takeSurveyPopup();
            }
        }

        // The toggle is built with 0 for both description resources; syncState aligns its
        // indicator with the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer,0 , 0);

            drawer.addDrawerListener(toggle);
            toggle.syncState();

        // The drawer list is rebuilt on each tap so that it reflects the current
        // LocaleSelezionato. The drawer opens only when the user has accepted the privacy policy
        // (agreement value 1).
        img_menu_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popolaMenuLaterale();

                    if (Costanti.UtenteLoggato.getPrivacy_policy_agreement() == 1) {
                        hideKeyboard(Camst_Activity_Main.this);
                        drawer.openDrawer(GravityCompat.START);
                    }
            }
        });

            // Drawer item ids are indexes into the app-menu list, as set by popolaMenuLaterale,
            // which onNavigationItemSelected relies on.
            navigationView.setNavigationItemSelectedListener(this);
            if (Costanti.DatiParametrici != null)
            {
                if (Costanti.DatiParametrici.getParam_AppMenu() != null)
                {
                    // The last app-menu entry never appears in the drawer list, because
                    // popolaMenuLaterale stops at size-1. Its name and icon fill the footer here
                    // instead, and the footer click below opens that same index.
                    TextFooter.setText(Engine.translateLabeMenu(Costanti.DatiParametrici.getParam_AppMenu().get(Costanti.DatiParametrici.getParam_AppMenu().size()-1).getName()));
                    MethodsPicasso.LoadImageWithPicassoNotCrop(Costanti.DatiParametrici.getParam_AppMenu().get(Costanti.DatiParametrici.getParam_AppMenu().size()-1).getIcon(),img_footer);

                }

                // The positive logo loads only when it is non-null and non-empty;
                // addMenuItemInNavMenuDrawer then replaces it with the negative logo in the
                // Tavolamica and CartaOk variants.
                if (Costanti.DatiParametrici.getParam_DettaglioCliente() != null)
                    if (Costanti.DatiParametrici.getParam_DettaglioCliente().getPositiveLogo() != null)
                    {
                        if (!Costanti.DatiParametrici.getParam_DettaglioCliente().getPositiveLogo().isEmpty())
                            MethodsPicasso.LoadImageWithPicassoNotCrop(Costanti.DatiParametrici.getParam_DettaglioCliente().getPositiveLogo(),Bg_Header);
                    }


            }

            // Sets the field menu and fills it, so it must run before popolaMenuLaterale is used
            // from the toolbar tap.
            addMenuItemInNavMenuDrawer();
            Rl_Footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawer.closeDrawer(GravityCompat.START);
                    // Index size-1 is the footer entry; it goes through the same skipping logic as
                    // the drawer items.
                    StartFragmentFromLateralMenu(Costanti.DatiParametrici.getParam_AppMenu().size()-1);
                }
            });

        Rl_Scpri.setOnClickListener(v->{
                drawer.closeDrawer(GravityCompat.START);
                Engine.startFragment(Camst_Activity_Main.this,new Camst_Fragment_Company(),null);
            });

            // Costanti.OpenPush chooses the first screen: "news" runs getNews, "coupon" runs
            // getCoupon(true), and any other value behaves like no push. It is cleared afterwards
            // so it is handled once.
            if (Costanti.OpenPush != null)
            {
                if (Costanti.OpenPush.equals("news"))
                {
                    Log.d("PUSH","news");
                    getNews();
                }
                else  if (Costanti.OpenPush.equals("coupon"))
                {
                    Log.d("PUSH","coupon");
                    getCoupon(true);
                }
                else {

                    // A privacy agreement value other than 1 blocks the normal start: a dialog
                    // that cannot be cancelled leads only to Camst_Fragment_Profilo.
                    if (Costanti.UtenteLoggato.getPrivacy_policy_agreement() == 1) {
                        StartFragmentFromLateralMenu(0);
                    } else {
                        new MaterialDialog.Builder(this)
                                .content(R.string.variazione_privacy)
                                .contentColor(getResources().getColor(R.color.clr_black))
                                .contentGravity(GravityEnum.CENTER)
                                .positiveText(R.string.procedi)
                                .onPositive((dialog, which) -> {
                                        Engine.startFragment(this,new Camst_Fragment_Profilo(),null);
                                })
                                .cancelable(false)
                                .show();
                    }
                }

                Costanti.OpenPush = null;
            }
            else
            {

                // Index 0 opens the first entry; StartFragmentFromLateralMenu moves on to the next
                // index when a menu entry isn't offered by the selected restaurant.
                if (Costanti.UtenteLoggato.getPrivacy_policy_agreement() == 1)
                {
                    StartFragmentFromLateralMenu(0);
                } else {
                    new MaterialDialog.Builder(this)
                            .content(R.string.variazione_privacy)
                            .contentColor(getResources().getColor(R.color.clr_black))
                            .contentGravity(GravityEnum.CENTER)
                            .positiveText(R.string.procedi)
                            .onPositive((dialog, which) -> {
                                Engine.startFragment(this, new Camst_Fragment_Profilo(), null);
                            })
                            .cancelable(false)
                            .show();
                }
            }

            // Asks for the notification permission with request code 101; the token fetch below
            // starts without waiting for the answer.
            if (ContextCompat.checkSelfPermission(Engine.getContext(), Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        101);

            }

            // The token arrives asynchronously. On success it is stored in Costanti and in the
            // preferences, then posted by SendTokenToServer; on failure it is only logged and
            // nothing is sent.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.d("APP", "Fetching FCM registration token failed", task.getException());
                                return;

                            }
                            // Get new FCM registration token
                            String token = task.getResult();

                            Log.d("APP", "NEW TOKEN received");
                            Costanti.TokenPushNotification = token;
                            Engine.getPrefMan().saveString(Costanti.Pref_Token_Push,Costanti.TokenPushNotification);
                            SendTokenToServer();


                        }
                    });

        // Edge-to-edge: the navigation view is padded by the navigation bar inset
         androidx.core.view.WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Only the bottom padding changes, set to the navigation-bar inset, while the other three
        // paddings are kept. The insets are returned unconsumed so other views still receive them.
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.nav_view), (v, windowInsets) -> {

            androidx.core.graphics.Insets insets = windowInsets.getInsets(androidx.core.view.WindowInsetsCompat.Type.navigationBars());

            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(),v.getPaddingRight(),insets.bottom );
            return windowInsets;
        });

       // Runs on every creation with mostra set to false; the callback in getCoupon is the same
       // for both flag values.
       getCoupon(false);

    }

    /**
     * Posts a multipart form with token, os "android", userId and deviceId to Engine.API_TOKEN
     * with an empty callback tag. It reads Costanti.UtenteLoggato, so a logged-in user is
     * required.
     */
    public void SendTokenToServer() {

        RequestBody values = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", Costanti.TokenPushNotification)
                .addFormDataPart("os", "android")
                .addFormDataPart("userId", "" + Costanti.UtenteLoggato.getId())
                .addFormDataPart("deviceId", Costanti.DeviceId)
                .build();
        BaseActivity.genericCallAsynck(values, null, Engine.API_TOKEN, Spinner, this, "");
    }

    /**
     * The argument is epoch milliseconds as a string, and the result is true once now is at or
     * after that moment plus 15 days. For example, a popup shown on the 1st at 10:00 is due again
     * from the 16th at 10:00. A non-numeric value makes Long.parseLong throw
     * NumberFormatException.
     */
    public boolean isTimeToShow(String first)
    {
        Long Millis = Long.parseLong(first);
        Calendar cal = Calendar.getInstance ();
        Calendar cal2_SetTime = Calendar.getInstance ();
        cal2_SetTime.setTime(new Date(Millis));
        cal2_SetTime.add(Calendar.DAY_OF_MONTH,15);

        // mostro di nuovo dopo 15 giorni
       return !cal.before(cal2_SetTime);

    }
    /**
     * When no view has focus, a new View is created so that getWindowToken has an object to be
     * called on before the keyboard is hidden.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    /**
     * Sets the toolbar title and the right-hand icon. Titles equal to the takeaway or menu
     * strings, ignoring case, show the icon, and other titles hide it. The profile title is
     * matched case-sensitively and gets the QR icon instead. In the displayed title, underscores
     * become spaces.
     */
    public void SetTextTitle(String title)
    {
        if (title.toLowerCase().equals(getResources().getString(R.string.takeaway).toLowerCase()) || title.toLowerCase().equals(getResources().getString(R.string.menu).toLowerCase()))
            actionbarRight.setVisibility(View.VISIBLE);
        else
        actionbarRight.setVisibility(View.INVISIBLE);

        // On the profile screen, the QR icon is visible only when the personal QR feature is on
        // and the user's personal_qrcode is non-empty.
        if (title.equals(getResources().getString(R.string.title_profilo)) )
        {
            if (Costanti.DatiParametrici.getParam_FunzioniApp().isPersonalQRcode()) {
                if (!Costanti.UtenteLoggato.getPersonal_qrcode().isEmpty()) {
                    actionbarRight.setVisibility(View.VISIBLE);
                } else {
                    actionbarRight.setVisibility(View.INVISIBLE);
                }
            }else {
                actionbarRight.setVisibility(View.INVISIBLE);
            }
            actionbarRight.setImageDrawable(getResources().getDrawable(R.mipmap.qrcode));
            actionbarRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the membership QR dialog through the support fragment manager under
                    // the tag "QrCodeTessera".
                    Dialog_QrCodeTessera qrCodeDialog = new Dialog_QrCodeTessera();
                    qrCodeDialog.show(getSupportFragmentManager(), "QrCodeTessera");
                    qrCodeDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.genericRoundedDialog);

                    qrCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                }
            });
        }
        else
        {
            // Every title except the profile title gets the reservation icon, which opens the menu
            // chooser.
            actionbarRight.setImageDrawable(getResources().getDrawable(R.mipmap.reservation_ico));
            actionbarRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    // Tells Camst_Fragment_SelezionaMenu whether it came from the take-away
                    // screen; the title is compared ignoring case, so the menu title gives false.
                    b.putBoolean("takeaway",title.toLowerCase().equals(getResources().getString(R.string.takeaway).toLowerCase()));
                    Engine.startFragment(Camst_Activity_Main.this,new Camst_Fragment_SelezionaMenu(),b);
                }
            });
        }
        testo.setText(title.replace("_"," "));
    }
    /**
     * Looks the overlay up again if the field is null, so showSpinner and hideSpinner still work.
     */
    public RelativeLayout getSpinner() {
        if (Spinner == null)
            Spinner = (RelativeLayout) findViewById(R.id.Rl_Spinner);
        return Spinner;
    }

    /**
     * super.onBackPressed is never called, so all back handling is done here. The first fragment
     * returned by getFragments decides the case: the payment web flow runs startCheckPayment, the
     * CartaOk intermediate screen ignores back, and any other fragment closes the drawer or walks
     * the back stack. With no fragment at all, the press does nothing.
     */
    @SuppressLint("MissingSuperCall") @Override
    public void onBackPressed() {

        Fragment active = null;
        List<Fragment>  elenco= null;
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        try {
            // A NullPointerException leaves elenco null, which skips all handling below.
            elenco =  getSupportFragmentManager().getFragments();

        } catch (NullPointerException ev) {

        }

        if (elenco != null) {
            if (!elenco.isEmpty()) {
                active = getSupportFragmentManager().getFragments().get(0);

            }
        }

        if (active != null) {
            if (active instanceof Camst_Fragment_Web_FlussoPagamentoRicarica) {
                Camst_Fragment_Web_FlussoPagamentoRicarica frg = (Camst_Fragment_Web_FlussoPagamentoRicarica) active;
                frg.startCheckPayment();
            }
            else
                if (active instanceof Camst_Fragment_CartaOk_intermedio)
                {
                    //Blocco il tasto indietro
                }else {

                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);

                    } else {
                        // The home intent launches when the previous press was less than 1000 ms
                        // ago. The back-stack branch below still runs in the same press.
                        if (doubleBackToExitPressedOnce) {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                        // With two or more entries, one is popped. With exactly one, the first
                        // press shows a toast and arms the flag, and a second press within 1000 ms
                        // goes home. With none, home launches at once.
                        if (getSupportFragmentManager().getBackStackEntryCount() >= 2) {
                            getSupportFragmentManager().popBackStack();
                        } else if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                            Toast.makeText(Engine.getContext(), getResources().getString(R.string.back_press), Toast.LENGTH_SHORT).show();
                            doubleBackToExitPressedOnce = true;
                        } else {

                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        // Each of these presses schedules the flag reset 1000 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doubleBackToExitPressedOnce = false;
                            }
                        }, 1000);

                    }
                }
        }
    }
    /**
     * Launches the survey for a result using the fixed hash Costanti.SURVEY_HASH_PARAMETER and the
     * shared SurveyMonkey parameters.
     */
    public void takeSurvey()
    {
        Engine.getSurveyMonkey().startSMFeedbackActivityForResult(this, SM_REQUEST_CODE, Costanti.SURVEY_HASH_PARAMETER, MethodManager.getParameterSurveyMonkey());

    }
    /**
     * Uses the hash from the app parameters, then saves the current time in milliseconds as
     * "Last_Showed", which isTimeToShow reads on the next onCreate.
     */
    public void takeSurveyPopup()
    {
        Engine.getSurveyMonkey().onStart(this,SM_REQUEST_CODE,Costanti.DatiParametrici.getParam_FunzioniApp().getHashCode(),getString(R.string.tua_opinione_title), getString(R.string.tua_opinione_abstract),0,0,0,MethodManager.getParameterSurveyMonkey());
        Engine.getPrefMan().saveString("Last_Showed",""+Calendar.getInstance().getTimeInMillis());

    }
/**
 * Themes the drawer and toolbar in layers: default colours first, then Tavolamica overrides, then
 * CartaOk overrides, so a later block wins over an earlier one. It then binds the field menu and
 * fills it.
 */
private void addMenuItemInNavMenuDrawer() {

        NavigationView navView = (NavigationView) findViewById(R.id.nav_view);
        img_menu_toolbar.setImageTintList(MethodsForVersion.getMarrone());
        ToolBar.setBackgroundColor(getResources().getColor(R.color.clr_white));
        actionbarRight.setImageTintList(MethodsForVersion.getMarrone());
        testo.setTextColor(getResources().getColor(R.color.cl_marrone));
        // A NullPointerException in these three colour calls is printed, and theming continues
        // with the steps below.
        try {

            ImgScopri.setColorFilter(MethodsForVersion.getColore2());
            navView.setBackgroundColor(MethodsForVersion.getColore2());
            Rl_Footer.setBackgroundColor(MethodsForVersion.getColore2());
        }catch (NullPointerException ev) { ev.printStackTrace(); }
        if (MethodsForVersion.isTavolamica())
        {
            navView.setBackgroundColor(getResources().getColor(R.color.clr_white));
            Rl_Footer.setBackgroundColor(getResources().getColor(R.color.clr_white));
            navView.setItemTextColor(MethodsForVersion.getArancioScuro());
            navView.setItemIconTintList(MethodsForVersion.getMarrone());
            TextFooter.setTextColor(getResources().getColor(R.color.cl_arancio_scuro));
            img_footer.setImageTintList(MethodsForVersion.getMarrone());
            rl_top.setBackgroundColor(getResources().getColor(R.color.cl_arancio_scuro));
            // Both variants show the negative logo on the coloured header; it is read without the
            // null check used for the positive logo in onCreate.
            MethodsPicasso.LoadImageWithPicassoNotCrop(Costanti.DatiParametrici.getParam_DettaglioCliente().getNegativeLogo(),Bg_Header);
            ImgScopri.setColorFilter(getResources().getColor(R.color.clr_white));
            txt_scopri.setTextColor(getResources().getColor(R.color.clr_white));

            img_menu_toolbar.setImageTintList(MethodsForVersion.getBeige());
            ToolBar.setBackgroundColor(getResources().getColor(R.color.cl_marrone));
            actionbarRight.setImageTintList(MethodsForVersion.getBeige());
            testo.setTextColor(getResources().getColor(R.color.cl_beige));
        }
    if (MethodsForVersion.isCartaOk())
    {
        navView.setBackgroundColor(getResources().getColor(R.color.cl_grigio));
        Rl_Footer.setBackgroundColor(getResources().getColor(R.color.cl_grigio));
        rl_top.setBackgroundColor(getResources().getColor(R.color.cartaok_rosso));
         testo.setTextColor(getResources().getColor(R.color.clr_white));

        ImgScopri.setColorFilter(getResources().getColor(R.color.clr_white));
        txt_scopri.setTextColor(getResources().getColor(R.color.clr_white));

        ToolBar.setBackgroundColor(getResources().getColor(R.color.cartaok_rosso));
        MethodsPicasso.LoadImageWithPicassoNotCrop(Costanti.DatiParametrici.getParam_DettaglioCliente().getNegativeLogo(),Bg_Header);
        navView.setItemTextColor(MethodsForVersion.getNero());
        navView.setItemIconTintList(MethodsForVersion.getGialloCartaOk());
        TextFooter.setTextColor(getResources().getColor(R.color.clr_black));
        img_footer.setImageTintList(MethodsForVersion.getGialloCartaOk());
        img_menu_toolbar.setImageTintList(MethodsForVersion.getBianco());
    }

        // popolaMenuLaterale dereferences this field, so it must be set before that call.
        menu = navView.getMenu();
        popolaMenuLaterale();

         for(MenuAppItem item : Costanti.DatiParametrici.getParam_AppMenu()) {
        }
    navView.invalidate();
}

/**
 * Clears the drawer and adds entries 0 to size-2, using each list index as the item id so a tap
 * maps back to the entry. Special-menu and allergen-menu entries appear only when
 * LocaleSelezionato is set and offers them. For example, with 5 entries, special at index 2 and a
 * restaurant without it, ids 0, 1 and 3 are added, and index 4 is the footer.
 */
public void popolaMenuLaterale()
{
    menu.clear();
    for (int i = 0; i< Costanti.DatiParametrici.getParam_AppMenu().size()-1;i++)
    {
        MenuAppItem item =Costanti.DatiParametrici.getParam_AppMenu().get(i);
        if (item.getId().equals(Costanti.Lateral_Menu_SpecialMenu))
        {
            if (Costanti.LocaleSelezionato != null)
            {
                if (Costanti.LocaleSelezionato.isSpecialMenu())
                {
                    // The icon is built from the item's bitmap, using the application context's
                    // resources.
                    menu.add(0, i, 0, Engine.translateLabeMenu(item.getName())).setIcon(new BitmapDrawable(Engine.getContext().getResources(), item.getBitmap()));
                }
            }
        }
        else
            if (item.getId().equals(Costanti.Lateral_Menu_Menu_Allergeni))
            {
                if (Costanti.LocaleSelezionato != null)
                {
                    if (Costanti.LocaleSelezionato.isMenu())
                    {
                        menu.add(0, i, 0, Engine.translateLabeMenu(item.getName())).setIcon(new BitmapDrawable(Engine.getContext().getResources(), item.getBitmap()));
                    }
                }
            }
            else
            {
                menu.add(0, i, 0, Engine.translateLabeMenu(item.getName())).setIcon(new BitmapDrawable(Engine.getContext().getResources(), item.getBitmap()));
            }
    }

}
/**
 * The item id is the app-menu index set by popolaMenuLaterale. The drawer closes after the screen
 * is chosen, and returning true marks the item as selected.
 */
@Override
 public boolean onNavigationItemSelected(MenuItem item) {
    StartFragmentFromLateralMenu(item.getItemId());


    final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    drawer.closeDrawer(GravityCompat.START);
    return true;
}

/**
 * Indexes at or beyond the list size do nothing. An allergen or special-menu entry that the
 * selected restaurant doesn't offer, or that has no restaurant at all, recurses to i+1. For
 * example, if index 0 is the allergen menu and no restaurant is set, index 1 opens. Recursion ends
 * at the first usable entry or at the list size.
 */
public void StartFragmentFromLateralMenu(int i)
{
    if (i< Costanti.DatiParametrici.getParam_AppMenu().size()) {
        if (Costanti.DatiParametrici.getParam_AppMenu().get(i).getId().equals(Costanti.Lateral_Menu_Menu_Allergeni)) {
            if (Costanti.LocaleSelezionato != null) {
                if (Costanti.LocaleSelezionato.isMenu()) {
                    StartFragment(i);
                } else {
                    StartFragmentFromLateralMenu(i+1);
                }
            }
            else
            {
                StartFragmentFromLateralMenu(i+1);
            }
        } else if (Costanti.DatiParametrici.getParam_AppMenu().get(i).getId().equals(Costanti.Lateral_Menu_SpecialMenu)) {
            if (Costanti.LocaleSelezionato != null) {
                if (Costanti.LocaleSelezionato.isSpecialMenu()) {
                    StartFragment(i);
                }
                else
                {
                    StartFragmentFromLateralMenu(i+1);
                }
            }
            else
            {
                StartFragmentFromLateralMenu(i+1);
            }
        } else {
            StartFragment(i);
        }
    }
}

    /**
     * Each id test is a separate if, so every constant the entry's id matches runs its action.
     * Indexes at or beyond the list size do nothing.
     */
    public void StartFragment(int i)
    {
        if (i< Costanti.DatiParametrici.getParam_AppMenu().size()) {
            if (Costanti.DatiParametrici.getParam_AppMenu().get(i).getId().equals(Costanti.Lateral_Menu_Menu_Allergeni)) {

                getMenuLocale(false);
            }
            if (Costanti.DatiParametrici.getParam_AppMenu().get(i).getId().equals(Costanti.Lateral_Menu_SpecialMenu)) {

                getMenuLocale(true);
            }
            if (Costanti.DatiParametrici.getParam_AppMenu().get(i).getId().equals(Costanti.Lateral_Menu_NOVITA)) {


                getNews();
            }
            if (Costanti.DatiParametrici.getParam_AppMenu().get(i).getId().equals(Costanti.Lateral_Menu_MAPPA)) {

                // Without the permission, only the request is made; the map opens from
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(Engine.getContext(),ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(this,
                            new String[]{ACCESS_FINE_LOCATION}, CAMST_PERMISSIONS_REQUEST_FINELOCATION);
                else {
                    Engine.startFragment(this,new Camst_Fragment_Locali(),null);
                }
            }
            if (Costanti.DatiParametrici.getParam_AppMenu().get(i).getId().equals(Costanti.Lateral_Menu_PROMO)) {
                Engine.startFragment(this, new Camst_Fragment_Promo(),null);
            }
            if (Costanti.DatiParametrici.getParam_AppMenu().get(i).getId().equals(Costanti.Lateral_Menu_PAGINA_ISTITUZIONALE)) {
                Engine.startFragment(this, new Camst_Fragment_Company(), null);
            }
            if (Costanti.DatiParametrici.getParam_AppMenu().get(i).getId().equals(Costanti.Lateral_Menu_WIFI)) {

                Engine.startFragment(this,new Camst_Fragment_Wifi(),null);
            }

            if (Costanti.DatiParametrici.getParam_AppMenu().get(i).getId().equals(Costanti.Lateral_Menu_OPINIONE)) {

                        Engine.startFragment(this,new Camst_Fragment_Concorso(),null);

            }
            // If the restaurant offers the OK card, the Siaf variant first checks the profile
            // fields for CartaOk and sends the user to the profile when any are missing; otherwise
            // it fetches a token and calls cardReadOK. Other variants fetch the token only after
            // the contract is agreed (value 1). Otherwise they show a subscription dialog when the
            // user already has a card code, or a creation dialog when not. Cancelling either
            // dialog reopens the first usable entry.
            if (Costanti.DatiParametrici.getParam_AppMenu().get(i).getId().equals(Costanti.Lateral_Menu_CARTAOK)) {

                if (Costanti.LocaleSelezionato.isOkCardAvailable()) {
                    if (MethodsForVersion.isSiaf()) {
                        if (!MethodManager.checkFieldCartaOK(this).isEmpty())
                        {
                            //Mostra popup aggiorna profilo
                            Alert.alertComunicazioneCallBack(this, null, Engine.getContext().getString(R.string.no_cf),Engine.getContext().getString(R.string.mod_profilo),Engine.getContext().getString(R.string.bt_annulla),
                                    s-> Engine.startFragment(this,new Camst_Fragment_Profilo(),null));

                        } else {
                        // The overlay stays visible until cardReadOK's callbacks hide it, or until
                        // the token call fails.
                        Spinner.setVisibility(View.VISIBLE);
                        MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
                            @Override
                            public void onSuccess(String resul) {
                                cardReadOK("" + Costanti.UtenteLoggato.getIdForCartaOk(), "" + Costanti.UtenteLoggato.getClient_codeForCartaOk(), resul);
                            }

                            @Override
                            public void onError(String result) {

                                Spinner.setVisibility(View.GONE);
                            }
                        });
                        }


                    } else {

                        if (Costanti.UtenteLoggato.getOk_card_contract_agreement() == 1) {
                            Spinner.setVisibility(View.VISIBLE);
                            MethodManager.createTokenForSerenissima(new BaseActivity.VolleyCallback() {
                                @Override
                                public void onSuccess(String resul) {
                                    cardReadOK("" + Costanti.UtenteLoggato.getIdForCartaOk(), "" + Costanti.UtenteLoggato.getClient_codeForCartaOk(), resul);
                                }

                                @Override
                                public void onError(String result) {

                                    Spinner.setVisibility(View.GONE);
                                }
                            });

                        } else if (Costanti.UtenteLoggato.getOk_card_code() != null && !Costanti.UtenteLoggato.getOk_card_code().isEmpty()) {
                            new MaterialDialog.Builder(this)
                                    .content(R.string.sottoscrizione_carta_popup)
                                    .contentGravity(GravityEnum.CENTER)
                                    .contentColor(getResources().getColor(R.color.clr_black))
                                    .positiveText(R.string.procedi)
                                    .negativeText(R.string.bt_annulla)
                                    .positiveColor(MethodsForVersion.getColorForPositiveButton(this))
                                    .negativeColor( MethodsForVersion.getColorForPositiveButton(this))
                                    .onNegative((dialog, which) -> {
                                        dialog.dismiss();
                                        StartFragmentFromLateralMenu(0);
                                    })
                                    .onPositive((dialog, which) -> {
                                        Engine.startFragment(this, new Camst_Fragment_SottoscrizioneCartaOk(), null);
                                    })
                                    .cancelable(false)
                                    .show();
                        } else {
                            //Crea la carta
                            new MaterialDialog.Builder(this)
                                    .content(R.string.creazione_carta_popup)
                                    .contentColor(getResources().getColor(R.color.clr_black))
                                    .contentGravity(GravityEnum.CENTER)
                                    .positiveText(R.string.procedi)
                                    .negativeText(R.string.bt_annulla)
                                    .positiveColor(MethodsForVersion.getColorForPositiveButton(this))
                                    .negativeColor( MethodsForVersion.getColorForPositiveButton(this))
                                    .onNegative((dialog, which) -> {
                                        dialog.dismiss();
                                        StartFragmentFromLateralMenu(0);
                                    })
                                    .onPositive((dialog, which) -> {
                                        Engine.startFragment(this, new Camst_Fragment_SottoscrizioneCartaOk(), null);
                                    })
                                    .cancelable(false)
                                    .show();
                        }
                    }
                } else {
                    // Shown when the selected restaurant has isOkCardAvailable false.
                    Alert.AlertComunicazione(this, "", "La cartaOk non è disponibile per il tuo locale predefinito");
                }
            }

            if (Costanti.DatiParametrici.getParam_AppMenu().get(i).getId().equals(Costanti.Lateral_Menu_PROFILO)) {
                // In tablet mode, the profile opens only after the password popup.
                if (!Costanti.TabletVersionAttivata) {
                    Engine.startFragment(this, new Camst_Fragment_Profilo(),null);
                } else {
                    PopUpVersioneTablet(this);
                }
            }
            if (Costanti.DatiParametrici.getParam_AppMenu().get(i).getId().equals(Costanti.Lateral_Menu_COUPON)) {
                getCoupon(true);
            }
            if (Costanti.DatiParametrici.getParam_AppMenu().get(i).getId().equals(Costanti.Lateral_Menu_Menu_TAKEAWAY)) {
                // Starts the take-away chain: getToken, then getOrari, then getBox, then the intro
                // fragment.
                getToken();
            }

            if (Costanti.DatiParametrici.getParam_AppMenu().get(i).getId().equals(Costanti.Lateral_Menu_TRAFFIC)) {

                // Opens the selected restaurant's BS4 address in the web fragment under the title
                // "AFFLUENZA".
                Bundle k = new Bundle();
                k.putString("UrlWeb",Costanti.LocaleSelezionato.getBS4_url());
                k.putString("Titolo","AFFLUENZA");
                Engine.startFragment(this,new Camst_Fragment_PagineWeb(),k);
            }
            if (Costanti.DatiParametrici.getParam_AppMenu().get(i).getId().equals(Costanti.Lateral_Menu_BIREX)) {
                if (Costanti.UtenteLoggato != null) {
                    // A non-empty wallet address opens the profile fragment and any other value
                    // opens the login fragment; with no logged-in user nothing happens.
                    Engine.startFragment(this, (Costanti.UtenteLoggato.getSia_wallet_address() != null && !Costanti.UtenteLoggato.getSia_wallet_address().isEmpty()) ? new Camst_Fragment_Birex_Profilo() : new Camst_Fragment_Birex_Login(), null);
                }
            }
        }
    }
    /**
     * Both outcomes hide the overlay. On success the CartaOk fragment opens only if Costanti.card
     * is set, while on error it opens in any case.
     */
    public void cardReadOK(String id, String account, String idTecnico)
    {

        MethodManager.cardReadOK(id, account, idTecnico, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String resul) {
                Spinner.setVisibility(View.GONE);
                if (Costanti.card != null)
                    Engine.startFragment(Camst_Activity_Main.this, MethodsForVersion.startFragmentcartaOk(), null);

            }

            @Override
            public void onError(String result) {
                Spinner.setVisibility(View.GONE);

                Engine.startFragment(Camst_Activity_Main.this, MethodsForVersion.startFragmentcartaOk(), null);

            }
        });


    }

    /**
     * Refreshes LocaleSelezionato by its code, or by the user's shop id when none is selected, and
     * empties the plate list and ElementMenu. If no restaurant is found, the menu fragment opens
     * with date "0" and no request is made. Otherwise the menu list is requested, and the callback
     * tag tells special menu apart from the normal menu.
     */
    public void getMenuLocale(boolean special)
    {

        if (Costanti.LocaleSelezionato != null)
            Costanti.LocaleSelezionato = Engine.FindLocaleByCode(Costanti.LocaleSelezionato.getCode());
        else
            Costanti.LocaleSelezionato = Engine.FindLocaleByCode(Costanti.UtenteLoggato.getShop_id());

        //svuoto la lista dei piatti
        Costanti.structListPlates = new ArrayList<>();
        Costanti.ElementMenu = null;

        if (Costanti.LocaleSelezionato == null)
        {
            Fragment fragment = special ? new Camst_Fragment_SpecialMenu() : new Camst_Fragment_Menu();
            Bundle bundle = new Bundle();

            bundle.putString("data", "0");

            Engine.startFragment(this,fragment,bundle);
        }
        else {
            Spinner.setVisibility(View.VISIBLE);
            // Stored in the field so that showMenu gives the fragment the same date the request
            // used.
            data = MethodsDate.getDataAfter15();

            // The check code is md5 of Token2, then the restaurant code, then the date, in that
            // order; getUrlForBox puts the date before the restaurant code.
            String code = MethodManager.md5(Costanti.Token2 + Costanti.LocaleSelezionato.getCode() + data);
            RequestBody values = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("restaurantCode", Costanti.LocaleSelezionato.getCode())
                    .addFormDataPart("date", data)
                    .addFormDataPart("code", code)
                    .build();

            BaseActivity.genericCallAsynck(values, data, Engine.API_ELENCOMENU, Spinner, this, special ? TagCallBack.specialMenu : TagCallBack.menuLocale);
        }

    }

    /**
     * Reads the news array from "data", or from "result" when "data" is absent. ElencoNews is
     * replaced with a new list in both cases, but the fragment opens only when an array was found.
     * A JSON error or a missing array just hides the overlay.
     */
    public void getNews() {
        Spinner.setVisibility(View.VISIBLE);
        CallManager.getNews(this, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String resul) {
                JSONObject json = null;
                try {

                    json = new JSONObject(resul);
                    JSONArray arr = json.optJSONArray("data");
                    if (arr == null) {
                        arr = json.optJSONArray("result");
                    }
                    Costanti.ElencoNews = new ArrayList<>();
                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i++) {
                            Costanti.ElencoNews.add(new NewsBeans(arr.optJSONObject(i)));
                        }
                        Spinner.setVisibility(View.GONE);
                        Engine.startFragment(Camst_Activity_Main.this, new Camst_Fragment_News(), null);
                    } else {
                        Spinner.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Spinner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String result) {
                Spinner.setVisibility(View.GONE);
                // Network errors hide the overlay and show the error text in a popup.
                Alert.PopUP_Errore( result);
            }
        }, Engine.getContext(), "", Engine.API_NEWS);
    }
    /**
     * Opens the normal or special menu fragment with the date in data, which is normally the value
     * getMenuLocale used for its request.
     */
    public void showMenu(boolean special)
    {
        Spinner.setVisibility(View.GONE);
        Fragment fragment = special ? new Camst_Fragment_SpecialMenu() : new Camst_Fragment_Menu();
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        Engine.startFragment(this,fragment,bundle);


    }

    /**
     * Fetches the take-away JSON with CallManager.getCoupon and stores it as
     * Costanti.TokenEsterno. If parsing fails, the previous TokenEsterno stays, but getOrari still
     * runs; on a network error the chain stops.
     */
    public void getToken()
    {
            Spinner.setVisibility(View.VISIBLE);
            CallManager.getCoupon(this, new BaseActivity.VolleyCallback() {
                @Override
                public void onSuccess(String resul) {
                    Spinner.setVisibility(View.GONE);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(resul);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (json != null) {
                        Costanti.TokenEsterno = new TokenEsterno(json);

                    }
                    getOrari();
                }

                @Override
                public void onError(String result) {
                    Spinner.setVisibility(View.GONE);
                }
            }, Engine.getContext(), "", "https://app.service-host.example/app/takeaway/takeaway.json");
    }
    /**
     * Resets the take-away hours list to the single entry from the parameters, then chooses the
     * day offset by the current hour. When CompareDate returns non-null, offset "1" is used from
     * 15:00 and "0" before. When it returns null, offset "1" is used from 15:00, and before 15:00
     * BoxTakeAway is cleared and the intro opens with no request. For example, at 16:20 the offset
     * is "1".
     */
    public void getOrari()
    {
        Costanti.structListHoursTakeAway.clear();
        Costanti.structListHoursTakeAway.add(Costanti.DatiParametrici.getParam_TakeAway().getParamOrariTakeAway());

        if (MethodsDate.CompareDate() != null)
        {
            if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 15) {
                data = "1";
            } else {
                data = "0";
            }
            getBox(data);
        }
        else
        {
            if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 15)
            {
                getBox("1");
            }
            else
            {
                Costanti.BoxTakeAway = null;
                Engine.startFragment(this, new Camst_Fragment_IntroTakeAway(), null);
            }
        }
    }
    /**
     * BoxTakeAway is cleared before each response is parsed. It is built only from a "data"
     * object, with its date taken from getStringDataOdierna of the offset. The intro fragment
     * opens whenever the body parses as JSON, even without "data". An unparsable body or a network
     * error opens nothing.
     */
    public void getBox(String data) {
        Spinner.setVisibility(View.VISIBLE);
        CallManager.getParametri(this, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String resul) {
                Spinner.setVisibility(View.GONE);
                JSONObject json = null;
                try {
                    json = new JSONObject(resul);
                } catch (JSONException e) {

                }
                Costanti.BoxTakeAway = null;
                if (json != null) {

                    JSONObject jsonData = json.optJSONObject("data");
                    if (jsonData != null) {
                        Costanti.BoxTakeAway = new BoxTakeAway(jsonData);
                        // Integer.parseInt needs the offset string to be numeric; getOrari passes
                        // only "0" or "1".
                        Costanti.BoxTakeAway.setDataBox(MethodsDate.getStringDataOdierna(Integer.parseInt(data)));

                    }
                    Engine.startFragment(Camst_Activity_Main.this, new Camst_Fragment_IntroTakeAway(), null);

                }
            }

            @Override
            public void onError(String result) {
                Costanti.BoxTakeAway = null;
                Spinner.setVisibility(View.GONE);
            }
        }, Engine.getContext(), "", getUrlForBox(data));
    }

    /**
     * For example, offset "1" gives API_TakeAwayBox + "?date=1&code=" + md5(Token2 + "1" +
     * restaurantCode) + "&restaurantCode=" + restaurantCode. LocaleSelezionato must be non-null.
     */
    public String getUrlForBox(String data)
    {
        return Engine.API_TakeAwayBox+"?date="+data+"&code="+MethodManager.md5(Costanti.Token2+data+Costanti.LocaleSelezionato.getCode())+"&restaurantCode="+Costanti.LocaleSelezionato.getCode();
    }

    /**
     * A result of "ok" opens the coupon fragment, and any other result shows a long toast with
     * that text appended. Whether the callback runs at all for a given mostra value is decided
     * inside MethodManager.getCoupon.
     */
    public void getCoupon(boolean mostra)
    {
        MethodManager.getCoupon(this, mostra, new BaseActivity.Callback() {
            @Override
            public void getResult(String result) {
                if (result.equals("ok"))
                     Engine.startFragment(Camst_Activity_Main.this, new Camst_Fragment_Coupon(), null);
                else
                    Toast.makeText(Engine.getContext(),"Nessun coupon da mostrare "+result,Toast.LENGTH_LONG).show();
            }
        });
    }



    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Returns true without inflating anything, so the options menu has no items; the field menu is
     * the drawer's menu, not this one.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public RelativeLayout getToolBar() {
        return ToolBar;
    }

    /**
     * Opens the restaurant map for the location request code. An IllegalStateException from the
     * fragment start is printed and ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMST_PERMISSIONS_REQUEST_FINELOCATION: {
                    try {

                        Engine.startFragment(this,new Camst_Fragment_Locali(),null);

                    } catch(IllegalStateException ie)
                    {
                        ie.printStackTrace();
                    }
                return;
            }

        }
    }

    /**
     * Activity results with request code 999 reload coupons and show them through getCoupon(true).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 999:
            {
                getCoupon(true);
            }
        }

    }

    /**
     * Stops the SDK session that onCreate started, using the application context.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Calligoo session started in onCreate ends with the activity.
        Costanti.CalligooSdk.stop(Engine.getContext());
    }

    /**
     * Asks for a password and opens the profile only when the input equals
     * Costanti.PasswordTablet; otherwise it shows "Password Errata".
     */
    public void PopUpVersioneTablet(Activity activity)
    {
        new MaterialDialog.Builder(activity)
                .content("Versione Tablet")
                .input("Inserisci la password", null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (input.toString().equals(Costanti.PasswordTablet)) {
                            Engine.startFragment(Camst_Activity_Main.this,new Camst_Fragment_Profilo(),null);
                        }
                        else
                        {
                            Toast.makeText(Engine.getContext(),"Password Errata",Toast.LENGTH_LONG).show();
                        }


                    }
                }).show();
    }

    public FirebaseAnalytics getmFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    /**
     * Logs a SELECT_CONTENT event whose only parameter, "visualizzazione", holds
     * engagement_time_msec; page_name is not put in the bundle.
     */
    public void StartFirebaseLog(String page_name, String engagement_time_msec)
    {
        Bundle bundle = new Bundle();

        bundle.putString("visualizzazione", engagement_time_msec);


       getmFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    /**
     * Requests WRITE_SETTINGS with request code 100 when it isn't granted. It sets this window's
     * brightness in the same call without waiting for the answer.
     */
    public void addBrithness(int brightness )
    {
        if (ContextCompat.checkSelfPermission(Engine.getContext(), android.Manifest.permission.WRITE_SETTINGS) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_SETTINGS},
                    100);

        }
        Window w = getWindow();
        WindowManager.LayoutParams layoutParams = w.getAttributes();
            // The int becomes a float in the 0 to 1 window brightness scale, so 1 gives full
            // brightness and 0 the minimum; a negative value returns to the user's preferred
            // brightness.
            layoutParams.screenBrightness = brightness; // 0.1f - 1.0f

        w.setAttributes(layoutParams);


    }

    /**
     * Angles are in degrees as reported by OrientationEventListener, where -1 means unknown.
     * Portrait covers 315 to 359 and 0 to 45, and reverse portrait covers 135 to 225; readings in
     * between change nothing.
     */
    private static final int PORTRAIT = 0;
    private static final int REVERSE_PORTRAIT = 180;
    private static final int UNKNOWN = -1;
    private static final int OFFSET = 45;
    private static final int PORTRAIT_START = 360 - OFFSET;
    private static final int PORTRAIT_END = 0 + OFFSET;
    private static final int REVERSE_PORTRAIT_START = 180 - OFFSET;
    private static final int REVERSE_PORTRAIT_END = 180 + OFFSET;

    private OrientationEventListener mOrientationListener;

    /**
     * Callbacks fired when orientationChanged switches the requested orientation; a listener is
     * set with setOrientationChangeListener.
     */
    interface OrientationChangeListener {
        void onPortrait();
        void onReversePortrait();
    }

    /**
     * Acts only when the reading enters a band different from mCurrentOrientation, so
     * setRequestedOrientation runs once per switch. For example, 350 locks portrait, 200 locks
     * reverse portrait, and 90 leaves the current lock. mCurrentOrientation starts null, so the
     * first reading inside a band always applies.
     */
    private void orientationChanged(int orientation) {
        if (orientation == UNKNOWN) {
            return;
        }
        // The portrait band wraps around 0, hence the OR of the two ends.
        if ((orientation >= PORTRAIT_START) || (orientation <= PORTRAIT_END)) {
            if (mCurrentOrientation != CurrentOrientation.PORTRAIT) {
                mCurrentOrientation = CurrentOrientation.PORTRAIT;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                if (mListener != null) {
                    mListener.onPortrait();
                }
                return;
            }
        }
        if (orientation >= REVERSE_PORTRAIT_START && orientation <= REVERSE_PORTRAIT_END) {
            if (mCurrentOrientation != CurrentOrientation.REVERSE_PORTRAIT) {
                mCurrentOrientation = CurrentOrientation.REVERSE_PORTRAIT;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

                if (mListener != null) {
                    mListener.onReversePortrait();
                }
            }
        }
    }

    enum CurrentOrientation {PORTRAIT, REVERSE_PORTRAIT}
    /**
     * Last orientation this activity requested; null until the first reading inside a band.
     */
    private CurrentOrientation mCurrentOrientation;
    private OrientationChangeListener mListener;

    /**
     * Replaces any previous listener; null turns the callbacks off.
     */
    public void setOrientationChangeListener(OrientationChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with disable in onPause, so sensor updates are delivered only while the activity
        // is resumed.
        mOrientationListener.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOrientationListener.disable();
    }

    /**
     * A NullPointerException, for example when the layout has no such overlay, is printed and
     * otherwise ignored; hideSpinner does the same.
     */
    public void showSpinner()
    {
        try
        {
            getSpinner().setVisibility(View.VISIBLE);
        } catch (NullPointerException e)
        {
            e.printStackTrace();
        }

    }

    public void hideSpinner()
    {
        try
        {
            getSpinner().setVisibility(View.GONE);
        } catch (NullPointerException e)
        {
            e.printStackTrace();
        }

    }

}
