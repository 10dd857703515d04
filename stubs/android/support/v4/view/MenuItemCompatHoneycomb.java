// Stand-in for the support library's MenuItemCompatHoneycomb (served only as an AAR), as
// MenuItemCompat calls it: hands on to the MenuItem's own action-view and show-as-action calls.
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

class MenuItemCompatHoneycomb {

    static MenuItem setActionView(MenuItem item, View view) {
        return item.setActionView(view);
    }

    static View getActionView(MenuItem item) {
        return item.getActionView();
    }

    static void setShowAsAction(MenuItem item, int actionEnum) {
        item.setShowAsAction(actionEnum);
    }

    static MenuItem setActionView(MenuItem item, int resId) {
        return item.setActionView(resId);
    }
}
