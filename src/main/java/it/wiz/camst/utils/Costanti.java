/*
 * Keeps every shared value as a public static field, so any class reads or replaces it directly,
 * with no locking and no change notice. The fields fall into per-brand defaults replaced at
 * start-up, fixed identifiers and addresses used to build requests, and session objects that
 * screens fill in as the user moves through the app. Most session fields start as null. Class
 * initialisation already reads Engine's context, so this class must not be touched before Engine
 * has one.
 */
package it.wiz.camst.utils;

import com.quaratra.wifisdk.QuaratraWiFiSDK;

import it.wiz.camst.R;
import it.wiz.camst.app.Beans.Allergeni;
import it.wiz.camst.app.Beans.BoxTakeAway;
import it.wiz.camst.app.Beans.CardRead;
import it.wiz.camst.app.Beans.Coupon;
import it.wiz.camst.app.Beans.ElencoSlotOrari;
import it.wiz.camst.app.Beans.ItemBoxTakeAway;
import it.wiz.camst.app.Beans.ItemPersonalOrders;
import it.wiz.camst.app.Beans.ItemPiattoMenu;
import it.wiz.camst.app.Beans.Locali_Item;
import it.wiz.camst.app.Beans.MenuElement;
import it.wiz.camst.app.Beans.NewsBeans;
import it.wiz.camst.app.Beans.OrariTakeAway;
import it.wiz.camst.app.Beans.OrdineTAKEAWAY;
import it.wiz.camst.app.Beans.Parametrizzazione;
import it.wiz.camst.app.Beans.PromozioniAttive;
import it.wiz.camst.app.Beans.TokenEsterno;
import it.wiz.camst.app.Beans.Utente;
import it.wiz.camst.app.Beans.beginTransactionDay;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Configuration per brand, server addresses, secrets and the session state the screens share.
 * Every field stays writable: Engine.InitConfiguration and the settings JSON overwrite the
 * per-brand values, and the screens replace the session state.
 */
public class Costanti {

    // ---- per brand, overwritten by Engine.InitConfiguration (these are the multibrand values)
    public static String PreferencesManager = "CAMST_PREF_MANAGER";
    /**
     * The key names that follow are replaced together per brand, so values saved under one brand's
     * keys are not found under another's.
     */
    public static String Pref_Token_Push = "TOKEN_PUSH_CAMST";
    public static String Pref_Token = "CAMST_TOKEN_PREF_MANAGER";
    public static String Pref_UTENTE = "CAMST_UTENTE_PREF_MANAGER";
    public static String Pref_PASS = "CAMST_PASS_PREF_MANAGER";
    public static String Pref_TOKEN_UTENTE = "CAMST_TOKEN_UTENTE_PREF_MANAGER";
    /**
     * Formatted into UrlDatiApp below, so changing it changes which project's data is downloaded.
     */
    public static String ProjectCode = "0007";
    public static String SURVEY_HASH_PARAMETER = "9ZLFX58";
    public static String ColoreTakeAway = "#A0C30D";
    /**
     * Has no initial value, so it stays null until something assigns it.
     */
    public static String passwordcartaOk;

    /** Preference key of the tablet-mode flag, the same for every brand. */
    public static String PrefTablet = "TABLET_VERSION_PREF";

    // ---- switches from the settings JSON; these values apply when it cannot be read
    public static boolean PagamentoAxerveProduction = true;
    public static boolean ForceBetaEndpoint = false;
    public static boolean CartaOkProduction = true;

