// Stand-in for the support library's ActionProvider (served only as an AAR): the framework's
// android.view.ActionProvider under the support name.
package android.support.v4.view;

import android.content.Context;

/**
 * Extends the framework class here; the library's ActionProvider extends Object.
 */
public abstract class ActionProvider extends android.view.ActionProvider {

    public ActionProvider(Context context) {
        super(context);
    }
}
