// Stand-in for the support library's AppCompatActivity (served only as an AAR): a plain Activity
// whose f() gives its action bar (see ActionBar) in place of getSupportActionBar().
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar f() {
        return new ActionBar(getActionBar());
    }
}