    // ---- secrets the servers check
    /** Value of the "Token" header on the menu server's calls. */
    public static String Token = "mmta-app-token";
    /** Shared secret: each "code" parameter is md5(Token2 + ...). */
    public static String Token2 = "mmta-code-secret";
    /**
     * Like the other secrets, it is a plain mutable field.
     */
    public static String usernamecartaOk = "cartaok-app";
    public static String passwordCartaOkProduction = "cartaok-production-secret";
    public static String passwordCartaOkTest = "cartaok-test-secret";
    /** Ticket Day gateway user and password, sent as DayAuthorization: Basic. */
    public static String base64_1 = "ticketday-app";
    /**
     * Paired with base64_1 as user and password.
     */
    public static String base64_2 = "ticketday-secret";
    /** Sent as "Basic " + this value: the Base64 of "receipts-app:receipts-secret". */
    public static String mercurio_Authorization = "cmVjZWlwdHMtYXBwOnJlY2VpcHRzLXNlY3JldA==";
    /** Sandbox payment gateway key and shop (production ones come from MethodManager). */
    public static String KeyGestPay = "sandbox-apikey";
    public static String ShopLoginGestPay = "SANDBOX_SHOP_LOGIN";
    public static String Credential_WIFI_Calligoo_CAMST_Username = "wifi-app";
    public static String Credential_WIFI_Calligoo_CAMST_Password = "wifi-secret";
    public static String PasswordTablet = "tablet-2468";

    // ---- card system ids
    public static String cCompany = "01";
    public static String cOutlet = "001";
    public static String cCash = "01";
    /** Restaurant code booked on card recharges. */
    public static String codiceLocaleRicarica = "RICARICA";

    // ---- addresses
    /** Path under Engine.BaseUrlMMTA, formatted with md5(Token2) and ProjectCode. */
    public static String UrlDatiApp = "downloadAppVersion?code=%s&projectCode=%s";
    /**
     * Each brand has its own settings file and promotions file; the brand names in these field
     * names match across the two lists.
     */
    public static String UrlImpostazioni_gustavo = "https://settings.brand.example/impostazioni_gustavo.json";
    public static String UrlImpostazioni_food = "https://settings.brand.example/impostazioni_food.json";
    public static String UrlImpostazioni_canteenbox = "https://settings.brand.example/impostazioni_canteenbox.json";
    public static String UrlImpostazioni_tavolamica = "https://settings.brand.example/impostazioni_tavolamica.json";
    public static String UrlImpostazioni_gina = "https://settings.brand.example/impostazioni_gina.json";
    public static String UrlImpostazioni_Siaf = "https://settings.brand.example/impostazioni_siaf.json";
    public static String UrlImpostazioni_cartaok = "https://settings.brand.example/impostazioni_cartaok.json";
    public static String UrlPromozioni_gustavo = "https://settings.brand.example/promozioni_gustavo.json";
    public static String UrlPromozioni_food = "https://settings.brand.example/promozioni_food.json";
    public static String UrlPromozioni_canteenbox = "https://settings.brand.example/promozioni_canteenbox.json";
    public static String UrlPromozioni_tavolamica = "https://settings.brand.example/promozioni_tavolamica.json";
    public static String UrlPromozioni_gina = "https://settings.brand.example/promozioni_gina.json";
    public static String UrlPromozioni_Siaf = "https://settings.brand.example/promozioni_siaf.json";
    public static String UrlPromozioni_CartaOk = "https://settings.brand.example/promozioni_cartaok.json";
    /** Payment gateway bases; the first pair ends with "/" because paths are appended. */
    public static String LinkBancaSellaEcommerce = "https://gestpay.example/api/v1/";
    /**
     * The sandbox base ends with "/" like the production one, since paths are appended to both.
     */
    public static String GestPaySandBox = "https://gestpay-sandbox.example/api/v1/";
    public static String LinkGestPay = "https://gestpay.example/";
    public static String gestpay_test = "https://gestpay-sandbox.example/";
    /** The voucher page ends on one of these; the web view compares them exactly. */
    public static String urlTicketDay_Success = "https://ticketday.brand.example/ricarica/success";
    /**
     * Since the match is exact, any added query or trailing slash will not match.
     */
    public static String urlTicketDay_Cancel = "https://ticketday.brand.example/ricarica/cancel";
    public static String urlRegolamentoFidelity = "https://docs.brand.example/regolamento_fidelity.pdf";
    public static String urlRegolamentoFidelityAllegatoA = "https://docs.brand.example/regolamento_fidelity_allegato_a.pdf";
    public static String urlRegolamentoFidelityAllegatoB = "https://docs.brand.example/regolamento_fidelity_allegato_b.pdf";
    public static String urlRegolamentoFidelityAllegatoC = "https://docs.brand.example/regolamento_fidelity_allegato_c.pdf";
    public static String link_accettazione = "https://docs.brand.example/contratto_cartaok.pdf";

