/*
 * Routes the app's HTTP calls through two paths. The first is Volley requests, built by the
 * MethodPOST_BODYJSON, MethodPOST_BODYJSONCustom, MethodPOST_BODYJSON_responce,
 * MethodPOST_BODYFORM and MethodGET factories and queued through Singleton.getInstance(context).
 * The second is AsyncTask subclasses that run blocking HTTP calls in doInBackground and report
 * back in onPostExecute. Each public endpoint method picks a factory or task, attaches headers or
 * a token, and answers through a BaseActivity.VolleyCallback: onSuccess gets the raw response
 * text, and onError gets a message taken from the error body, or an empty string when none can be
 * read. Tokens and header maps are read from Costanti and ParametriInputCall at the moment a
 * request or task is created, so they must be set before the call that uses them.
 */
package it.wiz.camst.app.Engine;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;

import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.ParametriInputCall;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.MethodManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and nested task classes with no shared instance state. Calls interact
 * only through the queue returned by Singleton.getInstance and the static values read from
 * Costanti.
 */
public class CallManager {

    //METHOD POST
    public static void CallPostForm(Activity activity,
                                    String url,
                                    final Map<String, String> parametri,
                                    final BaseActivity.Callback callback,
                                    final RelativeLayout Spinner
                                    ) {

        // Sends a form POST without custom headers, using Engine.getContext() for the queue rather
        // than the activity argument. Success only forwards the result string and leaves Spinner
        // untouched. Failure hides Spinner and shows the extracted message, so Spinner must be
        // non-null whenever an error can occur.
        Method_PostForm( activity, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                callback.getResult(result);

            }

            @Override
            public void onError(String err_message) {
                Spinner.setVisibility(View.GONE);
                // When the error body could not be read, the message passed here is the empty
                // string.
                Alert.PopUP_Errore(err_message);
            }

        },
                Engine.getContext(), parametri,url);

    }


    /**
     * Runs an authenticated POST of an okhttp3 body on a background task and folds both outcomes
     * into callback.getResult. Callers therefore receive either the response text or the error
     * text through the same method and must tell them apart by content.
     */
    public static void callAsynckCallBack(Context context,
                                          RequestBody parametri,
                                          String url,
                                          final BaseActivity.Callback callback) {

        callAsynckPost( null, new BaseActivity.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                callback.getResult(result);

            }

            @Override
            public void onError(String err_message) {
                // CallAsynkPostRequest reports every failure as an empty string, so no popup
                // appears for those failures. The empty string still reaches getResult on the next
                // line.
                if (!err_message.isEmpty()) Alert.PopUP_Errore(err_message);
                callback.getResult(err_message);
            }

        },
                context,
                parametri,
                url
        );
    }

    public static void callAsynckPost(Activity activity, final BaseActivity.VolleyCallback callback, Context context, RequestBody parametri, String url) {

        // A new task is built per call because an AsyncTask instance can be executed only once.
        // The header map is taken from ParametriInputCall.getHeaderToken() at this moment, not
        // when the request is actually sent.
        CallAsynkPostRequest callAsynkRequest = new CallAsynkPostRequest(callback, url,parametri, ParametriInputCall.getHeaderToken());
        // execute() must be called from the main thread. The callback then runs later, on that
        // thread, from onPostExecute.
        callAsynkRequest.execute();
    }


    /**
     * MethodPOST_BODYFORM turns parametri into a form-encoded body, and the resulting
     * StringRequest is queued. The callback fires later through Volley's delivery, never before
     * this method returns.
     */
    public static void Method_PostForm(Activity activity,
                                       final BaseActivity.VolleyCallback callback,
                                       Context context, final Map<String, String> parametri,
                                       String url) {

        StringRequest stringRequest = MethodPOST_BODYFORM(activity, url,callback, parametri);
        Singleton.getInstance(context).addToRequestQueue(stringRequest);
    }


    /**
     * Same as the overload above, but also sends header as the request headers through the
     * five-argument MethodPOST_BODYFORM.
     */
    public static void Method_PostForm(Activity activity,
                                       final BaseActivity.VolleyCallback callback,
                                       Context context,
                                       final Map<String, String> parametri,
                                       final Map<String, String> header,
                                       String url) {

        StringRequest stringRequest = MethodPOST_BODYFORM(activity, url,callback, parametri, header);
        Singleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Sends parametri as a JSON object body with the given headers through MethodPOST_BODYJSON. A
     * failure reaches onError as the last quoted string found in the error body, or as an empty
     * string.
     */
    public static void Mercurio_Login(Activity activity,
                                      final BaseActivity.VolleyCallback callback,
                                      Context context,
                                      final Map<String, Object> parametri,
                                      final Map<String, String> header,
                                      String url) {

        JsonObjectRequest jsonObjectRequest = MethodPOST_BODYJSON(activity, url,callback, parametri, header);
        Singleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Same JSON POST path and 20 s timeout as Mercurio_Login; only url and the maps differ.
     */
    public static void oldRegistrazione(Activity activity,
                                    final BaseActivity.VolleyCallback callback,
                                    Context context,
                                    final Map<String, Object> parametri,
                                    final Map<String, String> header,
                                    String url) {

        JsonObjectRequest jsonObjectRequest = MethodPOST_BODYJSON(activity, url,callback, parametri, header);
        Singleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Form-encoded POST with headers. Unlike the JSON methods, every parametri value must already
     * be a String.
     */
    public static void postSlot(Activity activity,
                                final BaseActivity.VolleyCallback callback,
                                Context context, final Map<String, String> parametri,
                                final Map<String, String> header,
                                String url) {

        StringRequest stringRequest = MethodPOST_BODYFORM(activity, url,callback, parametri, header);
        Singleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * JSON body POST through MethodPOST_BODYJSON, with the same error extraction as
     * Mercurio_Login.
     */
    public static void Registrazione(Activity activity,
                                    final BaseActivity.VolleyCallback callback,
                                    Context context,
                                    final Map<String, Object> parametri,
                                    final Map<String, String> header,
                                    String url) {

        JsonObjectRequest jsonObjectRequest = MethodPOST_BODYJSON(activity, url,callback, parametri, header);
        Singleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }



    /**
     * JSON body POST through MethodPOST_BODYJSON. The response object comes back re-serialized as
     * text in onSuccess.
     */
    public static void UserUpdate(Activity activity,
                                    final BaseActivity.VolleyCallback callback,
                                    Context context,
                                    final Map<String, Object> parametri,
                                    final Map<String, String> header,
                                    String url ) {

        JsonObjectRequest jsonObjectRequest = MethodPOST_BODYJSON(activity, url,callback, parametri, header);
        Singleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Another MethodPOST_BODYJSON caller; the request differs from the others only by url, body
     * and headers.
     */
    public static void CancellaUtente(Activity activity,
                                  final BaseActivity.VolleyCallback callback,
                                  Context context,
                                  final Map<String, Object> parametri,
                                  final Map<String, String> header,
                                  String url ) {

        JsonObjectRequest jsonObjectRequest = MethodPOST_BODYJSON(activity, url,callback, parametri, header);
        Singleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * JSON body POST through MethodPOST_BODYJSON with the caller's headers; timeout and retry
     * settings match the other callers of that builder.
     */
    public static void RichiediPremioFidelity(Activity activity,
                                      final BaseActivity.VolleyCallback callback,
                                      Context context,
                                      final Map<String, Object> parametri,
                                      final Map<String, String> header,
                                      String url ) {

        JsonObjectRequest jsonObjectRequest = MethodPOST_BODYJSON(activity, url,callback, parametri, header);
        Singleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Uses MethodPOST_BODYJSONCustom, which allows 50 s per attempt and prefers the
     * error.description field of a failed response.
     */
    public static void sendCarrello(Activity activity,
                                    final BaseActivity.VolleyCallback callback,
                                    Context context,
                                    final Map<String, Object> parametri,
                                    final Map<String, String> header,
                                    String url) {

        JsonObjectRequest jsonObjectRequest = MethodPOST_BODYJSONCustom(activity, url,callback, parametri, header);
        Singleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Same builder as sendCarrello. This is the general-purpose JSON POST with headers and the
     * longer timeout.
     */
    public static void methodPostJsonBody(Activity activity, final BaseActivity.VolleyCallback callback,
                                          Context context, final Map<String, Object> parametri,final Map<String, String> header,String url)
    {

        JsonObjectRequest jsonObjectRequest = MethodPOST_BODYJSONCustom(activity, url,callback, parametri, header);
        Singleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

    //METHOD GET
    public static void methodGet(Activity activity,
                                 final BaseActivity.VolleyCallback callback,
                                 Context context, final Map<String, String> parametri,
                                 String url) {
        // In this GET, parametri become request headers, not query parameters, so any query string
        // must already be part of url.
        Request<String> request= MethodGET( activity,url,callback, parametri);
        Singleton.getInstance(context).addToRequestQueue(request);
    }

    public static void paymentTicketDay(Activity activity,
                                    final BaseActivity.VolleyCallback callback,
                                    Context context,
                                    final Map<String, Object> parametri,
                                    final Map<String, String> header,
                                    String url) {
        // MethodPOST_BODYJSON_responce reports a failure as the top-level error_message of the
        // body instead of the last quoted string.
        JsonObjectRequest jsonObjectRequest = MethodPOST_BODYJSON_responce(activity, url, callback, parametri, header);
        Singleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }


    /**
     * JSON POST through MethodPOST_BODYJSON. Success returns the response object as text, and
     * failure follows the quote-splitting rule.
     */
    public static void LogOut(Activity activity,
                           final BaseActivity.VolleyCallback callback,
                           Context context,
                           final Map<String, Object> parametri,
                           final Map<String, String> header,
                           String url ) {

        JsonObjectRequest jsonObjectRequest = MethodPOST_BODYJSON(activity, url,callback, parametri, header);
        Singleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

    public static void getDetailsPayment(Activity activity,
                                         final BaseActivity.VolleyCallback callback,
                                         Context context, final Map<String, String> parametri,
                                         String url) {

        // Same GET path as methodGet: parametri supply the headers and the 80 s timeout applies.
        Request<String> request= MethodGET( activity,url,callback, parametri);
        Singleton.getInstance(context).addToRequestQueue(request);
    }


    public static void checkUpdate(Activity activity,
                                final BaseActivity.VolleyCallback callback,
                                Context context, final Map<String, String> parametri,
                                String url) {
        // GET through MethodGET. A timeout reports the text Timeout Error, and other failures
        // report the description field or an empty string.
        Request<String> request= MethodGET( activity,url,callback, parametri);
        Singleton.getInstance(context).addToRequestQueue(request);
    }


    public static void postLoginBirex(Activity activity,
                                      final BaseActivity.VolleyCallback callback,
                                      Context context,
                                      RequestBody parametri,
                                      String url) {


        // Same background POST as callAsynckPost, but the header map comes from
        // ParametriInputCall.getHeaderAuthorization().
        CallAsynkPostRequest callAsynkRequest=new CallAsynkPostRequest(callback, url, parametri,ParametriInputCall.getHeaderAuthorization());
        callAsynkRequest.execute();

    }

    public static void getDettaglioBirex(Activity activity,
                                         final BaseActivity.VolleyCallback callback,
                                         Context context,
                                         String  parametri,
                                         String url) {

        // The bearer value is built from the logged-in user's Sia access token at call time; for
        // token abc the header is Bearer abc. If Costanti.UtenteLoggato is null, this line throws
        // before any task starts.
        CallAsynkGetNewsRequest callAsynkRequest=new CallAsynkGetNewsRequest(callback, url, parametri, "Bearer "+Costanti.UtenteLoggato.getSia_access_token());
        callAsynkRequest.execute();

    }


    public static void getAllergens(Activity activity,
                              final BaseActivity.VolleyCallback callback,
                              Context context,
                              String parametri,
                              String url) {

        // makeGetManRequest authenticates with a Token header taken from Costanti.Token, not with
        // an Authorization header.
        CallAsynkGetRequest callAsynkRequest=new CallAsynkGetRequest(callback, url, parametri);
        callAsynkRequest.execute();

    }

    public static void getNews(Activity activity,
                                    final BaseActivity.VolleyCallback callback,
                                    Context context,
                                    String  parametri,
                                    String url ) {
        // String concatenation turns a null Costanti.TokenUtenteLoggato into the text Bearer null
        // instead of failing here.
        CallAsynkGetNewsRequest callAsynkRequest = new CallAsynkGetNewsRequest(callback, url, parametri, "Bearer "+Costanti.TokenUtenteLoggato);
        callAsynkRequest.execute();

    }


    public static void updateUser(Activity activity,
                               final BaseActivity.VolleyCallback callback,
                               Context context,
                               String  parametri,
                               String url ) {

        // This issues a GET through CallAsynkGetNewsRequest, with the same bearer header as
        // getNews.
        CallAsynkGetNewsRequest callAsynkRequest=new CallAsynkGetNewsRequest(callback, url, parametri, "Bearer "+Costanti.TokenUtenteLoggato);
        callAsynkRequest.execute();

    }

    public static void getCoupon(Activity activity,
                                  final BaseActivity.VolleyCallback callback,
                                  Context context,
                                  String  parametri,
                                  String url) {

        // Bearer-token GET like getNews; an empty reply or an I/O failure reaches onError("").
        CallAsynkGetNewsRequest callAsynkRequest = new CallAsynkGetNewsRequest(callback, url, parametri, "Bearer "+Costanti.TokenUtenteLoggato);
        callAsynkRequest.execute();

    }

    public static void getInfoCartaOk( final BaseActivity.VolleyCallback callback, String basicAuth, String parametri, String url
                                 ) {

        // CallAsynkGetCamstCartaOk sends a POST with parametri as a JSON body. basicAuth is placed
        // in the Authorization header exactly as given, so any scheme prefix must already be
        // included.
        CallAsynkGetCamstCartaOk callAsynkGetCamstCartaOk = new CallAsynkGetCamstCartaOk(callback, url, parametri, basicAuth);
        callAsynkGetCamstCartaOk.execute();

    }

    public static void getParametri(Activity activity,
                                     final BaseActivity.VolleyCallback callback,
                                     Context context,
                                     String  parametri,
                                     String url) {

        // Token-header GET through makeGetManRequest, handled like getAllergens.
        CallAsynkGetRequest callAsynkRequest = new CallAsynkGetRequest(callback, url, parametri);
        callAsynkRequest.execute();

    }


    //MANAGER RICHIESTE POST

    public static JsonObjectRequest MethodPOST_BODYJSON(Activity activity,
                                                        String url,
                                                        final BaseActivity.VolleyCallback callback,
                                                        final Map<String, Object> parametri,
                                                        final Map<String, String> header) {
        // Success passes the parsed response re-serialized with toString(), so callers get compact
        // JSON text rather than the server's exact bytes.
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(parametri), object -> callback.onSuccess(object.toString()),

                error -> {
                    try {
                        // networkResponse is null when no HTTP reply arrived, for example on a
                        // timeout. The resulting NullPointerException is caught below.
                        JSONObject object = new JSONObject(new String(error.networkResponse.data));
                        // Takes the last double-quoted piece of the serialized body. For
                        // {"error":"Invalid password"} the split gives {, error, :, Invalid
                        // password, }, which is five pieces, so index 3 yields Invalid password.
                        // For {"code":5} it yields code, because the last value is not quoted.
                        callback.onError(object.toString().split("\"")[object.toString().split("\"").length - 2]);
                    } catch (JSONException | NullPointerException | ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        // Reached on a missing response, a non-JSON body, or too few pieces. For
                        // example, {} splits into one piece, so index -1 throws
                        // ArrayIndexOutOfBoundsException.
                        callback.onError("");
                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() {

              // The caller's map is returned as the complete header set of the request.
              return header;
            }
        };
        // Each attempt times out after 20 s; the retry count and backoff multiplier are
        // DefaultRetryPolicy's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    public static JsonObjectRequest MethodPOST_BODYJSONCustom(Activity activity,
                                                        String url,
                                                        final BaseActivity.VolleyCallback callback,
                                                        final Map<String, Object> parametri,
                                                        final Map<String, String> header) {
        Log.d("CAll", url);
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(parametri), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                callback.onSuccess(object.toString());
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            JSONObject object = new JSONObject(new String(error.networkResponse.data));
                            // If the body has no "error" object, optJSONObject returns null and
                            // optString throws NullPointerException, which the catch below turns
                            // into onError(""). The split fallback therefore runs only when
                            // "error" exists but lacks a description.
                            String erroreolevadidosso =  object.optJSONObject("error").optString("description");
                            // optString yields an empty string for a missing description, so the
                            // isEmpty test is what selects the fallback.
                            if (erroreolevadidosso!=null && !erroreolevadidosso.isEmpty()){
                                callback.onError(erroreolevadidosso);
                            }else{
                                // Same quote-splitting rule as MethodPOST_BODYJSON. For
                                // {"error":{"description":""},"msg":"Busy"} it returns Busy.
                                callback.onError(object.toString().split("\"")[object.toString().split("\"").length - 2]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON, such as an HTML error page, ends here
                            // with an empty message.
                            callback.onError("");
                        } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            callback.onError("");
                        }
                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                // The caller's header map is what gets sent.
                return header;
            }
        };

        // Allows 50 s per attempt, more than the 20 s used by MethodPOST_BODYJSON.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return stringRequest;
    }


    /**
     * Builds a request for endpoints whose error body carries a top-level error_message. Success
     * handling and headers match the other JSON builders, and the timeout is 50 s.
     */
    public static JsonObjectRequest MethodPOST_BODYJSON_responce(Activity activity, String url, final BaseActivity.VolleyCallback callback, final Map<String, Object> parametri, final Map<String, String> header) {
        Log.d("CAll", url);
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(parametri), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                callback.onSuccess(object.toString());
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            JSONObject object = new JSONObject(new String(error.networkResponse.data));
                            // optString returns an empty string when error_message is missing, so
                            // a body such as {"code":3} reports onError("").
                            String erroreolevadidosso = object.optString("error_message");
                            if (erroreolevadidosso == null) {
                                erroreolevadidosso = "";
                            }
                            callback.onError(erroreolevadidosso);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError("");
                        } catch (NullPointerException e) {
                            // Covers a null networkResponse, as on a timeout or when no connection
                            // can be made.
                            e.printStackTrace();
                            callback.onError("");
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                return header;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }


    public static StringRequest MethodPOST_BODYFORM(Activity activity,
                                                    String url,
                                                    final BaseActivity.VolleyCallback callback,
                                                    final Map<String, String> parametri
                                                    ) {
        Log.d("CAll", url);
        // The response is handed on as raw text, unparsed, so non-JSON replies also reach
        // onSuccess.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            JSONObject object = new JSONObject(new String(error.networkResponse.data));
                            // Same last-quoted-string extraction as in MethodPOST_BODYJSON; for
                            // {"message":"Slot full"} the result is Slot full.
                            callback.onError(object.toString().split("\"")[object.toString().split("\"").length - 2]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError("");
                        } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            callback.onError("");
                        }
                    }
                }



        ) {
            @Override
            protected Map<String, String> getParams() {


                Map<String, String> params = new HashMap<String, String>();
                // Volley form-encodes the map returned here as the POST body, so parametri
                // supplies every field that is sent.
                return parametri;
            }

        };

        // 20 s per attempt, with DefaultRetryPolicy's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }


    /**
     * Form POST that also overrides getHeaders; it serves postSlot and the six-argument
     * Method_PostForm.
     */
    public static StringRequest MethodPOST_BODYFORM(Activity activity,
                                                    String url,
                                                    final BaseActivity.VolleyCallback callback,
                                                    final Map<String, String> parametri,
                                                    final Map<String, String> header) {
        Log.d("CAll", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            JSONObject object = new JSONObject(new String(error.networkResponse.data));
                            // Error text is the last quoted string of the JSON error body, or
                            // empty when that cannot be read.
                            callback.onError(object.toString().split("\"")[object.toString().split("\"").length - 2]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError("");
                        } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            callback.onError("");
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The caller's parametri become the form-encoded body.
                return parametri;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The caller's header map replaces the request headers.
                return header;
            }
        };

        // 20 s per attempt, matching the headerless form variant.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }




    //MANAGER GET

    public static Request<String> MethodGET(final Activity   activity,
                                            String url,
                                            final BaseActivity.VolleyCallback callback,
                                            final Map<String, String> parametri) {


        Response.Listener<String> objectListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The raw response string goes straight to the caller.
                callback.onSuccess(response);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                // A timeout carries no response body, so a fixed text is reported instead of
                // parsing.
                if (error instanceof TimeoutError) {

                    callback.onError("Timeout Error");
                } else {
                    try {
                        JSONObject object = new JSONObject(new String(error.networkResponse.data));
                        // Reads a top-level description field; when it is missing, optString
                        // yields an empty string.
                        callback.onError(object.optString("description"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError("");

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        // Reached when networkResponse is null for a failure other than a timeout,
                        // such as no connection.
                        callback.onError("");

                    }
                }
            }
        };

        // the map passed in is used as request headers
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                objectListener,errorListener)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                // parametri is returned as the header set, so the map's keys become header names.
                return parametri;
            }
        };
        // Allows 80 s per attempt, the longest timeout in this class.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                80000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return stringRequest;

    }




    /**
     * Blocking GET that builds a fresh client with 20 s connect and read timeouts and a Token
     * header from Costanti.Token. It holds the calling thread until the reply is read, so within
     * this class it runs only from CallAsynkGetRequest.doInBackground.
     */
    public static String makeGetManRequest(String  requesturl, String  parametri
    ){
        try{
            String BOUNDARY = "----WebKitFormBoundary7MA4YWxkTrZu0gW";
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(20, TimeUnit.SECONDS);
            client.setReadTimeout(20, TimeUnit.SECONDS);
            com.squareup.okhttp.RequestBody body = com.squareup.okhttp.RequestBody.create(MediaType.parse("multipart/form-data; boundary=" + BOUNDARY), parametri);
            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(requesturl)
                    .get()
                    .addHeader("Token", Costanti.Token)
                    .build();
            // execute() is synchronous and throws IOException on network failure, which the catch
            // below handles.
            com.squareup.okhttp.Response response = client.newCall(request).execute();

            // The whole body is read into a String regardless of HTTP status, so an error reply is
            // returned like a normal one.
            return (response==null ) ? "" : response.body().string();

        }catch (IOException e){

            // An I/O failure becomes the empty string, which the tasks report as onError("").
            return "";
        }
    }

    /**
     * Same blocking GET as makeGetManRequest, but header is sent as the Authorization value and
     * failures are logged under the tag CAll before an empty string is returned.
     */
    public static String makeGetManRequestAuthorization(String requesturl, String parametri , String  header){
        try {
            String BOUNDARY = "----WebKitFormBoundary7MA4YWxkTrZu0gW";
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(20, TimeUnit.SECONDS);
            client.setReadTimeout(20, TimeUnit.SECONDS);
            com.squareup.okhttp.RequestBody body = com.squareup.okhttp.RequestBody.create(MediaType.parse("multipart/form-data; boundary=" + BOUNDARY), parametri);
            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(requesturl)
                    .get()
                    .addHeader("Authorization", header)
                    .build();
            com.squareup.okhttp.Response response = client.newCall(request).execute();
            // The body text is returned whatever the status code; only a null response or an
            // IOException yields the empty string.
            if (response!=null) {
                return response.body().string();
            } else {
                Log.d("CAll", "response null");
                return "";
            }
        } catch (IOException e)
        {
            // Logs the exception message; getLocalizedMessage may be null, so the empty-string
            // prefix keeps the log call on a non-null String.
            Log.d("CAll", "" + e.getLocalizedMessage());
            return "";
        }
    }


    /**
     * Blocking GET with an Authorization header and a JSON Content-Type header;
     * CallAsynkGetCamstCartaOkForToken runs it.
     */
    public static String makeGetManCartaOK(String requesturl, String parametri , String  header){
        try {
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(20, TimeUnit.SECONDS);
            client.setReadTimeout(20, TimeUnit.SECONDS);
            com.squareup.okhttp.MediaType mediaType = MediaType.parse("application/json");
            com.squareup.okhttp.RequestBody body = com.squareup.okhttp.RequestBody.create(mediaType, "");
            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(requesturl)
                    .get()
                    .addHeader("Authorization",  header)
                    .addHeader("Content-Type", "application/json")
                    .build();
            com.squareup.okhttp.Response response = client.newCall(request).execute();
            return (response==null ) ? "" : response.body().string();
        }catch (IOException e){

            return "";
        }
    }

    /**
     * Blocking POST that sends parametri as an application/json body with the given Authorization
     * header; CallAsynkGetCamstCartaOk runs it.
     */
    public static String makePostManCartaOK(String requesturl, String parametri , String  header){
        try {
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(20, TimeUnit.SECONDS);
            client.setReadTimeout(20, TimeUnit.SECONDS);
            com.squareup.okhttp.MediaType mediaType = MediaType.parse("application/json");
            // parametri is sent as given, so the caller must pass text that is already valid JSON.
            com.squareup.okhttp.RequestBody body = com.squareup.okhttp.RequestBody.create(mediaType, parametri);
            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(requesturl)
                    .method("POST", body)
                    .addHeader("Authorization",  header)
                    .addHeader("Content-Type", "application/json")
                    .build();
            // The body is read whatever the status code; only an IOException turns into the empty
            // string.
            com.squareup.okhttp.Response response = client.newCall(request).execute();
            return (response==null ) ? "" : response.body().string();
        }catch (IOException e){

            return "";
        }
    }

    /**
     * Background wrapper around MethodManager.methodPostWithToken that posts an okhttp3 body with
     * a header map, then maps the returned string onto the callback on the main thread.
     */
    static class CallAsynkPostRequest extends AsyncTask<Void, Void, String> {
        RequestBody parametri;
        String url;
        BaseActivity.VolleyCallback callback;
        Map<String, String> header;

        public CallAsynkPostRequest(final BaseActivity.VolleyCallback callback, String url, RequestBody parametri, Map<String, String> header) {
            this.parametri = parametri;
            this.callback = callback;
            this.url=url;
            this.header=header;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on a worker thread, so the blocking call stays off the main thread.
            return MethodManager.methodPostWithToken(url, parametri, header);
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A null result triggers neither callback. A non-empty string goes to onSuccess, and
            // an empty one to onError("").
            if (result!=null) {
                if (!result.equals("")) {
                    callback.onSuccess(result);
                } else {
                    callback.onError("");
                }
            }

        }
    }

    /**
     * Runs makeGetManRequestAuthorization with a ready-made Authorization value; getNews,
     * updateUser, getCoupon and getDettaglioBirex all use it.
     */
    static class CallAsynkGetNewsRequest extends AsyncTask<Void, Void, String> {
        String parametri;
        String url;
        BaseActivity.VolleyCallback callback;
        String  header;

        public CallAsynkGetNewsRequest(final BaseActivity.VolleyCallback callback, String url, String parametri, String header) {
            this.parametri = parametri;
            this.callback = callback;
            this.header=header;
            this.url=url;
        }

        @Override
        protected String doInBackground(Void... voids) {

            // Blocking call executed on the worker thread; an I/O failure yields an empty string.
            return makeGetManRequestAuthorization(url, parametri, header);
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result!=null){

                // Because the request helper returns an empty string on I/O failure, such failures
                // reach onError("") here rather than onSuccess.
                if (!result.equals("")) {
                    callback.onSuccess(result);
                } else {
                    callback.onError("");
                }
            }

        }

    }




    /**
     * Runs makePostManCartaOK, which sends a POST, and maps the result onto the callback like the
     * other tasks.
     */
    static class CallAsynkGetCamstCartaOk extends AsyncTask<Void, Void, String> {
        String parametri;
        String url;
        BaseActivity.VolleyCallback callback;
        String basicAuth;

        public CallAsynkGetCamstCartaOk( final BaseActivity.VolleyCallback callback, String url, String parametri, String basicAuth) {
            this.parametri = parametri;
            this.callback = callback;
            this.basicAuth=basicAuth;
            this.url=url;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // JSON POST with basicAuth as the Authorization header.
            return  makePostManCartaOK(url, parametri, basicAuth);

        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result!=null) {
                if (!result.equals("")) {
                    callback.onSuccess(result);
                } else {
                    callback.onError("");
                }
            }

        }
    }

    /**
     * Runs makeGetManCartaOK, a GET with Authorization and a JSON Content-Type, and applies the
     * same result mapping as the other tasks.
     */
    static class CallAsynkGetCamstCartaOkForToken extends AsyncTask<Void, Void, String> {
        String parametri;
        String url;
        BaseActivity.VolleyCallback callback;
        String basicAuth;

        public CallAsynkGetCamstCartaOkForToken( final BaseActivity.VolleyCallback callback, String url, String parametri, String basicAuth) {
            this.parametri = parametri;
            this.callback = callback;
            this.basicAuth=basicAuth;
            this.url=url;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Background GET; the body text or an empty string comes back to onPostExecute.
            return  makeGetManCartaOK(url, parametri, basicAuth);
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result!=null) {
                if (!result.equals("")) {
                    callback.onSuccess(result);
                } else {
                    callback.onError("");
                }
            }

        }
    }


    /**
     * Runs makeGetManRequest, authenticated by the Token header; getAllergens and getParametri use
     * it.
     */
    static class CallAsynkGetRequest extends AsyncTask<Void, Void, String> {
        String parametri;
        String url;
        BaseActivity.VolleyCallback callback;

        public CallAsynkGetRequest( final BaseActivity.VolleyCallback callback, String url, String parametri) {
            this.parametri = parametri;
            this.callback = callback;
            this.url=url;
        }

        @Override
        protected String doInBackground(Void... voids) {

            // Blocking GET on the worker thread; any reply body is passed on, and an I/O failure
            // yields an empty string.
            return makeGetManRequest(url, parametri);

        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Non-empty text goes to onSuccess, an empty string to onError(""), and null to
            // neither.
            if (result!=null) {
                if (!result.equals("")) {
                    callback.onSuccess(result);
                } else {
                    callback.onError("");
                }
            }

        }
    }



    /**
     * Posts one log record as a multipart form to Engine.LogApplicativo. The body and the Token
     * header are captured when the object is constructed, so later changes to Costanti do not
     * affect a record already built.
     */
    public static class SendLogToServer extends AsyncTask<Void, Void, Void> {

        RequestBody body;
        Map<String, String> header;
        String description;
        String operationLevel;
        public SendLogToServer(String description, String operationLevel) {

            // Costanti.UtenteLoggato must be non-null here because getId() and getClient_code()
            // are called on it. getId() + "" turns the id into text, so 42 becomes "42".
            // operationType is fixed to ricarica, and deviceMacaddress is sent empty.
            this.body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sessionId", Costanti.SessionID)
                    .addFormDataPart("operationType", "ricarica")
                    .addFormDataPart("operationLevel", operationLevel)
                    .addFormDataPart("appVersion", Engine.getVersion())
                    .addFormDataPart("userId", Costanti.UtenteLoggato.getId() + "")
                    .addFormDataPart("clientCode", Costanti.UtenteLoggato.getClient_code())
                    .addFormDataPart("projectCode", Costanti.ProjectCode)
                    .addFormDataPart("deviceLang", Locale.getDefault().getLanguage())
                    .addFormDataPart("deviceMacaddress", "")
                    .addFormDataPart("deviceSo", "Android")
                    .addFormDataPart("deviceInfo", Build.MODEL)
                    .addFormDataPart("description", description)
                    .build();
            // The Token header is read from Costanti.Token now, not when the task runs.
            this.header = new HashMap<>();
            this.header.put("Token", Costanti.Token);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // No request is sent while Costanti.SessionID is empty, even though the body was
            // already built in the constructor.
            if (!Costanti.SessionID.isEmpty()){
                // The reply of methodPostWithToken is discarded, so whoever starts the task learns
                // nothing about success or failure.
                MethodManager.methodPostWithToken(Engine.LogApplicativo, body, header);
            }
            return null;
        }

        /**
         * Nothing happens on the main thread after the post finishes.
         */
        @Override
        protected void onPostExecute(Void a) {

        }
    }
}
