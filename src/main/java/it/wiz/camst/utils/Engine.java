/*
 * Holds process-wide app state and helpers as static members. StartApplication stores the Context
 * and creates the SurveyMonkey object, the layout inflater and the typefaces. InitConfiguration
 * then reads that Context's package name to choose base URLs, preference key names, project code
 * and take-away colour, builds every endpoint string from them, and creates the PreferenceManager.
 * The other methods are helpers. Some of them read or rewrite lists held in Costanti to reorder
 * and filter menu plates, look up stores, and compare a card balance with the current order. Call
 * StartApplication first, then InitConfiguration, before any getter or helper that uses context,
 * endpoints or prefMan.
 */
package it.wiz.camst.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.surveymonkey.surveymonkeyandroidsdk.SurveyMonkey;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Beans.CodiciPiatti;
import it.wiz.camst.app.Beans.ItemPiattoMenu;
import it.wiz.camst.app.Beans.Locali_Item;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.app.Engine.PreferenceManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

public class Engine
{

    /**
     * Each endpoint field stays null until InitConfiguration assigns it. Every call to
     * InitConfiguration reassigns them all from the current flags and package name.
     */
    public static String API_Allergeni;
    public static String API_BaseUrl;
    public static String API_BirexDetails;
    public static String API_BirexLogin;
    public static String API_CANCELLAUT;
    public static String API_CardMovement;
    public static String API_ConfOrdine;
    public static String API_Coupon;
    public static String API_DatiPara;
    public static String API_ELENCOMENU;
    public static String API_Forget;
    public static String API_GESTPAY_BaseUrl;
    public static String API_LISTALOCALI;
    public static String API_LOGIN;
    public static String API_LOGOUT;
    public static String API_Mercurio_Insert;
    public static String API_Mercurio_LOGIN;
    public static String API_MyOrders;
    public static String API_NEWS;
    public static String API_OK_Movement;
    public static String API_Profile;
    public static String API_REGIST;
    public static String API_RecuperaCouponFidelityUtente;
    public static String API_TOKEN;
    public static String API_TakeAwayBox;
    public static String API_TicketDay_beginTransaction;
    public static String API_TicketDay_checkStatusPayment;
    public static String API_TicketDay_esitoPagamento;
    public static String API_TimeSlot;
    public static String API_UPDATE;
    public static String Api_RichiediPremioFidelity;
    public static String BaseUrl;
    public static String CreatePaymentGestPay;
    public static String DeletePayment;
    public static String DetailsPaymentGestPay;
    public static String KeyGestPay;
    public static String RefundPayment;
    public static String Shoplogin;
    public static String SubmitPaymentGestPay;
    public static String baseUrl_ApiTicketDay;

    /**
     * BaseUrlCartaOk ends in "task=", so the card endpoints below are built by appending a task
     * name to it. EntryPointSerenissima is the root that the token URL is built on.
     */
    public static String BaseUrlCartaOk, EntryPointSerenissima;
    public static String CardRead;
    public static String CardWrite;
    public static String CardCharge;
    public static String BaseUrlMMTA;
    public static String CardBlackList;
    public static String ElencoSerenissima;
    public static String generateTokenSerenissima;
    public static String Privacy;
    public static String Email;
    public static String EndPointPagamentiRicarica;
    
    /**
     * Set only by StartApplication. getContext returns this reference, so until StartApplication
     * runs, every method that calls getContext throws a NullPointerException.
     */
    public static Context context;
    public static SurveyMonkey surveyMonkey;
    /**
     * Loaded from the APK assets in StartApplication and returned unchanged by the getters at the
     * end of the class.
     */
    public static Typeface FontAllert, Font_RobotoBold, Font_RobotoMedium, Font_RobotoRegular;
    public static LayoutInflater layoutInflater;
    /**
     * Created at the end of InitConfiguration, named after whichever Costanti.PreferencesManager
     * value the package branches left in place.
     */
    public static PreferenceManager prefMan;


    //prefisso alla versione applicativa associato
    public static String PrefissoVersione;

    /**
     * Assigned in both StartApplication and InitConfiguration from the application context. Every
     * per-build branch compares against it with exact, case-sensitive equals.
     */
    public static String PACKAGE_NAME;

    /**
     * Package ids checked one after another in InitConfiguration. A package matching none of them
     * keeps the shared default URLs, and the Costanti preference names keep whatever values they
     * already held.
     */
    public static String PACKAGE_NAME_MULTIBRAND = "it.wiz.camst";
    public static String PACKAGE_NAME_TEST = "it.wiz.camst.sviluppo";
    public static String PACKAGE_NAME_FOOD = "it.wiz.food";
    public static String PACKAGE_NAME_SIAF = "it.wiz.camst.siaf";
    public static String PACKAGE_NAME_GUSTAVO = "it.wiz.camst.Gustavo";
    public static String PACKAGE_NAME_CARTAOK = "it.wiz.camst.cartaok";
    public static String PACKAGE_NAME_TAVOLOAMICA = "it.mobika.tavolamica";
    public static String PACKAGE_NAME_SPAGNA = "it.wiz.camst.Spagna";