    // ---- ids of the appMenu entries sent by downloadAppData
    public static String Lateral_Menu_SpecialMenu = "specialMenu";
    public static String Lateral_Menu_Menu_Allergeni = "menu";
    public static String Lateral_Menu_NOVITA = "news";
    public static String Lateral_Menu_MAPPA = "map";
    public static String Lateral_Menu_PROMO = "promo";
    public static String Lateral_Menu_PAGINA_ISTITUZIONALE = "company";
    public static String Lateral_Menu_WIFI = "wifi";
    public static String Lateral_Menu_OPINIONE = "opinion";
    public static String Lateral_Menu_CARTAOK = "okCard";
    public static String Lateral_Menu_PROFILO = "profile";
    public static String Lateral_Menu_COUPON = "coupon";
    public static String Lateral_Menu_Menu_TAKEAWAY = "takeAway";
    public static String Lateral_Menu_TRAFFIC = "traffic";
    public static String Lateral_Menu_BIREX = "birex";

    /** Suffixes of a plate's allergen "atnam": a contained allergen, or possible traces. */
    public static String Tag_Allergeni = "_ALLERGENE";
    /**
     * For example, an atnam ending in _TRACCE marks possible traces, and one ending in _ALLERGENE
     * marks an allergen the plate contains.
     */
    public static String Tag_Tracce = "_TRACCE";

    /** Gender labels: 0 no answer, 1 male, 2 female. */
    public static ArrayList<String> SceltaSesso = new ArrayList<>(Arrays.asList(
            Engine.getContext().getString(R.string.no_sexo),
            Engine.getContext().getString(R.string.maschio),
            Engine.getContext().getString(R.string.femmina)));

    /**
     * INSTANCE is the Kotlin object's single instance; Java calls the SDK through it, sharing its
     * state app-wide.
     */
    public static QuaratraWiFiSDK CalligooSdk = QuaratraWiFiSDK.INSTANCE;

    // ---- session state
    public static Utente UtenteLoggato;
    public static String TokenUtenteLoggato;
    public static String TokenPushNotification;
    public static String DeviceId;
    public static String OpenPush;
    /** Id of one recharge session for the server log; "" until a recharge starts. */
    public static String SessionID = "";
    public static boolean TabletVersionAttivata;
    public static Parametrizzazione DatiParametrici;
    public static ArrayList<Allergeni> DatiAllergeni;
    public static ArrayList<Locali_Item> structLustStores;
    public static Locali_Item LocaleSelezionato;
    public static Locali_Item LocaleTakeAway;
    public static ArrayList<ItemPiattoMenu> structListPlates;
    public static MenuElement ElementMenu;
    public static ArrayList<NewsBeans> ElencoNews;
    public static ArrayList<Coupon> structListCoupon;
    /**
     * Alert.AlertImportoInsufficiente offers the top-up screen only while this is non-null.
     */
    public static CardRead card;
    public static PromozioniAttive promozioniAttive;
    public static beginTransactionDay RicaricaDay;
    /**
     * The field has the same name as its type; inside Costanti a bare BoxTakeAway therefore means
     * the field, and the type needs its full package name.
     */
    public static BoxTakeAway BoxTakeAway;
    /**
     * Starts empty rather than null, so items can be added without a null check.
     */
    public static ArrayList<ItemBoxTakeAway> CartLunchBox = new ArrayList<>();
    public static OrdineTAKEAWAY ordineEffettuato;
    /**
     * Each entry holds the slots of one day.
     */
    public static ArrayList<ElencoSlotOrari> structListHours = new ArrayList<>();
    public static ArrayList<OrariTakeAway> structListHoursTakeAway = new ArrayList<>();
    public static ArrayList<ItemPersonalOrders> structListOrders;
    /**
     * Same name as its type, so inside Costanti the name refers to the field. The object keeps
     * none of the reply's values.
     */
    public static TokenEsterno TokenEsterno;
}
