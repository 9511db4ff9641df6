/*
 * Detects which branded build is running by comparing the package name, cached in the shared
 * Engine.PACKAGE_NAME, with constants, and picks per-build colors, bitmap tinting and the starting
 * fragment from that. Most checks fill the cache from the application context on first use.
 * isCanteenBox and isTavolamicaSpagna read it directly and depend on an earlier check having set
 * it. Each color helper wraps one resource or configured color in a ColorStateList that applies to
 * every state. It also looks up menu labels and generates random session ids.
 */
package it.wiz.camst.app.Engine;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

import androidx.fragment.app.Fragment;

import it.wiz.camst.R;
import it.wiz.camst.app.Beans.MenuAppItem;
import it.wiz.camst.app.Fragment.CartaOk.Camst_Fragment_CartaOk;
import it.wiz.camst.app.Fragment.CartaOk.Camst_Fragment_CartaOk_intermedio;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import java.security.SecureRandom;

public class MethodsForVersion {


    /**
     * True for both TAVOLOAMICA and SPAGNA. SPAGNA also makes isFoodTalent true, so both checks
     * can hold in the same build.
     */
    public static boolean isTavolamica(){


        if (Engine.PACKAGE_NAME == null)
            Engine.PACKAGE_NAME = Engine.getContext().getApplicationContext().getPackageName();

        if (Engine.PACKAGE_NAME.equals(Engine.PACKAGE_NAME_TAVOLOAMICA))
            return true;

        if (Engine.PACKAGE_NAME.equals(Engine.PACKAGE_NAME_SPAGNA))
            return true;


        return false;
    }

    /**
     * Does no null fill; if PACKAGE_NAME is still null, this throws NullPointerException.
     */
    public static boolean isCanteenBox(){

        return Engine.PACKAGE_NAME.equals(Engine.PACKAGE_NAME_MULTIBRAND);

    }

    public static boolean isTavolamicaSpagna(){

        // Also skips the null fill, like isCanteenBox.
        return Engine.PACKAGE_NAME.equals(Engine.PACKAGE_NAME_SPAGNA);

    }


    public static boolean isTestCamst() {

        if (Engine.PACKAGE_NAME == null)
            Engine.PACKAGE_NAME = Engine.getContext().getApplicationContext().getPackageName();

        return Engine.PACKAGE_NAME.equals(Engine.PACKAGE_NAME_TEST);

    }

    public static boolean isSiaf(){

        if (Engine.PACKAGE_NAME == null)
            Engine.PACKAGE_NAME = Engine.getContext().getApplicationContext().getPackageName();

        return Engine.PACKAGE_NAME.equals(Engine.PACKAGE_NAME_SIAF);

    }

    /**
     * True for FOOD or SPAGNA; MethodsDate uses this check to switch day and month names to
     * Spanish.
     */
    public static boolean isFoodTalent(){


        if (Engine.PACKAGE_NAME == null)
            Engine.PACKAGE_NAME = Engine.getContext().getApplicationContext().getPackageName();

        if (Engine.PACKAGE_NAME.equals(Engine.PACKAGE_NAME_FOOD)) {
            return true;
        }

        if (Engine.PACKAGE_NAME.equals(Engine.PACKAGE_NAME_SPAGNA)) {
            return true;
        }

        return false;

    }

    public static boolean isGustavo(){

        if (Engine.PACKAGE_NAME == null)
            Engine.PACKAGE_NAME = Engine.getContext().getApplicationContext().getPackageName();

        return Engine.PACKAGE_NAME.equals(Engine.PACKAGE_NAME_GUSTAVO);

    }

    public static boolean isCartaOk(){

        if (Engine.PACKAGE_NAME == null)
            Engine.PACKAGE_NAME = Engine.getContext().getApplicationContext().getPackageName();

        return Engine.PACKAGE_NAME.equals(Engine.PACKAGE_NAME_CARTAOK);

    }

