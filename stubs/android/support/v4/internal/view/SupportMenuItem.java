// Stand-in for the support library's SupportMenuItem (served only as an AAR): a MenuItem that
// also takes a support ActionProvider through setSupportActionProvider.
package android.support.v4.internal.view;

import android.support.v4.view.ActionProvider;
import android.view.MenuItem;

/**
 * Only the setter is declared here, without the library's getSupportActionProvider.
 */
public interface SupportMenuItem extends MenuItem {

    SupportMenuItem setSupportActionProvider(ActionProvider provider);
}
