/*
 * Runs the sign-up form. onCreate binds the views, styles them per brand through initLayout and
 * wires the listeners; the submit button then validates the fields and posts them, with the four
 * consent flags, to the registration endpoint through CallManager. The four Privacy_chk flags are
 * state shared by the single consent image and the privacy details dialog, and both submit paths
 * read them when they build the request body. When the server replies with a specific no-client
 * message, a popup offers a QR scan, and the scanned code reaches doRegistrazione, which resends
 * the form with that client code. An orientation listener, active only between onResume and
 * onPause, locks the screen to portrait or reverse portrait as the device turns.
 */
package it.wiz.camst.app.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import it.wiz.camst.R;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import java.util.HashMap;
import java.util.Map;

public class Camst_Activity_Registrazione extends AppCompatActivity
{
    TextView Bt_Registrazione;
    TextView Titolo;
    TextView Privacy;
    EditText edt_Password;
    EditText edt_Email;
    EditText edt_ConfPass;
    EditText edt_nome;
    EditText edt_Cognome;
    EditText edt_Telefono;
    CheckBox ch_acconsento_attivazioneFidelity;
    ImageView ch_acconsento;
    TextView ScopridiPiu;
    TextView PreAccept;
    /**
     * Loading overlay. Each submit path shows it before the asynchronous call, and both callbacks
     * hide it again.
     */
    RelativeLayout Spinner;
    /**
     * Notified only when the locked orientation actually switches. It is null-checked before every
     * call.
     */
    private OrientationChangeListener mListener;
    private OrientationEventListener mOrientationListener;
    /**
     * Starts as null, so the first reading inside either band always counts as a change and locks
     * the screen.
     */
    private CurrentOrientation mCurrentOrientation;

    private static final int PORTRAIT = 0;
    /**
     * Degree bounds used by orientationChanged. Angles in neither band (46–134 and 226–314) leave
     * the current lock as it is.
     */
    private static final int PORTRAIT_START = 315;
    private static final int PORTRAIT_END = 45;
    private static final int REVERSE_PORTRAIT_START = 135;
    private static final int REVERSE_PORTRAIT_END = 225;
    private static final int REVERSE_PORTRAIT = 180;
    /**
     * Matches the -1 that OrientationEventListener reports when the device lies too flat to give
     * an angle.
     */
    private static final int UNKNOWN = -1;
    private static final int OFFSET = 45;
    /**
     * Exact server error texts in English and Italian. onError compares the whole string with
     * equals, so any change in wording, spacing or case stops the QR popup from opening.
     */
    private String ShowQrCodePopup = "No client found to associate the given email";
    private String ShowQrCodePopupIT ="Nessun cliente può essere associato a questo indirizzo email";
    private boolean isTestQrCode = true;

