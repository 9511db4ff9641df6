/*
 * Shows a dialog with a QR code built from the logged-in user's personal code, with the user's
 * name and surname below it. onCreateView inflates the layout, keeps the two views and starts
 * GenerateBarcode. Its background step turns 300x300 dp into pixels and calls generateBarCode. Its
 * onPostExecute then fills both views on the main thread. onStart sizes the window, and onDismiss
 * passes the event to any listener set through setOnDismissListener.
 */
package it.wiz.camst.app.Dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import it.wiz.camst.R;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

/**
 * Dialog Qrcode Generator
 */
public class Dialog_QrCodeTessera extends DialogFragment{

    ImageView Barcode;
    TextView textBarcode;
    DialogInterface.OnDismissListener onDismissListener;

    // call when QrcodeDialog is dismissed
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener!=null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = Engine.getLayoutInflater().inflate(R.layout.dialog_qrcode_card, null);

        Barcode      = (ImageView) view.findViewById(R.id.imageView19);
        textBarcode  = (TextView)  view.findViewById(R.id.nome);

        // Generation runs off the main thread; the two views must already be assigned at this
        // point because onPostExecute writes to them.
        GenerateBarcode generateBarcode = new GenerateBarcode();
        generateBarcode.execute();

        return  view;
    }

    // size the dialog
    @Override
    public void onStart() {
        super.onStart();

        int width = this.getDialog().getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int higth = this.getDialog().getWindow().getWindowManager().getDefaultDisplay().getHeight();
        // Keeps 70% of the display width using integer maths: a 1080 px wide display gives 1080 -
        // 324 = 756 px, while the height wraps the content.
        int w = width - ((width * 30) / 100);

        getDialog().getWindow().setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Runs synchronously and is called from GenerateBarcode.doInBackground, so the pixel loop
     * below stays off the main thread.
     */
    public Bitmap generateBarCode(String value, BarcodeFormat codeFormat, int width, int height){

        // Any format other than QR_CODE is encoded as Code 128.
        Writer  code    = codeFormat == BarcodeFormat.QR_CODE ? new QRCodeWriter() : new Code128Writer();
        Bitmap  bitmap  = null;

        try {
            BitMatrix bitMatrix = code.encode(value, codeFormat, width, height);

            // The matrix is copied one pixel at a time into a bitmap of the requested size, with
            // set bits black and clear bits white.
            bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );

            for(int x = 0; x<width; x++){
                for (int y = 0; y<height; y++){
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? 0xFF000000: 0xFFFFFFFF);
                }
            }
        } catch (Exception e) {
            // On any encoding failure the method returns null, and setImageBitmap(null) then
            // leaves the image view empty.
            e.printStackTrace();
        }

        return bitmap;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    class  GenerateBarcode extends AsyncTask<Void, Void, Bitmap>{
        @Override
        protected Bitmap doInBackground(Void... voids) {

            getResources().getDisplayMetrics();

            // Element 0 of the result is used as the width and element 1 as the height.
            int [] widthHeigth = Engine.FromDpToPx(getActivity(), 300, 300);

            return generateBarCode(Costanti.UtenteLoggato.getPersonal_qrcode(), BarcodeFormat.QR_CODE, widthHeigth[0], widthHeigth[1]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            Barcode.setImageBitmap(bitmap);
            // Reads Costanti.UtenteLoggato again on the main thread, so it must still be set when
            // generation finishes.
            textBarcode.setText(Costanti.UtenteLoggato.getName() + " " + Costanti.UtenteLoggato.getSurname());
        }
    }
}
