/*
 * Lets a logged-in user choose a new password, type it twice and send it to the profile update
 * endpoint. Theming is set up in onCreate, and two eye icons toggle masking on the two fields. The
 * save button checks the input, then AggiornaDatiProfilo shows a spinner and sends the user's
 * current profile with the new password. When the server answers with an id, PasswordTemporanea
 * shows a dialog. Its OK button stores the user, password and token in preferences, then either
 * opens the next screen or goes back, as chosen by the launching intent.
 */
package it.wiz.camst.app.Activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import it.wiz.camst.R;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is kept in fields shared between onCreate, its listeners and the network and dialog
 * callbacks.
 */
public class Camst_Activity_ModificaPassword extends AppCompatActivity {

    ImageView showPass, showConfirmPass, close;
    EditText edtPassword, edtConfirmPassword;
    TextView btSalva;

    /**
     * When true, success leads to a post-login or main screen. When false, it returns to the
     * previous screen.
     */
    boolean backToLogin = false;
    /**
     * Each flag records what its toggle last applied. Both start false, so the first tap on an eye
     * icon shows the plain text.
     */
    boolean Password_Visibile = false, ConfPassword_Visibile = false;

    RelativeLayout Spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_pass);
        showPass = findViewById(R.id.imageView42);
        showConfirmPass = findViewById(R.id.imageView43);
        edtPassword = findViewById(R.id.edt_pass);
        edtConfirmPassword = findViewById(R.id.edt_conf_pass);

        btSalva = findViewById(R.id.textView87);
        Spinner = findViewById(R.id.Rl_Spinner);
        close = findViewById(R.id.imageView44);

        // A missing "toLogin" extra defaults to true, so a launch without it goes forward to the
        // next screen after success rather than back.
        backToLogin = getIntent().getBooleanExtra("toLogin", true);

        // The three variant checks are independent. If more than one were true, the later block's
        // colours would override the earlier ones.
        if (MethodsForVersion.isTavolamica()) {
            edtPassword.setTextColor(getResources().getColor(R.color.cl_arancio_scuro));
            edtConfirmPassword.setTextColor(getResources().getColor(R.color.cl_arancio_scuro));

            close.setImageTintList(MethodsForVersion.getArancioScuro());
            showPass.setImageTintList(MethodsForVersion.getArancioScuro());
            showConfirmPass.setImageTintList(MethodsForVersion.getArancioScuro());
            btSalva.setBackgroundTintList(MethodsForVersion.getArancioScuro());
        }

        if (MethodsForVersion.isGustavo()) {
            edtPassword.setTextColor(getResources().getColor(R.color.clr_verde));
            edtConfirmPassword.setTextColor(getResources().getColor(R.color.clr_verde));

            close.setImageTintList(MethodsForVersion.getVerdeScuro());
            showPass.setImageTintList(MethodsForVersion.getVerdeScuro());
            showConfirmPass.setImageTintList(MethodsForVersion.getVerdeScuro());
            btSalva.setBackgroundTintList(MethodsForVersion.getVerdeScuro());
        }

        if (MethodsForVersion.isCartaOk()) {
            edtPassword.setTextColor(getResources().getColor(R.color.cartaok_rosso));
            edtConfirmPassword.setTextColor(getResources().getColor(R.color.cartaok_rosso));

            close.setImageTintList(MethodsForVersion.getRossoCartaok());
            showPass.setImageTintList(MethodsForVersion.getRossoCartaok());
            showConfirmPass.setImageTintList(MethodsForVersion.getRossoCartaok());
            btSalva.setBackgroundTintList(MethodsForVersion.getRossoCartaok());
        }


        showPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // HideReturnsTransformationMethod shows the text unmasked.
                // PasswordTransformationMethod masks it again, so each tap flips between the two
                // states.
                if (!Password_Visibile) {
                    edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    Password_Visibile = true;
                } else {
                    Password_Visibile = false;
                    edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            }
        });

        showConfirmPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!ConfPassword_Visibile) {
                    edtConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ConfPassword_Visibile = true;
                } else {
                    ConfPassword_Visibile = false;
                    edtConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            }
        });

        btSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only emptiness is rejected, so a password of a single space passes this check.
                if (edtPassword.getText().toString().isEmpty()) {
                    Alert.AlertAggiornamentoDati(Camst_Activity_ModificaPassword.this, "Inserire una password valida");
                } else {
                    // The comparison is exact and case-sensitive. For example, "abc" against "abc
                    // " is a mismatch and shows the error dialog, and no request is sent.
                    if (edtPassword.getText().toString().equals(edtConfirmPassword.getText().toString())) {
                        AggiornaDatiProfilo();
                    } else {
                        Alert.AlertAggiornamentoDati(Camst_Activity_ModificaPassword.this, "Le password non coincidono");
                    }
                }

            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing is routed through back navigation, so it behaves the same as the system
                // back button.
                onBackPressed();
            }
        });

    }

    /**
     * Sends the profile update. It needs Costanti.UtenteLoggato to be set, because its getters are
     * called without a check.
     */
    public void AggiornaDatiProfilo() {
        // The spinner is shown before the request, and both callbacks hide it again, so it stays
        // up only while the call is pending.
        Spinner.setVisibility(View.VISIBLE);

        Map<String, String> headers = new HashMap<>();
        Map<String, Object> params = new HashMap<>();

        // Name, surname, email and shop id are copied from the in-memory user, so the request
        // resends the current profile and only the password changes.
        params.put("project_code", Costanti.ProjectCode);
        params.put("name", Costanti.UtenteLoggato.getName());
        params.put("surname", Costanti.UtenteLoggato.getSurname());
        params.put("email", Costanti.UtenteLoggato.getEmail());
        params.put("password", edtPassword.getText().toString());
        params.put("shop_id", Costanti.UtenteLoggato.getShop_id());

        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer " + Costanti.TokenUtenteLoggato);

        CallManager.oldRegistrazione(Camst_Activity_ModificaPassword.this, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                Spinner.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(result);

                    // Only a response carrying a non-null "id" counts as success. Any other body,
                    // or one that fails to parse, leaves the screen as it is with the spinner
                    // already hidden.
                    if(!obj.isNull("id")){

                        PasswordTemporanea(getResources().getString(R.string.aggiornamento_ok));

                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void onError(String result) {
                Spinner.setVisibility(View.GONE);
                // The error text from the call is shown as it was received.
                Alert.PopUP_Errore(result);
            }
        }, Engine.getContext(), params, headers, Engine.API_UPDATE);


    }

    /**
     * Shows the given message with a single OK button. All saving and navigation happen only when
     * that button is pressed.
     */
    public void PasswordTemporanea(String message) {

        new MaterialDialog.Builder(Camst_Activity_ModificaPassword.this)
                .content(message)
                .contentColor(getResources().getColor(R.color.clr_black))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();

                        // The user JSON, the password and the token are written to preferences
                        // here, after the server accepted the change.
                        Engine.getPrefMan().saveString(Costanti.Pref_UTENTE, Costanti.UtenteLoggato.getJSON());
                        Costanti.UtenteLoggato.setPassword(edtPassword.getText().toString());
                        // The password is read again from the field at the moment OK is pressed,
                        // so it must still hold the value that was sent.
                        Engine.getPrefMan().saveString(Costanti.Pref_PASS, edtPassword.getText().toString());
                        Engine.getPrefMan().saveString(Costanti.Pref_TOKEN_UTENTE, Costanti.TokenUtenteLoggato);

                        if (backToLogin) {
                            // An empty shop id sends the user to the post-login screen. Any other
                            // value opens the main screen directly.
                            if (Costanti.UtenteLoggato.getShop_id().equals(""))
                                Alert.StartActivity(Camst_Activity_ModificaPassword.this, Camst_Activity_PostLogin.class);
                            else
                                Alert.StartActivity(Camst_Activity_ModificaPassword.this, Camst_Activity_Main.class);
                        } else {
                            onBackPressed();
                        }

                    }
                })
                .positiveText(getResources().getString(R.string.ok))
                .show();
    }
}
