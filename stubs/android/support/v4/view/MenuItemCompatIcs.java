// Stand-in for the support library's MenuItemCompatIcs (served only as an AAR), as MenuItemCompat
// calls it: hands on to the MenuItem's own expandActionView and isActionViewExpanded.
package android.support.v4.view;

import android.view.MenuItem;

class MenuItemCompatIcs {

    static boolean expandActionView(MenuItem item) {
        return item.expandActionView();
    }

    static boolean isActionViewExpanded(MenuItem item) {
        return item.isActionViewExpanded();
    }
}
