package it.wiz.camst.app.Activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The QR-code scanner that registration starts through IntentIntegrator; the scanned text comes
 * back to Camst_Activity_Registrazione.onActivityResult.
 */
public class ScanQrCode extends CaptureActivity {
}
