/*
 * Shows the post-registration screen, tints its button and title for the active build variant, and
 * opens login when the button is tapped. While the activity is resumed, a sensor listener passes
 * each raw device angle to orientationChanged. That method locks the screen to portrait or reverse
 * portrait depending on which band the angle falls in. The listener is enabled in onResume and
 * disabled in onPause, so readings only arrive while the screen is in front.
 */
package it.wiz.camst.app.Activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.wiz.camst.R;
import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.app.Engine.MethodsForVersion;

public class Camst_Activity_PostRegistrazione extends AppCompatActivity {
    ImageView Logo ;
    private TextView Title;
    TextView AccediBt,textView2;

    private OrientationEventListener mOrientationListener;
    private static final int PORTRAIT = 0;
    private static final int REVERSE_PORTRAIT = 180;
    private static final int UNKNOWN = -1;
    /**
     * Half-width of each accepted band: portrait covers 315 through 360 and 0 through 45 degrees,
     * reverse portrait covers 135 through 225.
     */
    private static final int OFFSET = 45;
    private static final int PORTRAIT_START = 360 - OFFSET;
    private static final int PORTRAIT_END = 0 + OFFSET;
    private static final int REVERSE_PORTRAIT_START = REVERSE_PORTRAIT - OFFSET;
    private static final int REVERSE_PORTRAIT_END = REVERSE_PORTRAIT + OFFSET;

    private OrientationChangeListener mListener;
    /**
     * Last orientation requested; it is null until the first matching reading, so the first
     * reading inside either band always triggers a request.
     */
    private CurrentOrientation mCurrentOrientation;

    enum CurrentOrientation {
        PORTRAIT, REVERSE_PORTRAIT
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_post_registrazione);

        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                orientationChanged(orientation);
            }
        };

        // Title and textView2 both look up R.id.textView2, so both variant branches below recolor
        // the same view.
        Title = findViewById(R.id.textView2);
        AccediBt = findViewById(R.id.bt_registrazione);
        textView2 = findViewById(R.id.textView2);

        if(MethodsForVersion.isCartaOk()){
            AccediBt.setBackgroundTintList(MethodsForVersion.getRossoCartaok());
            Title.setTextColor(MethodsForVersion.getRossoCartaok());
        }


        AccediBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alert.StartActivity(Camst_Activity_PostRegistrazione.this,Camst_Activity_Login.class);
            }
        });

        if(MethodsForVersion.isTavolamica()){
            AccediBt.setBackgroundTintList(MethodsForVersion.getArancioScuro());
            textView2.setTextColor(getResources().getColor(R.color.cl_arancio_scuro));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mOrientationListener.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOrientationListener.disable();
    }

    /**
     * Called for every sensor reading; the comparison with mCurrentOrientation means
     * setRequestedOrientation and the listener fire only when the band changes, not on every
     * reading.
     */
    private void orientationChanged(int orientation) {
        // -1 is what OrientationEventListener reports when the angle can't be determined, for
        // example with the device lying flat; returning keeps the current lock.
        if (orientation == -1){
            return;
        }

     // The portrait band wraps past 0, so the test uses OR rather than AND: 350 passes through the
     // >= 315 test and 20 through the <= 45 test.
     if (orientation >= PORTRAIT_START || orientation <= PORTRAIT_END) {
            if (mCurrentOrientation != CurrentOrientation.PORTRAIT) {
                mCurrentOrientation = CurrentOrientation.PORTRAIT;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (mListener != null) {
                    mListener.onPortrait();
                }
            }
            return;
        }

        // Example: 200 lies in 135..225 and selects reverse portrait; 90 or 270 match neither band
        // and leave the current lock unchanged.
        if (orientation >= REVERSE_PORTRAIT_START && orientation <= REVERSE_PORTRAIT_END) {
            if (mCurrentOrientation != CurrentOrientation.REVERSE_PORTRAIT) {
                mCurrentOrientation = CurrentOrientation.REVERSE_PORTRAIT;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                if (mListener != null) {
                    mListener.onReversePortrait();
                }
            }
            return;
        }
    }

    interface OrientationChangeListener {
        void onPortrait();

        void onReversePortrait();
    }


}