    /**
     * Logging endpoint, built on BaseUrlMMTA in InitConfiguration.
     */
    public static String LogApplicativo;

    /**
     * Must run before InitConfiguration, which reads the package name through getContext.
     * createFromAsset throws a RuntimeException if a named font file is missing from the assets,
     * so every path below must exist in the build.
     */
    public static void StartApplication(final Context con)
    {
        context = con;
        // getContext returns the field assigned on the line above, so these two lines must stay in
        // this order.
        PACKAGE_NAME = getContext().getApplicationContext().getPackageName();

        surveyMonkey = new SurveyMonkey();

        // The inflater comes from the Context passed in and is kept for the life of the process
        // through getLayoutInflater.
        layoutInflater =  (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Font_RobotoBold = Typeface.createFromAsset(con.getAssets(), "font/Roboto-Bold.ttf");
        Font_RobotoMedium = Typeface.createFromAsset(con.getAssets(), "font/Roboto-Medium.ttf");
        Font_RobotoRegular = Typeface.createFromAsset(con.getAssets(), "font/Roboto-Regular.ttf");
        FontAllert = Typeface.createFromAsset(con.getAssets(), "font/tables.ttf");

    }


    //***************************************************************************************************************************************************************//
    //************************************************CARICO LE API DI DEFAULT E THE CAMBIA A SECONDA DELL'APP**********************************************************//
    //
    public static void InitConfiguration()
    {
        // Read again here so the branches below match the running build even if PACKAGE_NAME was
        // changed after StartApplication.
        PACKAGE_NAME = getContext().getApplicationContext().getPackageName();

        // These defaults apply to every build. The test-package branch later overwrites the same
        // three fields whatever this flag says.
        if (Costanti.ForceBetaEndpoint)
        {
            BaseUrl = "https://appmanager-beta.example/";
            BaseUrlMMTA = "https://api-beta.example/";
            PrefissoVersione = "test ";
        } else {
            BaseUrl = "https://users.brand.example/";
            BaseUrlMMTA = "https://menu.brand.example/";
            PrefissoVersione = "v. ";
        }

        // Chooses the card-service root, and with it the password copied into
        // Costanti.passwordcartaOk. Everything built from EntryPointSerenissima and BaseUrlCartaOk
        // below follows this choice unless a later branch replaces it.
        if (Costanti.CartaOkProduction) {
            EntryPointSerenissima = "https://vcard.caterer.example/CronoPurseExt/";
            BaseUrlCartaOk = EntryPointSerenissima + "selz.ashx?cli=pgo&user=appuser&pwd=&action=lgo&app=selzws&task=";
            Costanti.passwordcartaOk = Costanti.passwordCartaOkProduction;
        } else {
            EntryPointSerenissima = "https://vcard.caterer.example/cronotest/";
            BaseUrlCartaOk = EntryPointSerenissima + "selz.ashx?cli=pgo&user=appuser&pwd=&action=lgo&app=selzws&task=";
            Costanti.passwordcartaOk = Costanti.passwordCartaOkTest;
        }

        Privacy = "https://www.caterer.example/privacy-policy";
        Email = "app@caterer.example";

        // Built on EntryPointSerenissima rather than BaseUrlCartaOk, so it carries none of the
        // query string that BaseUrlCartaOk adds.
        generateTokenSerenissima = EntryPointSerenissima + "root.ashx?cli=pgo&action=lgo&app=oauth2&job=token";

        // Each card operation URL is BaseUrlCartaOk plus a task name, for example BaseUrlCartaOk +
        // "cardread".
        CardRead = BaseUrlCartaOk + "cardread";
        CardWrite = BaseUrlCartaOk + "cardwrite";
        CardCharge = BaseUrlCartaOk + "cardrecharge";
        CardBlackList = BaseUrlCartaOk + "cardblock";
        // Leaves a %s placeholder for key1, so it must be formatted before it can be requested.
        // top=30 sets the number of rows asked for; the test branch asks for 20.
        ElencoSerenissima = BaseUrlCartaOk + "cardh&key1=%s&top=30"; //scarico piu di 15 movimenetti

        API_Mercurio_LOGIN = "https://www.dashboart.it/api";
        API_Mercurio_Insert = API_Mercurio_LOGIN + "/rt_fiscal_receipt/insert";

        baseUrl_ApiTicketDay = "https://gateway.day.it/";
        API_TicketDay_beginTransaction = baseUrl_ApiTicketDay + "api/1.0/gateway/begin_transaction";
        API_TicketDay_checkStatusPayment = baseUrl_ApiTicketDay + "api/1.0/gateway/vouchers_status";
        API_TicketDay_esitoPagamento = baseUrl_ApiTicketDay + "api/1.0/gateway/end_transaction";

        // The package branches are independent ifs, not else-ifs. At most one can match a given
        // package name, and each one sets the same group of Costanti keys, so they never mix.
        if (PACKAGE_NAME.equals(PACKAGE_NAME_SIAF))
        {
            Costanti.PreferencesManager = "SIAF_CAMST_PREF_MANAGER";
            Costanti.Pref_Token_Push = "SIAF_TOKEN_PUSH_CAMST";
            Costanti.Pref_Token = "SIAF_CAMST_TOKEN_PREF_MANAGER";
            Costanti.Pref_UTENTE = "SIAF_CAMST_UTENTE_PREF_MANAGER";
            Costanti.Pref_PASS = "SIAF_CAMST_PASS_PREF_MANAGER";
            Costanti.Pref_TOKEN_UTENTE = "SIAF_CAMST_TOKEN_UTENTE_PREF_MANAGER";
            Costanti.ProjectCode = "0008";
            Costanti.SURVEY_HASH_PARAMETER = "9ZLFX58";

            // "#A0C30D" without spaces is 7 characters, and 7 > 6, so the value is stored
            // unchanged. "FF" is put in front only when the trimmed string has 6 or fewer
            // characters. The other branches follow the same rule.
            int numberOfLetter = "#A0C30D".replace(" ", "").length();
            Costanti.ColoreTakeAway = (numberOfLetter > 6 ? "#A0C30D".replace(" ", "") : "FF" + "#A0C30D".replace(" ", ""));
        }
        if (PACKAGE_NAME.equals(PACKAGE_NAME_MULTIBRAND))
        {
            Costanti.PreferencesManager = "CAMST_PREF_MANAGER";
            Costanti.Pref_Token_Push = "TOKEN_PUSH_CAMST";
            Costanti.Pref_Token = "CAMST_TOKEN_PREF_MANAGER";
            Costanti.Pref_UTENTE = "CAMST_UTENTE_PREF_MANAGER";
            Costanti.Pref_PASS = "CAMST_PASS_PREF_MANAGER";
            Costanti.Pref_TOKEN_UTENTE = "CAMST_TOKEN_UTENTE_PREF_MANAGER";
            Costanti.ProjectCode = "0007";
            Costanti.SURVEY_HASH_PARAMETER = "9ZLFX58";

            int numberOfLetter = "#A0C30D".replace(" ", "").length();
            Costanti.ColoreTakeAway = (numberOfLetter > 6 ? "#A0C30D".replace(" ", "") : "FF" + "#A0C30D".replace(" ", ""));
        }
        if (PACKAGE_NAME.equals(PACKAGE_NAME_CARTAOK))
        {
            Costanti.PreferencesManager = "CARTAOK_CAMST_PREF_MANAGER";
            Costanti.Pref_Token_Push = "CARTAOK_TOKEN_PUSH";
            Costanti.Pref_Token = "CARTAOK_CAMST_TOKEN_PREF_MANAGER";
            Costanti.Pref_UTENTE = "CARTAOK_CAMST_UTENTE_PREF_MANAGER";
            Costanti.Pref_PASS = "CARTAOK_CAMST_PASS_PREF_MANAGER";
            Costanti.Pref_TOKEN_UTENTE = "CARTAOK_CAMST_TOKEN_UTENTE_PREF_MANAGER";
            Costanti.ProjectCode = "0009";
            Costanti.SURVEY_HASH_PARAMETER = "FH9DZWL";

            int numberOfLetter = "#A0C30D".replace(" ", "").length();
            Costanti.ColoreTakeAway = (numberOfLetter > 6 ? "#A0C30D".replace(" ", "") : "FF" + "#A0C30D".replace(" ", ""));
        }
        if (PACKAGE_NAME.equals(PACKAGE_NAME_GUSTAVO))
        {
            Costanti.PreferencesManager = "GUSTO_CAMST_PREF_MANAGER";
            Costanti.Pref_Token_Push = "TOKEN_PUSH_CAMST_GUSTO";
            Costanti.Pref_Token = "GUSTO_CAMST_TOKEN_PREF_MANAGER";
            Costanti.Pref_UTENTE = "GUSTO_CAMST_UTENTE_PREF_MANAGER";
            Costanti.Pref_PASS = "GUSTO_CAMST_PASS_PREF_MANAGER";
            Costanti.Pref_TOKEN_UTENTE = "GUSTO_CAMST_TOKEN_UTENTE_PREF_MANAGER";
            Costanti.ProjectCode = "0004";
            Costanti.SURVEY_HASH_PARAMETER = "2PTW2LW";

            // This branch changes only Email among the shared fields. Privacy keeps the default
            // set above.
            Email = "info@restaurant-one.example";

            int numberOfLetter = "#024848".replace(" ", "").length();
            Costanti.ColoreTakeAway = (numberOfLetter > 6 ? "#024848".replace(" ", "") : "FF" + "#024848".replace(" ", ""));
        }
        if (PACKAGE_NAME.equals(PACKAGE_NAME_TAVOLOAMICA))
        {
            Costanti.PreferencesManager = "TAVOLAMICA_CAMST_PREF_MANAGER";
            Costanti.Pref_Token_Push = "TOKEN_PUSH_CAMST_TAVOLAMICA";
            Costanti.Pref_Token = "TAVOLAMICA_CAMST_TOKEN_PREF_MANAGER";
            Costanti.Pref_UTENTE = "TAVOLAMICA_CAMST_UTENTE_PREF_MANAGER";
            Costanti.Pref_PASS = "TAVOLAMICA_CAMST_PASS_PREF_MANAGER";
            Costanti.Pref_TOKEN_UTENTE = "TAVOLAMICA_CAMST_TOKEN_UTENTE_PREF_MANAGER";
            Costanti.ProjectCode = "0001";
            Costanti.SURVEY_HASH_PARAMETER = "9GP5QH3";

            Email = "info@brand.example";

            int numberOfLetter = "#024848".replace(" ", "").length();
            Costanti.ColoreTakeAway = (numberOfLetter > 6 ? "#024848".replace(" ", "") : "FF" + "#024848".replace(" ", ""));
        }
        if (PACKAGE_NAME.equals(PACKAGE_NAME_SPAGNA))
        {
            Costanti.PreferencesManager = "SPAGNA_CAMST_PREF_MANAGER";
            Costanti.Pref_Token_Push = "TOKEN_PUSH_CAMST_SPAGNA";
            Costanti.Pref_Token = "SPAGNA_CAMST_TOKEN_PREF_MANAGER";
            Costanti.Pref_UTENTE = "SPAGNA_CAMST_UTENTE_PREF_MANAGER";
            Costanti.Pref_PASS = "SPAGNA_CAMST_PASS_PREF_MANAGER";
            Costanti.Pref_TOKEN_UTENTE = "SPAGNA_CAMST_TOKEN_UTENTE_PREF_MANAGER";
            Costanti.ProjectCode = "0006";
            Costanti.SURVEY_HASH_PARAMETER = "26596ZY";

            int numberOfLetter = "#A0C30D".replace(" ", "").length();
            Costanti.ColoreTakeAway = (numberOfLetter > 6 ? "#A0C30D".replace(" ", "") : "FF" + "#A0C30D".replace(" ", ""));
        }
        // The test package forces the beta base URLs and the test card path whatever the two
        // Costanti flags say. The card endpoints computed above are therefore rebuilt here from
        // the new BaseUrlCartaOk.
        if (PACKAGE_NAME.equals(PACKAGE_NAME_TEST))
        {
            BaseUrl = "https://appmanager-beta.example/";
            BaseUrlMMTA = "https://api-beta.example/";
            PrefissoVersione = "test ";

            // Only BaseUrlCartaOk is replaced. EntryPointSerenissima keeps the root chosen by the
            // CartaOkProduction branch, and the token URL on the next lines is built from that
            // root.
            BaseUrlCartaOk = "https://vcard.caterer.example/cronotest/selz.ashx?cli=pgo&user=appuser&pwd=&action=lgo&app=selzws&task=";
            Costanti.passwordcartaOk = Costanti.passwordCartaOkTest;

            Costanti.PreferencesManager = "TEST_CAMST_PREF_MANAGER";
            Costanti.Pref_Token_Push = "TEST_TOKEN_PUSH_CAMST_SPAGNA";
            Costanti.Pref_Token = "TEST_CAMST_TOKEN_PREF_MANAGER";
            Costanti.Pref_UTENTE = "TEST_CAMST_UTENTE_PREF_MANAGER";
            Costanti.Pref_PASS = "TEST_CAMST_PASS_PREF_MANAGER";
            Costanti.Pref_TOKEN_UTENTE = "TEST_CAMST_TOKEN_UTENTE_PREF_MANAGER";
            Costanti.ProjectCode = "0007";
            Costanti.SURVEY_HASH_PARAMETER = "9ZLFX58";


            generateTokenSerenissima = EntryPointSerenissima + "root.ashx?cli=pgo&action=lgo&app=oauth2&job=token";
            CardRead = BaseUrlCartaOk + "cardread";
            CardWrite = BaseUrlCartaOk + "cardwrite";
            CardCharge = BaseUrlCartaOk + "cardrecharge";
            CardBlackList = BaseUrlCartaOk + "cardblock";
            // Same placeholder form as the shared version, but this one asks for top=20.
            ElencoSerenissima = BaseUrlCartaOk + "cardh&key1=%s&top=20";

            BaseUrl = "https://appmanager-beta.example/";
            BaseUrlMMTA = "https://api-beta.example/";

            int numberOfLetter = "#A0C30D".replace(" ", "").length();
            Costanti.ColoreTakeAway = (numberOfLetter > 6 ? "#A0C30D".replace(" ", "") : "FF" + "#A0C30D".replace(" ", ""));
        }
        if (PACKAGE_NAME.equals(PACKAGE_NAME_FOOD))
        {
            Costanti.PreferencesManager = "FOOD_CAMST_PREF_MANAGER";
            Costanti.Pref_Token_Push = "FOOD_TOKEN_PUSH_CAMST_SPAGNA";
            Costanti.Pref_Token = "FOOD_CAMST_TOKEN_PREF_MANAGER";
            Costanti.Pref_UTENTE = "FOOD_CAMST_UTENTE_PREF_MANAGER";
            Costanti.Pref_PASS = "FOOD_CAMST_PASS_PREF_MANAGER";
            Costanti.Pref_TOKEN_UTENTE = "FOOD_CAMST_TOKEN_UTENTE_PREF_MANAGER";
            Costanti.ProjectCode = "0003";
            Costanti.SURVEY_HASH_PARAMETER = "9ZLFX58";

            // Both Privacy and Email are replaced for this package, overriding the shared defaults
            // set before the branches.
            Privacy = "https://www.foodgroup.example/es/aviso-legal/";
            Email = "contact@foodgroup.example";

            int numberOfLetter = "#A0C30D".replace(" ", "").length();
            Costanti.ColoreTakeAway = (numberOfLetter > 6 ? "#A0C30D".replace(" ", "") : "FF" + "#A0C30D".replace(" ", ""));
        }

        // The endpoints are built only after every override above, so they pick up the final
        // BaseUrl and BaseUrlMMTA. Moving these lines earlier would give the test package the
        // wrong host.
        API_LOGIN = BaseUrl + "api/login";
        API_Forget = BaseUrl + "api/password/reset";
        API_REGIST = BaseUrl + "api/user/register";
        API_UPDATE = BaseUrl + "api/user";
        API_LOGOUT = BaseUrl + "api/logout";
        API_CANCELLAUT = BaseUrl + "api/mobileDestroy";
        API_TOKEN = BaseUrl + "api/token";

        API_NEWS = BaseUrl + "api/news";
        API_Coupon = BaseUrl + "api/coupons";
        API_Profile = BaseUrl + "api/profile";
        API_BirexLogin = BaseUrl + "api/birexLogin";
        // An absolute URL that depends on neither base URL, so it is the same in every build.
        API_BirexDetails = "https://smart-community.sia.eu/camst/studioapi/API/EnvH/SIA/DCashColored/balanceByUser";

        API_LISTALOCALI = BaseUrlMMTA + "downloadRestaurantData";
        API_ELENCOMENU = BaseUrlMMTA + "downloadData";
        API_Allergeni = BaseUrlMMTA + "downloadAllergens";
        API_DatiPara = BaseUrlMMTA + "downloadAppData";
        API_TakeAwayBox = BaseUrlMMTA + "downloadTakeAway";
        API_MyOrders = BaseUrlMMTA + "myOrders";
        API_CardMovement = BaseUrlMMTA + "myOkCardMovements";
        API_TimeSlot = BaseUrlMMTA + "downloadTimeSlot";
        API_OK_Movement = BaseUrlMMTA + "okCardMovements";
        API_ConfOrdine = BaseUrlMMTA + "orders";

        // Both fidelity fields hold the same path. The difference between them lies in how callers
        // use them, not in the URL.
        Api_RichiediPremioFidelity = BaseUrl + "api/fidelity/coupons";
        API_RecuperaCouponFidelityUtente = BaseUrl + "api/fidelity/coupons";

        LogApplicativo = BaseUrlMMTA + "appLog";
        EndPointPagamentiRicarica = BaseUrlMMTA + "payments";

        // Must stay last, so the store is opened under the preference name the package branch
        // selected. Each call creates a new PreferenceManager and replaces the old one.
        prefMan = new PreferenceManager(Costanti.PreferencesManager);
    }

    //
    //****************************************************************************************************************************//

    public static String getVersion()
    {
        // Builds PrefissoVersione + versionName + " (" + versionCode + ")". For example, "v. ",
        // "2.1" and 45 give "v. 2.1 (45)". Needs InitConfiguration to have set the prefix.
        try
        {
            PackageInfo pInfo = null;
            pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = pInfo.versionName;
            int versioncode = pInfo.versionCode;
            return PrefissoVersione + version + " (" + versioncode + ")";
        } catch (PackageManager.NameNotFoundException e)
        {
            // A package cannot fail to find itself in normal use, but if it does the method falls
            // through and returns null.
            e.printStackTrace();
        }

        return null;
    }

    public static String getVersionCode()
    {
        try
        {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);

            // Joining with "" turns the int into text, for example 45 gives "45". Returns null on
            // the same lookup failure as getVersion.
            return "" + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Gives "<app_name> - Android - <version string>". If getVersion returns null, string
     * concatenation appends the text "null".
     */
    public static String getObjectForEmail()
    {
        String obj = "";
        obj += getContext().getString(R.string.app_name);
        obj += " - Android - ";
        obj += getVersion();
        return obj;
    }

    /**
     * Divides metres by 1000 and keeps at most two decimals, for example 1234.5 gives "1.23 km".
     * DecimalFormat uses the default locale, so the separator can be a comma.
     */
    public static String getDistance(float distance)
    {
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(distance / 1000) + " km";
    }

    /**
     * Scales by the physical xdpi and ydpi over DENSITY_DEFAULT (160), not by the logical density.
     * For example, 10 dp at 320 xdpi gives 20 px. A null context is caught and gives {0, 0}.
     */
    public static int[] FromDpToPx(Context con, int dpX, int dpY)
    {
        DisplayMetrics metrics = null;
        try
        {
            metrics = con.getResources().getDisplayMetrics();
        } catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        int px_X = 0;
        int px_Y = 0;
        if (metrics != null)
        {
            // Each axis uses its own dpi, so on screens whose xdpi and ydpi differ the two results
            // can differ for the same dp value.
            px_X = Math.round(dpX * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
            px_Y = Math.round(dpY * (metrics.ydpi / DisplayMetrics.DENSITY_DEFAULT));
        }
        return new int[]{px_X, px_Y};
    }

    /**
     * Returns the straight-line distance in metres from Location.distanceTo, or 0 when the device
     * location is null. A store whose coordinate strings do not parse as numbers makes parseDouble
     * throw.
     */
    public static float getDistanceFromTwoPoint(Locali_Item lo1, Location lo2)
    {
        if (lo2 == null) return 0;
        // The store title is used only as the provider label of the temporary Location. It has no
        // effect on the distance.
        Location l1 = new Location(lo1.getTitle());
        l1.setLatitude(Double.parseDouble(lo1.getLatitudine()));
        l1.setLongitude(Double.parseDouble(lo1.getLongitudine()));
        return l1.distanceTo(lo2);
    }

    /**
     * Rebuilds Costanti.structListPlates in the fixed type order e, g, t, m, b, keeping each
     * plate's original relative order within its type. Plates whose type, lowercased, is none of
     * these five are dropped.
     */
    public static void OrderListMenu()
    {
        //DISPLAY ORDER
        ArrayList<String> listOrder = new ArrayList<String>();
        ArrayList<ItemPiattoMenu> listTemp = new ArrayList<ItemPiattoMenu>();
        listOrder.add("e");
        listOrder.add("g");
        listOrder.add("t");
        listOrder.add("m");
        listOrder.add("b");
        for (String order : listOrder)
        {
            for (ItemPiattoMenu piatto : Costanti.structListPlates)
            {
                if (piatto.getPlate_type().toLowerCase().equals(order))
                {
                    listTemp.add(piatto);
                }
            }

        }
        // The list is cleared and refilled in place, not replaced, so code holding a reference to
        // Costanti.structListPlates sees the new order.
        Costanti.structListPlates.clear();
        Costanti.structListPlates.addAll(listTemp);
    }

    //se metodo di pagamento = carta allora getchargeMethod = creditCard
    public static String getChargeMethod(String chargeMethodreal)
    {
        // The check ignores case, so "Card" and "CARD" both give "creditCard". Any value not
        // matched returns the Italian label unchanged, and a null argument throws.
        String re = "Carta di credito";
        if (chargeMethodreal.toLowerCase().equals("card")) re = "creditCard";
        if (chargeMethodreal.toLowerCase().equals("satispay")) re = "satispay";
        if (chargeMethodreal.toLowerCase().equals("paypal")) re = "paypal";
        return re;
    }

    /**
     * When the plate code is the literal string "null", plates are matched on gastronomic line;
     * otherwise on category code. Both comparisons ignore case. With editing true, only plates
     * flagged isSpecialMenu are kept, and the result is a new list in menu order.
     */
    public static ArrayList<ItemPiattoMenu> FilterMenuByTag(boolean editing, CodiciPiatti codePlates)
    {
        ArrayList<ItemPiattoMenu> listTemp = new ArrayList<ItemPiattoMenu>();


        for (ItemPiattoMenu piatto : Costanti.structListPlates)
        {
            //coppia codice piatto e linea gastroncica uguale a null
            if (codePlates.getCodice().equals("null"))
            {
                if (piatto.getGastronomic_line_code().toLowerCase().equals(codePlates.getGastronomicLinesCode().toLowerCase()))
                {
                    if (editing)
                    {
                        if (piatto.isSpecialMenu())
                        {
                            listTemp.add(piatto);
                        }
                    } else {
                        listTemp.add(piatto);
                    }
                }
            } else {
                //coppia codice piatto e linea gastroncica maggiore di null
                if (piatto.getCategory_code().toLowerCase().equals(codePlates.getCodice().toLowerCase()))
                {
                    if (editing)
                    {
                        if (piatto.isSpecialMenu())
                        {
                            listTemp.add(piatto);
                        }
                    } else {
                        listTemp.add(piatto);
                    }

                }
            }

        }

        return listTemp;
    }


    //controllo se il piatto scelto appartenga alla categoria corrente E controllo richiesta linea gastronomica
    public static ArrayList<ItemPiattoMenu> FilterMenuByTagLine(boolean editing, CodiciPiatti codePlates)
    {
        ArrayList<ItemPiattoMenu> listTemp = new ArrayList<ItemPiattoMenu>();

        for (ItemPiattoMenu piatto : Costanti.structListPlates)
        {
            //se la categoria scelta esiste x il piatto
            if (piatto.getCategory_code().toLowerCase().equals(codePlates.getCodice().toLowerCase()))
            {
                //se lipo del piatto solo categoria
                if (codePlates.getGastronomicLinesCode().toLowerCase().equals(""))
                {
                    if (editing)
                    {
                        if (piatto.isSpecialMenu())
                        {
                            listTemp.add(piatto);
                        }
                    } else {
                        listTemp.add(piatto);
                    }
                } else if (piatto.getGastronomic_line_code().toLowerCase().equals(codePlates.getGastronomicLinesCode().toLowerCase()))
                {
                    if (editing)
                    {
                        if (piatto.isSpecialMenu())
                        {
                            listTemp.add(piatto);
                        }
                    } else {
                        listTemp.add(piatto);
                    }


                } else if (codePlates.getGastronomicLinesCode().toLowerCase().equals("null"))
                {
                    if (editing)
                    {
                        if (piatto.isSpecialMenu())
                        {
                            listTemp.add(piatto);
                        }

                    } else {
                        listTemp.add(piatto);
                    }

                }
            }


        }
        return listTemp;

    }

    /**
     * Scans the whole list so that the last plate with a non-null id and plate_of_the_day equal to
     * "true" wins. That plate is then inserted at index 0.
     */
    public static ArrayList<ItemPiattoMenu> FindPlatesOfDay(ArrayList<ItemPiattoMenu> list)
    {
        int id = -1;
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).getId() != null)
            {
                if (list.get(i).getPlate_of_the_day().equals("true"))
                {
                    id = i;
                }
            }

        }
        if (id != -1)
        {
            // The same object is added at the front without being removed from its old place, so
            // the list grows by one and the plate appears twice. The passed list is changed and
            // returned.
            list.add(0, list.get(id));
        }

        return list;
    }

