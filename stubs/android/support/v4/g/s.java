// Stand-in for the support library's MenuItemCompatHoneycomb (served only as an AAR), as
// MenuItemCompat calls it: hands on to the MenuItem's own action-view and show-as-action calls.
package android.support.v4.g;

import android.view.MenuItem;
import android.view.View;

class s {

    static MenuItem a(MenuItem item, View view) {
        return item.setActionView(view);
    }

    static View a(MenuItem item) {
        return item.getActionView();
    }

    static void a(MenuItem item, int actionEnum) {
        item.setShowAsAction(actionEnum);
    }

    static MenuItem b(MenuItem item, int resId) {
        return item.setActionView(resId);
    }
}