    //utilizzo beige
    public static ColorStateList getBeige(){
        // One empty state set matches every view state, so the color applies whether the view is
        // pressed, focused or disabled; the other color helpers below follow the same pattern.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{}
                },
                new int[]{

                        Engine.getContext().getResources().getColor(R.color.cl_beige)
                }
        );

        return colorStateList;
    }

    //utilizzo arancio scuro
    public static ColorStateList getArancioScuro(){
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{}
                },
                new int[]{

                        Engine.getContext().getResources().getColor(R.color.cl_arancio_scuro)
                }
        );

        return colorStateList;
    }

    //utilizzo colore dinamico
    public static ColorStateList getColore2Dinamically(){
        // The color comes from getColore2, so it follows the client's configured second color when
        // present and the orange resource otherwise.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{}
                },
                new int[]{

                        getColore2()
                }
        );

        return colorStateList;
    }

    //utilizzo colore1 siaf
    public static ColorStateList getSiafColore1(){
        // Reads siaf_color_1, the same resource as getSiafCol1.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{}
                },
                new int[]{

                        Engine.getContext().getResources().getColor(R.color.siaf_color_1)
                }
        );

        return colorStateList;
    }

    //utilizzo arancio
    public static ColorStateList getArancio(){
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{}
                },
                new int[]{

                        Engine.getContext().getResources().getColor(R.color.clr_arancio)
                }
        );

        return colorStateList;
    }

    //utilizzo blu
    public static ColorStateList getBlue(){
        // Reads cartaok_blu, the same resource as getBluCartaOk.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{}
                },
                new int[]{

                        Engine.getContext().getResources().getColor(R.color.cartaok_blu)
                }
        );

        return colorStateList;
    }

    //utilizzo verde scuro
    public static ColorStateList getVerdeScuro(){
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{}
                },
                new int[]{

                        Engine.getContext().getResources().getColor(R.color.clr_verde)
                }
        );

        return colorStateList;
    }

    //utilizzo marrone
    public static ColorStateList getMarrone(){
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{}
                },
                new int[]{

                        Engine.getContext().getResources().getColor(R.color.cl_marrone)
                }
        );

        return colorStateList;
    }

    public static ColorStateList getBluCartaOk(){
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{}
                },
                new int[]{

                        Engine.getContext().getResources().getColor(R.color.cartaok_blu)
                }
        );

        return colorStateList;
    }

    //utilizzo nero
    public static ColorStateList getNero(){
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{}
                },
                new int[]{

                        Engine.getContext().getResources().getColor(R.color.clr_black)
                }
        );

        return colorStateList;
    }

    //utilizzo grigio
    public static ColorStateList getGrigio(){
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{}
                },
                new int[]{

                        Engine.getContext().getResources().getColor(R.color.cl_grigio)
                }
        );

        return colorStateList;
    }

    //utilizzo giallo cartaok
    public static ColorStateList getGialloCartaOk(){
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{}
                },
                new int[]{

                        Engine.getContext().getResources().getColor(R.color.cartaok_giallo)
                }
        );

        return colorStateList;
    }

    public static ColorStateList getBianco(){
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{}
                },
                new int[]{

                        Engine.getContext().getResources().getColor(R.color.clr_white)
                }
        );

        return colorStateList;
    }

    public static ColorStateList getRossoCartaok(){
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{}
                },
                new int[]{

                        Engine.getContext().getResources().getColor(R.color.cartaok_rosso)
                }
        );

        return colorStateList;
    }

    public static ColorStateList getSiafCol1(){
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{}
                },
                new int[]{

                        Engine.getContext().getResources().getColor(R.color.siaf_color_1)
                }
        );

        return colorStateList;
    }

    /**
     * Scans the parametric app menu in order and returns the name of the first item with a
     * matching id, or "" when none matches. DatiParametrici and its menu list must be set, and
     * each item's id must be non-null, because equals is called on it.
     */
    public static String getLabelFromList(String id){

        for(MenuAppItem menuAppItem : Costanti.DatiParametrici.getParam_AppMenu()){

            if (menuAppItem.getId().equals(id))
                return menuAppItem.getName();

        }


        return "";
    }

    /**
     * Ten characters drawn with SecureRandom from an alphabet of 36 digits and lowercase letters,
     * giving 36^10 possible ids; characters may repeat.
     */
    public static String createSessionId(){
        String SALTCHARS = "0123456789qwertyuiopasdfghjklzxcvbnm";
        SecureRandom rnd = new SecureRandom();
        StringBuilder salt = new StringBuilder(10);
        for (int i = 0; i < 10; i++)
            salt.append(SALTCHARS.charAt(rnd.nextInt(SALTCHARS.length())));
        String saltStr = salt.toString();
        return saltStr;
    }

    /**
     * The checks run in order. Tavolamica comes first, so the SPAGNA build gets dark orange even
     * though it is also FoodTalent. Builds matching none of the checks get plain orange.
     */
    public static int getColorForPositiveButton(Activity activity){

        if (MethodsForVersion.isTavolamica()){
            return activity.getResources().getColor(R.color.cl_arancio_scuro);
        }
        else if (MethodsForVersion.isGustavo()){
            return activity.getResources().getColor(R.color.clr_verde);
        }
        else if (MethodsForVersion.isCartaOk() ){
            return activity.getResources().getColor(R.color.cartaok_rosso);
        }
        else{
            return activity.getResources().getColor(R.color.clr_arancio);
        }

    }

    /**
     * Tints only builds that are neither Tavolamica nor CartaOk; the others get the same instance
     * back. The copy is a mutable ARGB_8888 bitmap, so the source is left as it was.
     */
    public static Bitmap changeBitmapColor(Bitmap sourceBitmap){
        if (!MethodsForVersion.isTavolamica() && !MethodsForVersion.isCartaOk()) {
            Bitmap resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Paint p = new Paint();
            // LightingColorFilter multiplies each RGB channel by the client color and adds 1 to
            // blue. White pixels take the client color, and black pixels stay almost black.
            ColorFilter filter = new LightingColorFilter(getColore2(), 1);
            p.setColorFilter(filter);

            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(resultBitmap, 0, 0, p);

            return resultBitmap;
        }
        else{
            return sourceBitmap;
        }
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on an
     * unknown string. When any link in the chain is null, the orange resource is used.
     */
    public static int getColore2(){

        if (Costanti.DatiParametrici != null) {
            if (Costanti.DatiParametrici.getParam_DettaglioCliente() != null) {
                if (Costanti.DatiParametrici.getParam_DettaglioCliente().getColore2() != null) {
                    return Color.parseColor(Costanti.DatiParametrici.getParam_DettaglioCliente().getColore2());
                }
            }
        }

        return Engine.getContext().getResources().getColor(R.color.clr_arancio);
    }

    /**
     * Uses the same build test as changeBitmapColor: Tavolamica and CartaOk builds get the
     * intermediate fragment, and every other build gets the direct one.
     */
    public static Fragment startFragmentcartaOk() {
        if (!MethodsForVersion.isTavolamica() && !MethodsForVersion.isCartaOk()) {
            return new Camst_Fragment_CartaOk();
        }else{
            return new Camst_Fragment_CartaOk_intermedio();
        }
    }

}