    /**
     * Returns the title of the first store whose code matches, ignoring case, or "" when none
     * does. Unlike FindLocaleByCode, callers never receive null.
     */
    public static String FindCityLocale(String code)
    {
        for (Locali_Item item : Costanti.structLustStores)
        {
            if (item.getCode().toLowerCase().equals(code.toLowerCase()))
            {
                return item.getTitle();
            }
        }
        return "";
    }

    /**
     * Linear search that ignores case. The first match is returned, so of two stores with the same
     * title only the earlier one can be found.
     */
    public static Locali_Item FindLocaleByTitle(String title)
    {
        for (Locali_Item item : Costanti.structLustStores)
        {
            if (item.getTitle().toLowerCase().equals(title.toLowerCase()))
            {
                return item;
            }
        }
        return null;
    }

    public static Locali_Item FindLocaleByCode(String CodeLocale)
    {
        for (Locali_Item item : Costanti.structLustStores)
        {
            if (item.getCode().toLowerCase().equals(CodeLocale.toLowerCase()))
            {
                return item;
            }
        }
        return null;
    }

    /**
     * Normalises code to exactly four characters and puts cat_id in front. For example, "123" is
     * left-padded by %4s to " 123", the spaces become zeros giving "0123", and with cat_id "A" the
     * result is "A0123". For longer codes, "123456" keeps its last four characters, "3456".
     */
    public static String correctFormatCircuit(String code, String cat_id)
    {
        String correctCode = "";
        if (code.length() == 4)
        {
            correctCode = code;
        } else if (code.length() > 4)
        {
            correctCode = code.substring(code.length() - 4);
        } else {
            // The replace also turns any spaces inside code into '0', not just the padding.
            correctCode = String.format("%4s", code).replace(' ', '0');
        }

        return correctCode = cat_id + correctCode;
    }


