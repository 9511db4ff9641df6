/*
 * Builds the header maps and request bodies used by network calls. Tokens, the project code and
 * the selected store are read from Costanti each time a method is called.
 */
package it.wiz.camst.app.Activity;

import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.MethodManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ParametriInputCall {



    public static Map<String, String> getHeaderToken(){
        Map<String, String>headerParam = new HashMap<String, String>();
        headerParam.put("Token", Costanti.Token);
        return headerParam;
    }

    public static Map<String, String> getHeaderAuthorization(){
        Map<String, String>headerParam = new HashMap<String, String>();
        // Sends the logged-in session token as a Bearer credential. The value is read when the map
        // is built, so a later change to the token needs a new map.
        headerParam.put("Authorization","Bearer " +Costanti.TokenUtenteLoggato);
        return headerParam;
    }


    public static Map<String,String> ParametriForgetPassword(String email){
        Map<String, String>parametri = new HashMap<String, String>();
        parametri.put("email",email);
        parametri.put("project_code", Costanti.ProjectCode);
        return parametri;
    }

    /**
     * Builds the same fields and signature as getMenuLocale in the splash activity: the md5 of
     * Token2, the store code and the day joined together. Costanti.LocaleSelezionato must be set
     * before calling this.
     */
    public static RequestBody ParametriGetMenuLocale(String day) {

        final String code = MethodManager.md5(Costanti.Token2 + Costanti.LocaleSelezionato.getCode() + day);

        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("restaurantCode", Costanti.LocaleSelezionato.getCode())
                .addFormDataPart("date", day)
                .addFormDataPart("code", code)
                .build();

        return  formBody;
    }

}
