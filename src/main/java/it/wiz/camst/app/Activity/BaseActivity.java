/*
 * Static helpers that the start, login and main screens share. They send requests through
 * CallManager, parse the JSON replies into the static Costanti lists and selections, and then call
 * the next method on the calling activity. genericCallAsynck sends a body and passes the reply to
 * returnTofragmentCallBack, which picks a parser and a follow-up call from the caller's activity
 * class and the tag. menuLocale loads one day's menu and its plates, and serializeLocali loads the
 * store list and picks the user's store. Results reach the screens only through Costanti fields,
 * so each follow-up call runs after its parser has filled them.
 */
package it.wiz.camst.app.Activity;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import it.wiz.camst.app.Beans.ItemPiattoMenu;
import it.wiz.camst.app.Beans.Locali_Item;
import it.wiz.camst.app.Beans.MenuElement;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsDate;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;
import it.wiz.camst.utils.TagCallBack;

import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity
  extends AppCompatActivity
{
  /**
   * On reply, this hides the loading layout and shows the server's "message" as an error popup
   * when it is non-empty. A reply that is not JSON shows nothing.
   */
  public static void ForgetPassword(Activity activity, String url, Map<String, String> params, Callback callback, RelativeLayout loadingLayout)
  {
    CallManager.CallPostForm(activity, url, params, result -> {
      loadingLayout.setVisibility(View.GONE);
      try
      {
        String message = new JSONObject(result).optString("message");
        if (!message.equals(""))
        {
          Alert.PopUP_Errore(message);
        }
      }
      catch (JSONException e)
      {
      }
    }, loadingLayout);
  }

  public static void menuLocale(String response, String day)
  {
    if (response != null) {
      try
      {
        JSONObject data = new JSONObject(response).optJSONObject("data");
        // CercaDataDisponibile maps the day number to the key inside data whose menu is read. A
        // null result loads nothing and leaves Costanti as it was.
        if ((data != null) && (MethodsDate.CercaDataDisponibile(data, Integer.parseInt(day)) != null))
        {
          JSONObject menu = data.optJSONObject(MethodsDate.CercaDataDisponibile(data, Integer.parseInt(day)));
          if (menu != null)
          {
            Costanti.ElementMenu = new MenuElement(menu);
            JSONObject plates = menu.optJSONObject("plates");
            if (plates != null)
            {
              // Each plate entry becomes an ItemPiattoMenu appended to structListPlates, and
              // OrderListMenu runs once, after every plate has been added.
              Iterator<String> keys = plates.keys();
              while (keys.hasNext())
              {
                String key = keys.next();
                Costanti.structListPlates.add(new ItemPiattoMenu(plates.optJSONObject(key)));
              }
              Engine.OrderListMenu();
            }
          }
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * extra travels untouched to the dispatcher, where menuLocale reads it as the day. loadingLayout
   * may be null, as in the token upload, and it is hidden before the reply is dispatched.
   */
  public static void genericCallAsynck(RequestBody body, String extra, String url, RelativeLayout loadingLayout, Object caller, String tag)
  {
    CallManager.callAsynckCallBack(Engine.getContext(), body, url, result ->
    {
      if (loadingLayout != null) {
        loadingLayout.setVisibility(View.GONE);
      }
      returnTofragmentCallBack(result, extra, caller, tag);
    });
  }

  /**
   * Routing goes by caller class first, then by tag, and tag must not be null. A caller that is
   * not an Activity, such as the messaging service, gets no parsing and no follow-up. A tag that
   * matches no branch, such as "", does the same. For Main, the menuLocale and specialMenu tags
   * parse the reply the same way and differ only in the flag passed to showMenu: false for
   * menuLocale, true for specialMenu.
   */
  public static void returnTofragmentCallBack(String response, Object extra, Object caller, String tag) {
    if ((caller instanceof Activity))
    {
      if ((caller instanceof Camst_Activity_Login))
      {
        if (tag.equals(TagCallBack.menuLocale))
        {
          menuLocale(response, (String)extra);
          ((Camst_Activity_Login)caller).start();
        }
        if (tag.equals(TagCallBack.elencoLocale)) {
          serializeLocali(response, caller);
        }
      }
      if ((caller instanceof Camst_Activity_Splash))
      {
        if (tag.equals(TagCallBack.menuLocale))
        {
          menuLocale(response, (String)extra);
          ((Camst_Activity_Splash)caller).callBackFromMenu();
        }
        if (tag.equals(TagCallBack.elencoLocale)) {
          serializeLocali(response, caller);
        }
      }
      if ((caller instanceof Camst_Activity_Main))
      {
        if (tag.equals(TagCallBack.menuLocale))
        {
          menuLocale(response, (String)extra);
          ((Camst_Activity_Main)caller).showMenu(false);
        }
        if (tag.equals(TagCallBack.specialMenu))
        {
          menuLocale(response, (String)extra);
          ((Camst_Activity_Main)caller).showMenu(true);
        }
      }
    }
  }

  public static void serializeLocali(String response, Object caller)
  {
    try
    {
      // getJSONObject throws when "data" is missing, which sends control to the catch below.
      JSONObject data = new JSONObject(response).getJSONObject("data");
      Iterator<String> keys = data.keys();
      while (keys.hasNext())
      {
        String key = keys.next();
        Locali_Item item = new Locali_Item(data.optJSONObject(key));
        Costanti.structLustStores.add(item);
        // A store is selected only when the user has a shop id equal to this store's code.
        // FindLocaleByCode searches the list that already holds this item.
        if ((!Costanti.UtenteLoggato.getShop_id().equals("")) && (item.getCode().equals(Costanti.UtenteLoggato.getShop_id()))) {
          Costanti.LocaleSelezionato = Engine.FindLocaleByCode(item.getCode());
        }
      }
      // With no shop id, Login starts at once and any other caller is cast to the Splash and logs
      // out.
      if (Costanti.UtenteLoggato.getShop_id().equals(""))
      {
        if ((caller instanceof Camst_Activity_Login)) {
          ((Camst_Activity_Login)caller).start();
        } else {
          ((Camst_Activity_Splash)caller).callBackForLogout();
        }
      }
      else if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 15)
      {
        // The flag is 1 from 15:00 and 0 before. At 14:59, HOUR_OF_DAY is 14, so 0 is passed; at
        // 15:00 it is 15, so 1 is passed.
        if ((caller instanceof Camst_Activity_Splash)) {
          ((Camst_Activity_Splash)caller).callBackFromLocali(1);
        }
        if ((caller instanceof Camst_Activity_Login)) {
          ((Camst_Activity_Login)caller).callBackFromLocali(1);
        }
      }
      else
      {
        if ((caller instanceof Camst_Activity_Splash)) {
          ((Camst_Activity_Splash)caller).callBackFromLocali(0);
        }
        if ((caller instanceof Camst_Activity_Login)) {
          ((Camst_Activity_Login)caller).callBackFromLocali(0);
        }
      }
      // The sort follows the callbacks above, so they see the stores in reply order.
      Collections.sort(Costanti.structLustStores);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      // With no store list the start goes on at the login, as when the stored login fails.
      if ((caller instanceof Camst_Activity_Splash)) {
        Alert.StartActivity((Activity)caller, Camst_Activity_Login.class);
      }
    }
  }

  public static abstract interface VolleyCallback
  {
    public abstract void onSuccess(String result);

    public abstract void onError(String error);
  }

  public static abstract interface Callback
  {
    public abstract void getResult(String result);
  }
}