    /**
     * Privacychk holds the toggle state of the combined consent image. The four Privacy_chk flags
     * are the separate consents sent in the request body.
     */
    boolean Privacychk=false;
    boolean Privacy_chk_1 = false;
    boolean Privacy_chk_2 = false;
    boolean Privacy_chk_3 = false;
    boolean Privacy_chk_4 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_registrazione);
        // Receives device rotation in degrees. It only fires once onResume has enabled it.
        mOrientationListener = new OrientationEventListener(this)
        {
            @Override
            public void onOrientationChanged (int orientation)
            {
                orientationChanged(orientation);
            }
        };

        Bt_Registrazione= findViewById(R.id.bt_registrazione);
        Spinner = findViewById(R.id.Rl_Spinner);
        Titolo=findViewById(R.id.textView2);
        Privacy=findViewById(R.id.textView5);
        edt_nome= findViewById(R.id.edt_nome);
        edt_Cognome= findViewById(R.id.edt_cognome);
        edt_Email= findViewById(R.id.edt_email);
        edt_Password= findViewById(R.id.edt_password);
        edt_ConfPass= findViewById(R.id.edt_confpass);
        edt_Telefono= findViewById(R.id.edt_telefono);
        ScopridiPiu=findViewById(R.id.textView70);
        PreAccept=findViewById(R.id.textView69);
        ch_acconsento=findViewById(R.id.imageView40);
        ch_acconsento_attivazioneFidelity= findViewById(R.id.checkBox);

        initLayout();
        // The image starts unchecked to match the four flags, which are all false here.
        ch_acconsento.setImageDrawable(getResources().getDrawable(R.mipmap.checkbox));
        Privacy_chk_1 = false;
        Privacy_chk_2 = false;
        Privacy_chk_3 = false;
        Privacy_chk_4 = false;

        // One tap copies the same value into all four flags. For example, with Privacychk false, a
        // tap shows the selected image and sets every consent to true.
        ch_acconsento.setOnClickListener(view ->{
            if(Privacychk==true)
            {
                ch_acconsento.setImageDrawable(getResources().getDrawable(R.mipmap.checkbox));
                Privacychk =false;
            }
            else
            {
                ch_acconsento.setImageDrawable(getResources().getDrawable(R.mipmap.checkbox_selected));
                Privacychk =true;
            }
            Privacy_chk_1 = Privacychk;
            Privacy_chk_2 = Privacychk;
            Privacy_chk_3 = Privacychk;
            Privacy_chk_4 = Privacychk;

        });

        Bt_Registrazione.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Consent to the privacy policy is checked before any field, so an incomplete form
                // still gets the privacy alert first. Privacy_chk_4 becomes true only through the
                // combined toggle or the details dialog, which FoodTalent does not show.
                if(Privacy_chk_4 != true && !MethodsForVersion.isFoodTalent())
                {
                    Alert.AlertComunicazione(Camst_Activity_Registrazione.this,getString(R.string.privacy_obbligatoria),getString(R.string.accettazione_privacy));
                    return;
                }
                // The mismatch check runs before the empty checks. A mismatched pair is reported
                // even when the name is missing, and two empty passwords pass it and are caught
                // further down.
                if( !edt_Password.getText().toString().equals( edt_ConfPass.getText().toString() ) )
                {
                    Alert.PopUP_Errore( getString( R.string.coincidono ).toLowerCase());
                    return;
                }
                if( edt_nome.getText().toString().isEmpty())
                {
                    Alert.PopUP_Errore( getString( R.string.nome ).toLowerCase()+" "+getResources().getString(R.string.missing));
                    return;
                }
                if( edt_Cognome.getText().toString().isEmpty())
                {
                    Alert.PopUP_Errore( getString( R.string.cognome ).toLowerCase()+" "+getResources().getString(R.string.missing));
                    return;
                }
                if( edt_Email.getText().toString().isEmpty())
                {
                    Alert.PopUP_Errore( getString( R.string.e_mail ).toLowerCase()+" "+getResources().getString(R.string.missing));
                    return;
                }
                if( edt_Password.getText().toString().isEmpty())
                {
                    Alert.PopUP_Errore( getString( R.string.password )+" "+getResources().getString(R.string.missing));
                    return;
                }
                if( edt_ConfPass.getText().toString().isEmpty())
                {
                    // Only this branch hides the overlay before the alert. The validation paths
                    // above never show it in the first place.
                    Spinner.setVisibility(View.GONE);
                    Alert.PopUP_Errore( getString( R.string.password )+" "+getResources().getString(R.string.missing));
                    return;
                }

                // From here the request is in flight. The overlay stays visible until onSuccess or
                // onError hides it.
                Spinner.setVisibility(View.VISIBLE);
                Map<String,String> headers = new HashMap<String,String>();
                Map<String,Object> body = new HashMap<String, Object>();
                body.put("name",edt_nome.getText().toString());
                body.put("surname",edt_Cognome.getText().toString());
                body.put("telephone",edt_Telefono.getText().toString());

                body.put("email",edt_Email.getText().toString().replace( " ","" ));
                body.put("password",edt_Password.getText().toString());
                body.put("password_confirm",edt_ConfPass.getText().toString());
                body.put("project_code", Costanti.ProjectCode);
                body.put("company_code","");
                // initLayout hides this checkbox, so the user cannot change it here and its value
                // is whatever state the layout gives it.
                body.put("fidelity_agreement",ch_acconsento_attivazioneFidelity.isChecked());
                body.put("data_use_auth_for_marketing",Privacy_chk_1);
                body.put("data_use_auth_for_profilation",Privacy_chk_2);
                body.put("data_use_auth_for_market_research",Privacy_chk_3);
                body.put("privacy_policy_agreement",Privacy_chk_4);


                // Declares a JSON request and a JSON response for the body map built above.
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                CallManager.Registrazione(Camst_Activity_Registrazione.this, new BaseActivity.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Spinner.setVisibility(View.GONE);
                        // Successful registration moves on to the post-registration screen.
                        Alert.StartActivity(Camst_Activity_Registrazione.this,Camst_Activity_PostRegistrazione.class);
                    }
                    @Override
                    public void onError(String error) {
                        Spinner.setVisibility(View.GONE);
                        // Either language version of the no-client message turns the failure into
                        // the QR scan offer. Any other error text is shown as it is.
                        if(error.equals(ShowQrCodePopup)){
                            showQrCodePopup(Camst_Activity_Registrazione.this);
                        }
                        else if(error.equals(ShowQrCodePopupIT)){
                            showQrCodePopup(Camst_Activity_Registrazione.this);
                        }
                        else{
                            Alert.PopUP_Errore(error);

                        }
                    }
                },Engine.getContext(),body,headers,Engine.API_REGIST);

            }
        });

        Privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the privacy page at Engine.Privacy in an external viewer through an
                // ACTION_VIEW intent.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Engine.Privacy));
                startActivity(browserIntent);
            }
        });

        ScopridiPiu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is seeded with the current four flags, so it opens showing the
                // consents already given.
                final PrivacyDialogFragment filtriMovimentiDialog = PrivacyDialogFragment.newInstance();

                filtriMovimentiDialog.setPrivacy1(Privacy_chk_1);
                filtriMovimentiDialog.setPrivacy2(Privacy_chk_2);
                filtriMovimentiDialog.setPrivacy3(Privacy_chk_3);
                filtriMovimentiDialog.setPrivacy4(Privacy_chk_4);

                filtriMovimentiDialog.show(getSupportFragmentManager(), "Registrazione");
                filtriMovimentiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // On dismiss the dialog's values replace the flags. Whatever the user left
                        // in the dialog is what the next submit sends.
                        Privacy_chk_1 = filtriMovimentiDialog.privacy1 ;
                        Privacy_chk_2 = filtriMovimentiDialog.privacy2 ;
                        Privacy_chk_3 = filtriMovimentiDialog.privacy3 ;
                        Privacy_chk_4 = filtriMovimentiDialog.privacy4 ;

                        // The image shows three states: all four true gives selected, all false
                        // gives empty, and any mix gives the middle image. Privacychk is not
                        // updated here, so the next tap toggles from its old value. If it was
                        // false, a tap after a mixed dialog result sets all four to true.
                        if(Privacy_chk_1 == true && Privacy_chk_2 == true && Privacy_chk_3 == true && Privacy_chk_4 == true)
                        {
                            ch_acconsento.setImageDrawable(getResources().getDrawable(R.mipmap.checkbox_selected));
                        }
                        else if(Privacy_chk_1 == false && Privacy_chk_2 == false && Privacy_chk_3 == false && Privacy_chk_4 == false)
                        {
                            ch_acconsento.setImageDrawable(getResources().getDrawable(R.mipmap.checkbox));
                        }
                        else
                        {
                            ch_acconsento.setImageDrawable(getResources().getDrawable(R.mipmap.checkbox_middle));
                        }
                    }
                });

            }


        });
        edt_Email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The alert fires each time the field holds exactly one character, on the first
                // keystroke and also when deleting down to one character. The brand name passed
                // into the email_alert format differs per app: Tavolamica passes "CartaOK" and
                // CartaOk passes "Tavolamica".
                if(MethodsForVersion.isTavolamica()){
                    if(edt_Email.getText().toString().length()== 1){
                        Alert.AlertComunicazione(Camst_Activity_Registrazione.this,"",String.format(Engine.getContext().getString(R.string.email_alert),"CartaOK"));
                    }
                }
                else if (MethodsForVersion.isCartaOk()){
                    if(edt_Email.getText().toString().length()== 1){
                        Alert.AlertComunicazione(Camst_Activity_Registrazione.this,"",String.format(Engine.getContext().getString(R.string.email_alert),"Tavolamica"));
                    }
                }
            }
        });



    }
    @Override
    protected void onResume() {
        super.onResume();
        // The sensor listener runs only while the screen is in the foreground, and onPause stops
        // it.
        mOrientationListener.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOrientationListener.disable();
    }

    /**
     * The two locked states orientationChanged switches between. Landscape is never selected.
     */
    enum CurrentOrientation {
        PORTRAIT, REVERSE_PORTRAIT
    }

    /**
     * Callback for code that wants to react when the lock switches. It is reached through
     * mListener.
     */
    interface OrientationChangeListener {
        void onPortrait();

        void onReversePortrait();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Locks the screen by angle band. For example, 30 or 330 gives portrait, 200 gives reverse
     * portrait, and 90 or -1 changes nothing. setRequestedOrientation runs only when the band
     * differs from mCurrentOrientation, so a steady device does not re-request the same lock on
     * every sensor event.
     */
    private void orientationChanged(int orientation) {
        if (orientation == UNKNOWN)
        {
            return;
        }

        // Portrait range: 315 - 359, 0 - 45
        if (orientation >= PORTRAIT_START || orientation <= PORTRAIT_END)
        {
            if (mCurrentOrientation != CurrentOrientation.PORTRAIT)
            {
                mCurrentOrientation = CurrentOrientation.PORTRAIT;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (mListener != null)
                {
                    mListener.onPortrait();
                }
            }
        }
        // Reverse portrait range: 135 - 225
        else
            if (orientation >= REVERSE_PORTRAIT_START && orientation <= REVERSE_PORTRAIT_END)
            {
            if (mCurrentOrientation != CurrentOrientation.REVERSE_PORTRAIT)
            {
                mCurrentOrientation = CurrentOrientation.REVERSE_PORTRAIT;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                if (mListener != null)
                {
                    mListener.onReversePortrait();
                }
            }
        }
    }

    /**
     * Builds the scan-offer dialog on the given activity. The positive button leads either
     * straight to the scanner or first to the camera permission request.
     */
    public void showQrCodePopup(Activity activity){
        new MaterialDialog.Builder(activity)
                .content(activity.getResources().getString(R.string.scansione_Qrcode))
                .positiveColor(MethodsForVersion.getColorForPositiveButton(this))
                .positiveText("Scan QRCode")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The ZXing scan starts right away only if the camera is already granted.
                        // Its result comes back through onActivityResult.
                        if (ContextCompat.checkSelfPermission(Camst_Activity_Registrazione.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            new IntentIntegrator(Camst_Activity_Registrazione.this)
                                    .setCaptureActivity(ScanQrCode.class)
                                    .initiateScan();
                        } else {
                            // Request code 2 ties this request to the check in
                            // onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(Camst_Activity_Registrazione.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        }
                    }
                })
                .negativeColor(Engine.getContext().getResources().getColor(R.color.clr_arancio))
                .negativeText(getResources().getString(R.string.bt_annulla))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })

                .show();

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 2) {
            // Checks the current permission state instead of grantResults. If the user denied,
            // nothing happens and the dialog is already gone.
            if (ContextCompat.checkSelfPermission(Engine.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                new IntentIntegrator(Camst_Activity_Registrazione.this)
                        .setCaptureActivity(ScanQrCode.class)
                        .initiateScan();
            }
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that did not come from IntentIntegrator, so
        // other activity results are ignored here.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (result != null) {
            // Contents are null when the scan is cancelled, and registration is only retried with
            // an actual scanned value.
            if (result.getContents() != null){
                String risultato= result.getContents();
                doRegistrazione(risultato);

            }
        }
    }

    /**
     * Resends the form as it currently stands, with the scanned code as client_code. The
     * submit-button checks are not run again, so any edits made since the first attempt are sent
     * unchecked.
     */
    public void doRegistrazione(String ClientCode){
        Spinner.setVisibility(View.VISIBLE);
        Map<String,String> headers = new HashMap<String,String>();
        Map<String,Object> body = new HashMap<String, Object>();
        body.put("name",edt_nome.getText().toString());
        body.put("surname",edt_Cognome.getText().toString());
        body.put("telephone",edt_Telefono.getText().toString());
        body.put("email",edt_Email.getText().toString().replace( " ","" ));
        body.put("password",edt_Password.getText().toString());
        body.put("password_confirm",edt_ConfPass.getText().toString());
        // Always false on this path, whatever the checkbox state is.
        body.put("fidelity_agreement",false);
        body.put("project_code", Costanti.ProjectCode);
        body.put("client_code",ClientCode);
        body.put("company_code","");
        body.put("data_use_auth_for_marketing",Privacy_chk_1);
        body.put("data_use_auth_for_profilation",Privacy_chk_2);
        body.put("data_use_auth_for_market_research",Privacy_chk_3);
        body.put("privacy_policy_agreement",Privacy_chk_4);

        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        CallManager.Registrazione(Camst_Activity_Registrazione.this, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                Spinner.setVisibility(View.GONE);
                Alert.StartActivity(Camst_Activity_Registrazione.this,Camst_Activity_PostRegistrazione.class);
            }
            @Override
            public void onError(String error) {
                Spinner.setVisibility(View.GONE);
                // If the server returns the no-client message again, the scan popup reopens, and
                // the user can keep scanning or cancel.
                if(error.equals(ShowQrCodePopup)){
                    showQrCodePopup(Camst_Activity_Registrazione.this);
                }
                else if(error.equals(ShowQrCodePopupIT)){
                    showQrCodePopup(Camst_Activity_Registrazione.this);
                }
                else{
                    Alert.PopUP_Errore(error);

                }

            }
        },Engine.getContext(),body,headers,Engine.API_REGIST);
    }

    public void initLayout(){
        // Hidden for every brand, so the user never sees the fidelity choice on this screen.
        ch_acconsento_attivazioneFidelity.setVisibility(View.GONE);
        // FoodTalent hides all the consent controls. That brand submits without any privacy opt-in
        // on this screen.
        if (MethodsForVersion.isFoodTalent()){
            ScopridiPiu.setVisibility(View.GONE);
            PreAccept.setVisibility(View.GONE);
            ch_acconsento.setVisibility(View.GONE);
        }
        // The brand blocks are separate ifs, so if more than one flag were true, the later block's
        // colours would override the earlier ones.
        if(MethodsForVersion.isTavolamica()){
            Titolo.setBackgroundColor(getResources().getColor(R.color.clr_white));
            Bt_Registrazione.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            Titolo.setTextColor(getResources().getColor(R.color.cl_arancio_scuro));
            edt_nome.setTextColor(getResources().getColor(R.color.cl_arancio_scuro));
            edt_Cognome.setTextColor(getResources().getColor(R.color.cl_arancio_scuro));
            edt_Email.setTextColor(getResources().getColor(R.color.cl_arancio_scuro));
            edt_Password.setTextColor(getResources().getColor(R.color.cl_arancio_scuro));
            edt_ConfPass.setTextColor(getResources().getColor(R.color.cl_arancio_scuro));
            edt_Telefono.setTextColor(getResources().getColor(R.color.cl_arancio_scuro));
            edt_nome.setHintTextColor(getResources().getColor(R.color.cl_arancio_scuro));
            edt_Cognome.setHintTextColor(getResources().getColor(R.color.cl_arancio_scuro));
            edt_Email.setHintTextColor(getResources().getColor(R.color.cl_arancio_scuro));
            edt_Password.setHintTextColor(getResources().getColor(R.color.cl_arancio_scuro));
            edt_Telefono.setHintTextColor(getResources().getColor(R.color.cl_arancio_scuro));
            edt_ConfPass.setHintTextColor(getResources().getColor(R.color.cl_arancio_scuro));
            ch_acconsento.setImageTintList(MethodsForVersion.getArancioScuro());

        }
        if (MethodsForVersion.isSiaf()){
            Titolo.setBackgroundColor(getResources().getColor(R.color.clr_white));
            Bt_Registrazione.setBackgroundTintList(MethodsForVersion.getSiafColore1());
            Titolo.setTextColor(getResources().getColor(R.color.siaf_color_1));
            edt_nome.setTextColor(getResources().getColor(R.color.siaf_color_1));
            edt_Cognome.setTextColor(getResources().getColor(R.color.siaf_color_1));
            edt_Email.setTextColor(getResources().getColor(R.color.siaf_color_1));
            edt_Password.setTextColor(getResources().getColor(R.color.siaf_color_1));
            edt_ConfPass.setTextColor(getResources().getColor(R.color.siaf_color_1));
            edt_Telefono.setTextColor(getResources().getColor(R.color.siaf_color_1));
            edt_nome.setHintTextColor(getResources().getColor(R.color.siaf_color_1));
            edt_Cognome.setHintTextColor(getResources().getColor(R.color.siaf_color_1));
            edt_Email.setHintTextColor(getResources().getColor(R.color.siaf_color_1));
            edt_Password.setHintTextColor(getResources().getColor(R.color.siaf_color_1));
            edt_Telefono.setHintTextColor(getResources().getColor(R.color.siaf_color_1));
            edt_ConfPass.setHintTextColor(getResources().getColor(R.color.siaf_color_1));
            ch_acconsento.setImageTintList(MethodsForVersion.getSiafCol1());
        }
        if (MethodsForVersion.isCartaOk()) {
            Titolo.setBackgroundColor(getResources().getColor(R.color.cartaok_rosso));
            Bt_Registrazione.setBackgroundTintList(MethodsForVersion.getRossoCartaok());
            Titolo.setTextColor(getResources().getColor(R.color.clr_white));
            edt_nome.setTextColor(getResources().getColor(R.color.cartaok_rosso));
            edt_Cognome.setTextColor(getResources().getColor(R.color.cartaok_rosso));
            edt_Email.setTextColor(getResources().getColor(R.color.cartaok_rosso));
            edt_Password.setTextColor(getResources().getColor(R.color.cartaok_rosso));
            edt_ConfPass.setTextColor(getResources().getColor(R.color.cartaok_rosso));
            edt_Telefono.setTextColor(getResources().getColor(R.color.cartaok_rosso));
            edt_nome.setHintTextColor(getResources().getColor(R.color.cartaok_rosso));
            edt_Cognome.setHintTextColor(getResources().getColor(R.color.cartaok_rosso));
            edt_Email.setHintTextColor(getResources().getColor(R.color.cartaok_rosso));
            edt_Password.setHintTextColor(getResources().getColor(R.color.cartaok_rosso));
            edt_Telefono.setHintTextColor(getResources().getColor(R.color.cartaok_rosso));
            edt_ConfPass.setHintTextColor(getResources().getColor(R.color.cartaok_rosso));
            ch_acconsento.setImageTintList(MethodsForVersion.getRossoCartaok());
        }
        // Gustavo tints only the button and the consent image. Text and hint colours keep the
        // layout defaults.
        if(MethodsForVersion.isGustavo()){
            Bt_Registrazione.setBackgroundTintList(MethodsForVersion.getVerdeScuro());
            ch_acconsento.setImageTintList(MethodsForVersion.getVerdeScuro());
        }


    }
}
