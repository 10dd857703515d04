// Stand-in for the support library's AppCompatActivity (served only as an AAR): a plain Activity
// whose getSupportActionBar() wraps its framework action bar (see ActionBar).
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    /**
     * Never null here; the library's gives null when there is no bar.
     */
    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }
}
