/*
 * Full-screen QR code the user shows at the till to pay or top up the card. onCreateView inflates
 * the layout, logs the screen and sets the title and card code from the arguments. It colours the
 * texts for the current app variant, then starts GenerateBarcode and raises the screen brightness.
 * The background task builds a pipe-separated payload from the logged-in user, the current Unix
 * time, a SHA-1 token of that time and the encrypted e-mail. It renders the payload with ZXing,
 * and onPostExecute hides the loader and shows the image. Because the timestamp is taken when the
 * task runs, every creation of the view produces a different code.
 */
package it.wiz.camst.app.Fragment.CartaOk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Beans.EmailEncrypt;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Camst_Fragment_CartaOk_Pagamento extends Fragment {

    View view;
    public ImageView QrCodeCoupon;
    public TextView Testo, codiceTessera;
    public ProgressBar pbLoader;
    public RelativeLayout rlBarcode;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = Engine.getLayoutInflater().inflate(R.layout.layout_pagamento_cartaok,null);

        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("", "cartaOk");
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
        ((Camst_Activity_Main) getActivity()).SetTextTitle(getResources().getString(R.string.titolo_cartaok));

        codiceTessera = view.findViewById(R.id.textView74);
        Testo = view.findViewById(R.id.textView78);
        pbLoader = view.findViewById(R.id.pbLoader);
        QrCodeCoupon = view.findViewById(R.id.imgBarcode);
        rlBarcode = view.findViewById(R.id.rlBarcode);

        // Arguments must be set, otherwise getArguments() is null; doRicaricaInCassa supplies both
        // keys.
        String title = getArguments().getString("title");
        String codice = getArguments().getString("codice");

        Testo.setText(title);
        codiceTessera.setText(codice);

        // Colours are applied before the task starts, so the texts are styled while the code is
        // still being drawn.
        initLayout();

        // Drawing runs off the main thread, because the per-pixel loop below is slow at
        // full-screen size.
        GenerateBarcode qr = new GenerateBarcode();
        qr.execute();

        ((Camst_Activity_Main) getActivity()).addBrithness(1);

        return view;
    }

    /**
     * Renders any text as a black-on-white bitmap. QR_CODE uses QRCodeWriter and every other
     * format uses Code128Writer. A format other than these two makes encode throw, and null is
     * returned.
     */
    public Bitmap generateBarCode(String barCode, com.google.zxing.BarcodeFormat barcodeFormat, int width, int height) {
        Writer writer;
        if (barcodeFormat == BarcodeFormat.QR_CODE)
            writer = new QRCodeWriter();
        else
            writer = new Code128Writer();


        Bitmap bitmap = null;
        try {
            BitMatrix bitMatrix = writer.encode(barCode, barcodeFormat, width, height);


            // The bit matrix is copied one pixel at a time. At 800 dp and density 3 that is 2400 x
            // 2400, about 5.8 million setPixel calls.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return bitmap;
    }

    class GenerateBarcode extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... voids) {

            // The 800 x 800 dp request is turned into pixels for this device, and those pixels set
            // the bitmap size.
            int[] sizes = Engine.FromDpToPx(getActivity(), 800, 800);

            // Seconds since the epoch, not milliseconds, e.g. 1700000000123 ms becomes
            // "1700000000".
            String timestamp = (System.currentTimeMillis() / 1000L)+"";
            String version = "DGH_";
            String brand = Engine.correctFormatCircuit(Costanti.UtenteLoggato.getProject_codeForCartaOk(),"AP");
            String csp = Engine.correctFormatCircuit(Costanti.UtenteLoggato.getClient_codeForCartaOk(),"77");
            String userId = "" + Costanti.UtenteLoggato.getIdForCartaOk();
            // The token hashes a string containing the same timestamp placed in the payload, so
            // the two fields always come from one instant.
            String tokenWiz = sha1Hash("examplecorp|" + timestamp + "|exampleapp");
            String emailCriptata = EmailEncrypt.getEmailCriptata(Costanti.UtenteLoggato.getEmail());

            // Pipe-separated payload: version|brand|circuit|user|timestamp|token|encrypted e-mail
            String Codice_Univoco_Stringa = version + "|" + brand + "|" + csp + "|" + userId + "|" + timestamp + "|" + tokenWiz + "|" + emailCriptata;

            return generateBarCode(Codice_Univoco_Stringa, BarcodeFormat.QR_CODE, sizes[0], sizes[1]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // onPostExecute runs on the main thread, so touching the views here is allowed.
            pbLoader.setVisibility(View.GONE);
            QrCodeCoupon.setImageBitmap(bitmap);
        }

    }

    /**
     * Returns the SHA-1 digest as 40 lowercase hex characters, e.g. a digest byte 0xAF comes out
     * as "af".
     */
    public String sha1Hash( String toHash ) {
        String hash = null;
        try
        {
            MessageDigest digest = MessageDigest.getInstance( "SHA-1" );
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();
            hash = bytesToHex(bytes);
        }
        catch( NoSuchAlgorithmException e )
        {
            e.printStackTrace();
        }
        catch( UnsupportedEncodingException e )
        {
            e.printStackTrace();
        }
        return hash.toLowerCase();
    }

    /**
     * The table is upper-case; sha1Hash lowercases the result afterwards.
     */
    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF stops sign extension. Byte -81 becomes 175, whose high nibble 10
            // and low nibble 15 map to 'A' and 'F'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * A base colour is applied first, then variant overrides. If both isTavolamica and isCartaOk
     * are true, the CartaOk block runs last and its colours win.
     */
    public void initLayout() {

        Testo.setTextColor(MethodsForVersion.getColore2());
        codiceTessera.setTextColor(MethodsForVersion.getColore2());

        if (MethodsForVersion.isTavolamica()) {
            Testo.setTextColor(Engine.getContext().getResources().getColor(R.color.clr_white));
            Testo.setBackgroundColor(Engine.getContext().getResources().getColor(R.color.cl_arancio_scuro));
            codiceTessera.setTextColor(Engine.getContext().getResources().getColor(R.color.cl_arancio_scuro));
        }

        if (MethodsForVersion.isCartaOk()) {
            codiceTessera.setTextColor(Engine.getContext().getResources().getColor(R.color.cartaok_rosso));
            Testo.setTextColor(Engine.getContext().getResources().getColor(R.color.clr_white));
            Testo.setBackgroundColor(Engine.getContext().getResources().getColor(R.color.cartaok_rosso));
        }

    }
}
