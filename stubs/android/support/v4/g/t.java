// Stand-in for the support library's MenuItemCompatIcs (served only as an AAR), as MenuItemCompat
// calls it: hands on to the MenuItem's own expandActionView and isActionViewExpanded.
package android.support.v4.g;

import android.view.MenuItem;

class t {

    static boolean a(MenuItem item) {
        return item.expandActionView();
    }

    static boolean b(MenuItem item) {
        return item.isActionViewExpanded();
    }
}