    /**
     * Builds i characters drawn uniformly from the 62 letters and digits with java.util.Random. 0
     * gives "", and a negative i makes the StringBuilder constructor throw.
     */
    public static String random(int i)
    {
        Random rand = new Random();
        String possibleCharacters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder(i);
        for (int a = 0; a < i; a++)
        {
            sb.append(possibleCharacters.charAt(rand.nextInt(possibleCharacters.length())));
        }
        return sb.toString();
    }

    /**
     * False when no card is loaded. Otherwise it sums the four credit fields and compares the sum
     * with the order total times 100. For example, "12,50" becomes 12.5 and needs a balance of at
     * least 1250.
     */
    public static boolean verficaDisponibilitaCartaOk()
    {
        boolean response = false;
        if (Costanti.card != null)
        {

            double fullBalance = Costanti.card.getCreditT() + Costanti.card.getCreditC() + Costanti.card.getCreditS()
                    + Costanti.card.getCreditV();

            // The comma is swapped for a dot so parseDouble accepts the Italian decimal form.
            // Costanti.ordineEffettuato must be set whenever a card is present, or this line
            // throws.
            double totalOrder = Double.parseDouble(Costanti.ordineEffettuato.getTotalePagato().replace(",", "."));

            if (fullBalance >= (totalOrder * 100))
            {
                response = true;
            }
        }

        return response;
    }

