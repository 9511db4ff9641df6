/*
 * Turns the app's configuration JSON into typed sections, one field for each top-level key.
 * appMenu and gastronomicLines become lists, and each other key is passed to the constructor of
 * its section class. All sections are built once, in a fixed order, in the constructor and are
 * only read afterwards through getters. Seven sections are always constructed, even when their key
 * is absent. The two lists stay null without their arrays, and the take-away and payment sections
 * stay null without their objects.
 */
package it.wiz.camst.app.Beans;

import it.wiz.camst.app.Engine.MethodsPicasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parametrizzazione {

    private ArrayList<MenuAppItem> Param_AppMenu;
    private DettagliCliente Param_DettaglioCliente;
    private Funzioni Param_FunzioniApp;
    private ArrayList<LineeGastronomiche> Param_LineeGastronomiche;
    private MenuPiatti Param_MenuPiatti;
    private PaginaCompany Param_PaginaCompany;
    private PaginaPromo Param_PaginaPromo;
    private Propriet_Piatti Param_ProprietaPiatti;
    private ParamTakeAway Param_TakeAway;
    private paymentMethods tipologiaPagamenti;
    private SpecialMenu specialMenu;

    /**
     * Scratch reference reused for both arrays; after construction it holds the gastronomicLines
     * array, or null when that key is absent.
     */
    JSONArray jsonArray;


    /**
     * param must be non-null. Absent objects reach the always-built sections as null, and
     * MenuPiatti, Propriet_Piatti, PaginaCompany and PaginaPromo turn that into empty or false
     * defaults.
     */
    public Parametrizzazione(JSONObject param)
    {
        jsonArray =param.optJSONArray("appMenu");
        if(jsonArray!=null)
        {
            Param_AppMenu = new ArrayList<>();
            // The loop stops one entry short of the end so the last entry can be added after the
            // blank item. With 4 entries, items 0 to 2 are copied, then the blank is added, then
            // item 3, giving 5 items.
            for(int s=0;s< jsonArray.length()-1;s++)
            {
                Param_AppMenu.add(new MenuAppItem(jsonArray.optJSONObject(s)));
            }
            // an empty item goes before the last menu entry
            Param_AppMenu.add(new MenuAppItem());
            Param_AppMenu.add(new MenuAppItem(jsonArray.optJSONObject(jsonArray.length()-1)));
            // Runs only once the list is complete, blank item included.
            MethodsPicasso.LoadImagePicassoReturnBitmap(Param_AppMenu);
        }
        this.specialMenu = new SpecialMenu(param.optJSONObject("specialMenu"));
        this.Param_DettaglioCliente = new DettagliCliente(param.optJSONObject("clientDetails"));
        this.Param_FunzioniApp = new Funzioni(param.optJSONObject("functions"));
        jsonArray =param.optJSONArray("gastronomicLines");
        if(jsonArray!=null)
        {
            Param_LineeGastronomiche = new ArrayList<>();
            for(int s=0;s<jsonArray.length();s++)
            {
                Param_LineeGastronomiche.add(new LineeGastronomiche(jsonArray.optJSONObject(s)));
            }
        }

        this.Param_MenuPiatti = new MenuPiatti(param.optJSONObject("platesMenu"));
        this.Param_ProprietaPiatti = new Propriet_Piatti(param.optJSONObject("platesProperties"));
        this.Param_PaginaCompany = new PaginaCompany(param.optJSONObject("companyPage"));
        this.Param_PaginaPromo = new PaginaPromo(param.optJSONObject("promoPage"));
        if(param.optJSONObject("takeAway")!=null)
        {
            this.Param_TakeAway = new ParamTakeAway(param.optJSONObject("takeAway"));
        }

        if(param.optJSONObject("paymentMethods")!=null)
        {
            this.tipologiaPagamenti = new paymentMethods(param.optJSONObject("paymentMethods"));
        }
    }


    public ArrayList<MenuAppItem> getParam_AppMenu() {
        return Param_AppMenu;
    }

    public DettagliCliente getParam_DettaglioCliente() {
        return Param_DettaglioCliente;
    }

    public Funzioni getParam_FunzioniApp() {
        return Param_FunzioniApp;
    }

    public ArrayList<LineeGastronomiche> getParam_LineeGastronomiche() {
        return Param_LineeGastronomiche;
    }

    public MenuPiatti getParam_MenuPiatti() {
        return Param_MenuPiatti;
    }

    public PaginaCompany getParam_PaginaCompany() {
        return Param_PaginaCompany;
    }

    public PaginaPromo getParam_PaginaPromo() {
        return Param_PaginaPromo;
    }

    public Propriet_Piatti getParam_ProprietaPiatti() {
        return Param_ProprietaPiatti;
    }

    public ParamTakeAway getParam_TakeAway() {
        return Param_TakeAway;
    }

    public paymentMethods getPaymentMethods() {
        return tipologiaPagamenti;
    }

    public SpecialMenu getSpecialMenu() {
        return specialMenu;
    }
}
