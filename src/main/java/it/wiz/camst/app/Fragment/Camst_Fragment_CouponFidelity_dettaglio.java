/*
 * Fidelity coupon detail page that shows the coupon's uuid as a QR code. onCreateView reads the
 * Coupon from the "Coupon" argument, shows a loader and starts an AsyncTask. The task draws the
 * code off the main thread and then hides the loader and sets the image. The argument must be
 * present, because the background task reads coupon.getUuid().
 */
package it.wiz.camst.app.Fragment;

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

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import it.wiz.camst.R;
import it.wiz.camst.app.Beans.Coupon;
import it.wiz.camst.utils.Engine;

public class Camst_Fragment_CouponFidelity_dettaglio extends Fragment {


    View view;
    Coupon coupon;
    public ImageView QrCodeCoupon;
    public ProgressBar pbLoader;
    public RelativeLayout rlBarcode;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = Engine.getLayoutInflater().inflate(R.layout.layout_coupon_fidelity, null);
        pbLoader = view.findViewById(R.id.pbLoader);
        QrCodeCoupon = (ImageView) view.findViewById(R.id.imgBarcode);
        rlBarcode = view.findViewById(R.id.rlBarcode);
        if (getArguments() != null) {
            coupon = (Coupon) getArguments().getSerializable("Coupon");
        }
        GenerateBarcode generateBarcode = new GenerateBarcode();
        generateBarcode.execute();
        return view;
    }

    /**
     * QR_CODE selects QRCodeWriter and every other format selects Code128Writer. The writer's
     * matrix is copied pixel by pixel, black where a module is set and white elsewhere. Any
     * encoding failure is caught and returns null, and the caller then sets a null bitmap.
     */
    public Bitmap generateBarCode(String data,BarcodeFormat formatCode, int width, int height) {
        Bitmap bitmapCode = null;
        Writer codeWriter;


        if (formatCode.equals(BarcodeFormat.QR_CODE)) {
            codeWriter = new QRCodeWriter();
        } else {
            codeWriter = new Code128Writer();
        }


        try {
            BitMatrix bitMatrix = codeWriter.encode(data, formatCode, width, height);

            bitmapCode = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmapCode.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmapCode;
    }


    class GenerateBarcode extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... voids) {
            // Engine.FromDpToPx supplies the pixel sizes used as the bitmap's width and height for
            // an 800 by 800 request. It needs the fragment to still be attached, since it uses
            // getActivity().
            int[] dimens = Engine.FromDpToPx(getActivity(), 800, 800);

            // Only QR is requested here, so the Code128 branch is never taken from this page.
            return generateBarCode(coupon.getUuid(), BarcodeFormat.QR_CODE, dimens[0], dimens[1]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
                // This runs on the main thread, so the loader and the image can be updated
                // directly.
                pbLoader.setVisibility(View.GONE);
                QrCodeCoupon.setImageBitmap(result);
        }
    }
}
