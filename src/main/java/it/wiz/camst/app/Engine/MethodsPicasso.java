/*
 * Loads images into ImageViews through Picasso, fetches menu icons on a background task, and maps
 * payment type codes to display labels. The three view loaders differ only in scaling: fit with
 * center crop, fit with center inside, or no resizing. All three ignore a null or empty URL.
 * Picasso gets the shared Engine.context, which must be set before any call.
 */
package it.wiz.camst.app.Engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Beans.MenuAppItem;
import it.wiz.camst.utils.Engine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MethodsPicasso {

    //metodo utilizzato per caricare un'immagine con picasso
    public static void LoadImageWithPicasso(String image, ImageView imageView) {

        if (image != null && !image.equals("")){
            // fit() sizes the request to the view's measured bounds, and centerCrop fills them,
            // cutting off the overflow.
            Picasso.with(Engine.context).load(image).fit().centerCrop().into(imageView);
        }
    }

    //metodo utilizzato per caricare un'immagine con picasso
    public static void LoadImageWithPicassoNotCrop(String image, ImageView imageView) {

        if (image != null && !image.equals("")){
            // centerInside keeps the whole image inside the view bounds, which can leave empty
            // margins.
            Picasso.with(Engine.context).load(image).fit().centerInside().into(imageView);
        }
    }

    public static void LoadImageWithPicassoNot(String image, ImageView imageView) {

        if (image != null && !image.equals("")){
            // No resizing, so the image is decoded at full size.
            Picasso.with(Engine.context).load(image).into(imageView);
        }
    }

    /**
     * Results reach callers through MenuAppItem.setBitmap on each item, set on a background
     * thread, and the drawer of the main screen is drawn again once they are all there. Items with
     * an empty icon are skipped, and getIcon() must not be null.
     */
    public static Bitmap LoadImagePicassoReturnBitmap(final ArrayList<MenuAppItem> parametri) {

        new AsyncTask<String[], Void, List<Bitmap>>() {

            @Override
            protected List<Bitmap> doInBackground(String[]... params) {

                // An IOException on any icon ends the loop. Earlier items keep their bitmaps,
                // later items get none, and onPostExecute still redraws the drawer.
                try {

                    List<Bitmap> bitmaps = new ArrayList<>();

                    for(int i = 0; i<parametri.size();i++) {
                        if (!parametri.get(i).getIcon().equals("")) {
                            if (parametri.get(i).getIcon().equals("carrello_nero")) {
                                // The "carrello_nero" name is resolved as a local mipmap resource
                                // instead of being fetched as a URL.
                                parametri.get(i).setBitmap(BitmapFactory.decodeResource(Engine.getContext().getResources(),
                                        Engine.getContext().getResources().getIdentifier("carrello_nero", "mipmap", Engine.getContext().getPackageName())));
                                bitmaps.add(BitmapFactory.decodeResource(Engine.getContext().getResources(),
                                        Engine.getContext().getResources().getIdentifier("carrello_nero", "mipmap", Engine.getContext().getPackageName())));
                            } else {
                                // Spaces are escaped as %20. Picasso's get() blocks, which is
                                // allowed here only because this runs on the background thread.
                                parametri.get(i).setBitmap(Picasso.with(Engine.context).load(parametri.get(i).getIcon().replace(" ", "%20")).get());
                                bitmaps.add(Picasso.with(Engine.context).load(parametri.get(i).getIcon().replace(" ", "%20")).get());
                            }
                        }
                    }

                    return bitmaps;

                }catch (IOException e){

                }

                return null;
            }

            @Override
            public void onPostExecute(List<Bitmap> bitmaps) {
                // The drawer is built before the icons arrive: it is drawn again with them
                if (Alert.activityInFront instanceof Camst_Activity_Main) ((Camst_Activity_Main) Alert.activityInFront).popolaMenuLaterale();
            }
        }.execute();


        // The task has only been started at this point, so the return value carries nothing.
        return null;
    }

    /**
     * The match ignores case. "card" and any unrecognised value both map to "Carta di credito",
     * and a null argument throws NullPointerException.
     */
    public static String getTypePayment(String type_payments){
        if(type_payments.toLowerCase().equals("card")){
            return "Carta di credito";
        }else{
            if(type_payments.toLowerCase().equals("satispay")){
                return "Satispay";
            }
            else{
                if(type_payments.toLowerCase().equals("paypal")){
                    return "Paypal";
                }
                else{
                    return "Carta di credito";
                }
            }
        }
    }


}