    /**
     * Exact, case-sensitive match. Only "OK" and "APPROVED" count as success; anything else, "ok"
     * included, gives false.
     */
    public static boolean checkPaymentResult(String changetotalOrderStatus)
    {
        boolean correct = false;
        if(changetotalOrderStatus.equals("OK"))
        {
            correct = true;
        } else if(changetotalOrderStatus.equals("APPROVED"))
        {
            correct = true;
        }
        return correct;
    }

    /**
     * Same exact matching as checkPaymentResult, over the three status codes AUT, MOV and PRE.
     */
    public static boolean checkPaymentStatus(String paymentStatus)
    {
        boolean correct = false;
        if(paymentStatus.equals("AUT"))
        {
            correct = true;
        } else if(paymentStatus.equals("MOV"))
        {
            correct = true;
        } else if(paymentStatus.equals("PRE"))
        {
            correct = true;
        }
        return correct;
    }

    /**
     * Swaps two fixed Italian labels for string resources, but only in the build where
     * MethodsForVersion.isSiaf() is true. Every other label, and every label in other builds, is
     * returned as given.
     */
    public static String translateLabeMenu(String label)
    {
        if(MethodsForVersion.isSiaf())
        {
            if(label.equals("Profilo utente"))
            {
                label = Engine.getContext().getResources().getString(R.string.label_menu_profilo);
            } else if(label.equals("Carta Prepagata"))
            {
                label = Engine.getContext().getResources().getString(R.string.label_menu_carta_ok);
            }
        }

        return label;
    }



