// Stand-in for the support library's SupportMenuItem (served only as an AAR): a MenuItem that
// also takes a support ActionProvider through a(...).
package android.support.v4.d.a;

import android.support.v4.g.ActionProvider;
import android.view.MenuItem;

public interface SupportMenuItem extends MenuItem {

    SupportMenuItem a(ActionProvider provider);
}
