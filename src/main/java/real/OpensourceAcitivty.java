/*
 * A static screen: full screen, no title bar, and the open-source notices layout, with no logic of
 * its own.
 */
package real;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import vila.android.pro.photo.R;

/**
 * Shows the open-source notices of the libraries the app uses; the text comes from the layout.
 */
public class OpensourceAcitivty extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.opensource_layout);
    }
}
