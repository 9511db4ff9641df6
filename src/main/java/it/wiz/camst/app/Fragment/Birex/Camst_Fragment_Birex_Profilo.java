/*
 * Shows the logged-in user's Birex balance and a QR code of their wallet address, tinted for the
 * app variant. onCreateView starts two independent asynchronous jobs. getDetails fetches the raw
 * balance and writes the scaled, Italian-formatted figure into txtSaldo, while GenerateBarcode
 * renders the QR bitmap off the main thread and sets it on imgBarcode. The barcode reads the
 * global Costanti.UtenteLoggato left by the login flow, and both jobs require the fragment to be
 * attached to Camst_Activity_Main.
 */
package it.wiz.camst.app.Fragment.Birex;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import it.wiz.camst.R;
import it.wiz.camst.app.Activity.BaseActivity;
import it.wiz.camst.app.Activity.Camst_Activity_Main;
import it.wiz.camst.app.Engine.CallManager;
import it.wiz.camst.app.Engine.MethodsForVersion;
import it.wiz.camst.utils.Costanti;
import it.wiz.camst.utils.Engine;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class Camst_Fragment_Birex_Profilo extends Fragment {

    View view;
    ImageView imgBarcode,scopri;
    TextView txtSaldo,Titolo,btScopri;
    ConstraintLayout CtrSaldo;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = Engine.getLayoutInflater().inflate(R.layout.birex_profilo, null);

        ((Camst_Activity_Main) getActivity()).SetTextTitle("SMART COMMUNITY");
        ((Camst_Activity_Main) getActivity()).StartFirebaseLog("", "Birex profilo");
        ((Camst_Activity_Main) getActivity()).getmFirebaseAnalytics().setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());

        Titolo = view.findViewById(R.id.textView108);
        imgBarcode = view.findViewById(R.id.imageView50);
        txtSaldo = view.findViewById(R.id.textView110);
        CtrSaldo = view.findViewById(R.id.Constraintsaldo);
        scopri = view.findViewById(R.id.imageView51);
        btScopri = view.findViewById(R.id.textView111);

        // The variant colours are applied in the same order as on the login form, so the
        // dark-orange block wins if both checks hold.
        if(MethodsForVersion.isCanteenBox() ||  MethodsForVersion.isTestCamst()) {
            CtrSaldo.setBackgroundColor(Engine.getContext().getResources().getColor(R.color.clr_arancio));
            scopri.setImageTintList(MethodsForVersion.getArancio());
            Titolo.setTextColor(MethodsForVersion.getArancio());
        }

        if(MethodsForVersion.isTavolamica()) {
            CtrSaldo.setBackgroundColor(Engine.getContext().getResources().getColor(R.color.cl_arancio_scuro));
            scopri.setImageTintList(MethodsForVersion.getArancioScuro());
            Titolo.setTextColor(MethodsForVersion.getArancioScuro());
        }


        getDetails();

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

        // The barcode task starts while getDetails is still pending, so the QR code and the
        // balance can arrive in either order.
        GenerateBarcode generateBarcode = new GenerateBarcode();
        generateBarcode.execute();

        return view;
    }

    /**
     * Encodes the wallet address of Costanti.UtenteLoggato, which must be set before this screen
     * opens, into a QR code of 300 by 300 dp converted to pixels. onPostExecute runs on the main
     * thread and puts the result into imgBarcode; that result is null if encoding failed.
     */
    class GenerateBarcode extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap generatedBarCode;

            int[] widhtheight =Engine.FromDpToPx(getActivity(),300,300);
            generatedBarCode =   generateBarCode(Costanti.UtenteLoggato.getSia_wallet_address(),BarcodeFormat.QR_CODE,widhtheight[0],widhtheight[1]);

            return generatedBarCode;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            imgBarcode.setImageBitmap(result);

        }
    }

    /**
     * Any format other than QR_CODE is written with Code128Writer. The bitmap has exactly the
     * requested size and is filled pixel by pixel, black for set matrix cells and white otherwise.
     * On an exception the stack trace is printed and the bitmap built so far is returned, which is
     * null if encoding itself failed.
     */
    public Bitmap generateBarCode(String code, BarcodeFormat barcodeFormat,int widht_barcode,int height_barcode) {

        Bitmap bitmap = null;
        Writer writer;

        if (barcodeFormat == BarcodeFormat.QR_CODE) {
            writer = new QRCodeWriter();
        } else {
            writer = new Code128Writer();
        }

        try {
            BitMatrix matrix = writer.encode(code, barcodeFormat, widht_barcode, height_barcode);
            bitmap = Bitmap.createBitmap(widht_barcode, height_barcode, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < widht_barcode; x++) {
                for (int y = 0; y < height_barcode; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return bitmap;
    }

    public void getDetails(){
        String profilo="";

        ((Camst_Activity_Main) getActivity()).showSpinner();
        CallManager.getDettaglioBirex(getActivity(), new BaseActivity.VolleyCallback(){
                    @Override
                    public void onSuccess(String result){
                        ((Camst_Activity_Main) getActivity()).hideSpinner();

                        try {
                            // the raw balance is scaled down by 10^18 in total
                            double weieu = (Double.parseDouble(result)/10000000000000000d);

                            // The cast binds before the division: the scaled double is truncated
                            // toward zero to an int, then integer-divided by 100. For example, a
                            // reply of 2500000000000000000000 gives 250000.0, then 250000, then
                            // 2500, and any fraction below one unit is dropped.
                            int euro_int = (int) weieu/100;

                            txtSaldo.setText("" + formatNumber(euro_int));

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error){
                        ((Camst_Activity_Main) getActivity()).hideSpinner();
                    }

                }, Engine.getContext(), profilo,  Engine.API_BirexDetails

        );

    }

    /**
     * Formats with Italian grouping and no decimals, so 1234567 becomes 1.234.567 and 0 stays 0.
     */
    public String formatNumber(int val) {
        DecimalFormat nf = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ITALIAN);
        nf.applyPattern("###,##0");
        return nf.format(val);
    }

}
