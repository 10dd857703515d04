// Stand-in for the support library's ActionBar (served only as an AAR): hide() hides the activity's
// framework action bar. A window without a title has no bar, and then there is nothing to hide.
package android.support.v7.app;

/**
 * Concrete here, while the library's ActionBar is abstract.
 */
public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void hide() {
        if (bar != null) {
            bar.hide();
        }
    }
}