    /**
     * Places the fragment in R.id.frameContent and records the change on the back stack, so Back
     * restores the previous fragment. commit runs later, on the main thread's next pass, not
     * immediately.
     */
    public static void startFragment(Camst_Activity_Main activity, Fragment fragment, Bundle bundle)
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Arguments are set before the transaction is committed, so the fragment has them when it
        // is created. A null bundle leaves any existing arguments untouched.
        if(bundle != null) fragment.setArguments(bundle);

        fragmentTransaction.replace(R.id.frameContent, fragment);

        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commit();
    }

    /**
     * Returns the Context stored by StartApplication, or null before that call.
     */
    public static Context getContext()
    {
        return context;
    }

    public static Typeface getFontAllert()
    {
        return FontAllert;
    }



    public static Typeface getFont_RobotoBold()
    {
        return Font_RobotoBold;
    }

    public static Typeface getFont_RobotoMedium()
    {
        return Font_RobotoMedium;
    }

    public static Typeface getFont_RobotoRegular()
    {
        return Font_RobotoRegular;
    }

    public static LayoutInflater getLayoutInflater()
    {
        return layoutInflater;
    }

    public static PreferenceManager getPrefMan()
    {
        return prefMan;
    }

    public static SurveyMonkey getSurveyMonkey()
    {
        return surveyMonkey;
    }
}
