/*
 * Collects a fiscal code and PIN, tints the form for the running app variant, and posts the pair
 * as a multipart form to the Birex login endpoint. A reply containing a user with an id replaces
 * the globally shared logged-in user and token in Costanti and persists both to preferences. When
 * that user has a wallet address, the screen moves on to the profile. The main activity's spinner
 * is shown before the request and hidden in every callback path, and each screen change replaces
 * the shared content frame and goes onto the back stack.
 */
package it.wiz.camst.app.Fragment.Birex;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Beans.Utente;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Camst_Fragment_Birex_Login extends Fragment {


    /**
     * Views are bound once in onCreateView and then read by the click listeners; edtPin holds the
     * PIN whose masking showHideBtn toggles.
     */
    EditText edtCodiceFiscale,edtPin;
    TextView btAccedi,btScopri,txtTitolo;
    ImageView imageView48,showHideBtn;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = Engine.getLayoutInflater().inflate(R.layout.birex_login, null);

        ((Camst_Activity_Main) getActivity()).SetTextTitle("");
        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("", "Birex login");
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());

        edtCodiceFiscale = view.findViewById(R.id.edt_username2);
        edtPin = view.findViewById(R.id.edt_password_login2);
        btAccedi = view.findViewById(R.id.bt_Login);
        txtTitolo = view.findViewById(R.id.textView103);
        btScopri = view.findViewById(R.id.textView106);
        imageView48 = view.findViewById(R.id.imageView48);
        showHideBtn = view.findViewById(R.id.imageView47);


        // The two variant blocks are independent ifs, so if both checks held, the dark-orange
        // block, applied later, would win; with neither true the layout's own colours stay.
        if(MethodsForVersion.isCanteenBox() ||  MethodsForVersion.isTestCamst()) {
            btAccedi.setBackgroundColor(Engine.getContext().getResources().getColor(R.color.clr_arancio));
            imageView48.setImageTintList(MethodsForVersion.getArancio());
            showHideBtn.setImageTintList(MethodsForVersion.getArancio());
            edtCodiceFiscale.setTextColor(MethodsForVersion.getArancio());
            txtTitolo.setTextColor(MethodsForVersion.getArancio());
            edtPin.setTextColor(MethodsForVersion.getArancio());
        }

        if(MethodsForVersion.isTavolamica()) {
            btAccedi.setBackgroundColor(Engine.getContext().getResources().getColor(R.color.cl_arancio_scuro));
            imageView48.setImageTintList(MethodsForVersion.getArancioScuro());
            showHideBtn.setImageTintList(MethodsForVersion.getArancioScuro());
            txtTitolo.setTextColor(MethodsForVersion.getArancioScuro());
            edtCodiceFiscale.setTextColor(MethodsForVersion.getArancioScuro());
            edtPin.setTextColor(MethodsForVersion.getArancioScuro());
        }




        btAccedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both fields must be non-empty, but the text is not trimmed, so a field holding
                // only spaces passes this check and is sent as is.
                if(!edtCodiceFiscale.getText().toString().isEmpty() && !edtPin.getText().toString().isEmpty())
                    doLoginBirex(edtCodiceFiscale.getText().toString(), edtPin.getText().toString());
                else
                    Alert.AlertComunicazione(getActivity(), "Dati non corretti", "Inserire i campi Codice Fiscale e Pin");
            }
        });

        showHideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is an identity check against the shared PasswordTransformationMethod
                // instance. A masked PIN is shown in clear, and any other state, including no
                // transformation at all, is switched to masked, so the first tap on an unmasked
                // field hides it.
                if(edtPin.getTransformationMethod() == PasswordTransformationMethod.getInstance())
                    edtPin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else
                    edtPin.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        // Opens the Birex detail screen directly, with no request made.
        btScopri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment frag;
                frag = new Camst_Fragment_Birex_Dettaglio();

                FragmentTransaction ft;
                ft = getFragmentManager().beginTransaction();

                ft.replace(R.id.frameContent, frag);
                ft.addToBackStack(null);
                ft.commit();

            }
        });

        return view;
    }


    /**
     * The fragment must be attached to Camst_Activity_Main, because the spinner calls and both
     * callbacks cast getActivity() to it. The method returns at once, and the outcome is handled
     * only in the callbacks.
     */
    public void doLoginBirex(String cf, String pin){

        ((Camst_Activity_Main) getActivity()).showSpinner();

        // The credentials travel as form fields named cf and pin in a multipart/form-data body.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("cf", cf)
                .addFormDataPart("pin", pin)
                .build();


        CallManager.postLoginBirex(getActivity(),  new BaseActivity.VolleyCallback(){
                    @Override
                    public void onSuccess(String result){
                        ((Camst_Activity_Main) getActivity()).hideSpinner();
                        try {
                            // optJSONObject returns null when "user" is missing or is not an
                            // object. That case, and a user whose id is absent or JSON null, both
                            // fall to the error alert below rather than throwing.
                            JSONObject userJson = new JSONObject(result).optJSONObject("user");
                            if(userJson != null && !userJson.isNull("id")){
                                Costanti.UtenteLoggato = new Utente(userJson);
                                Costanti.TokenUtenteLoggato = userJson.optString("token");

                                // Any password saved in preferences is copied onto the new user
                                // object before that object is serialized below.
                                String pass = Engine.getPrefMan().getString(Costanti.Pref_PASS, null);
                                if(pass!=null)
                                    Costanti.UtenteLoggato.setPassword(pass);


                                // User and token are written to preferences after the in-memory
                                // globals are set, so both copies describe the same login.
                                Engine.getPrefMan().saveString(Costanti.Pref_UTENTE, Costanti.UtenteLoggato.getJSON());
                                Engine.getPrefMan().saveString(Costanti.Pref_TOKEN_UTENTE, Costanti.TokenUtenteLoggato);


                                // Navigation depends on a non-empty wallet address, which the
                                // profile encodes as its QR code. Without one, the spinner is
                                // already hidden and the user stays on this form with no message.
                                if(Costanti.UtenteLoggato.getSia_wallet_address()!=null && !Costanti.UtenteLoggato.getSia_wallet_address().isEmpty()) {

                                    Fragment frag;
                                    frag = new Camst_Fragment_Birex_Profilo();

                                    FragmentTransaction ft;
                                    ft = getFragmentManager().beginTransaction();

                                    ft.replace(R.id.frameContent, frag);
                                    ft.addToBackStack(null);
                                    ft.commit();
                                }

                            } else {
                                Alert.AlertComunicazione(getActivity(), "", "Dati non corretti");
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is logged and shown as a login error. The spinner was
                            // already hidden above.
                            e.printStackTrace();
                            Alert.AlertComunicazione(getActivity(), "Dati non corretti", "Errore in fase di login");
                        }
                    }

                    @Override
                    public void onError(String error){
                        // Transport or server errors show a generic login failure, and the spinner
                        // is hidden after the alert is raised.
                        Alert.AlertComunicazione(getActivity(), "Dati non corretti", "Errore in fase di login");
                        ((Camst_Activity_Main) getActivity()).hideSpinner();
                    }

                }, Engine.getContext(), requestBody,  Engine.API_BirexLogin

        );

    }



}
