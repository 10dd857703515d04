/*
 * Routes action-view, show-as-action, action-provider and expand calls on a MenuItem to whatever
 * can handle them on the running device. Each public method first checks whether the item is a
 * SupportMenuItem and, if so, calls that interface directly. Any other item falls through to IMPL,
 * a version-specific strategy picked once in the static initializer by SDK level. BaseImpl does
 * nothing, HoneycombImpl forwards to MenuItemCompatHoneycomb, and IcsImpl also forwards expand
 * queries to MenuItemCompatIcs. setActionProvider has no strategy path and works only on
 * SupportMenuItem.
 */
package android.support.v4.view;

import android.os.Build;
import android.support.v4.internal.view.SupportMenuItem;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

public final class MenuItemCompat
{
  interface MenuVersionImpl
  {
    public abstract MenuItem setActionView(MenuItem item, View view);

    public abstract View getActionView(MenuItem item);

    public abstract void setShowAsAction(MenuItem item, int actionEnum);

    public abstract MenuItem setActionView(MenuItem item, int resId);

    public abstract boolean expandActionView(MenuItem item);

    public abstract boolean isActionViewExpanded(MenuItem item);
  }

  /**
   * Fallback for SDK levels below 11. Every call is a no-op: setters return the item unchanged,
   * getActionView yields null, and both expand queries yield false.
   */
  static class BaseImpl
    implements MenuVersionImpl
  {
    @Override
    public boolean expandActionView(MenuItem item) {
      return false;
    }

    @Override
    public View getActionView(MenuItem item) {
      return null;
    }

    @Override
    public boolean isActionViewExpanded(MenuItem item) {
      return false;
    }

    @Override
    public MenuItem setActionView(MenuItem item, View view) {
      return item;
    }

    @Override
    public MenuItem setActionView(MenuItem item, int resId) {
      return item;
    }

    @Override
    public void setShowAsAction(MenuItem item, int actionEnum) {
    }
  }

  /**
   * Used on SDK 11 through 13 and as the base of IcsImpl. Action views and show-as-action go to
   * MenuItemCompatHoneycomb, while expansion is always reported as false.
   */
  static class HoneycombImpl
    implements MenuVersionImpl
  {
    @Override
    public MenuItem setActionView(MenuItem item, View view) {
      return MenuItemCompatHoneycomb.setActionView(item, view);
    }

    @Override
    public View getActionView(MenuItem item) {
      return MenuItemCompatHoneycomb.getActionView(item);
    }

    @Override
    public void setShowAsAction(MenuItem item, int actionEnum) {
      MenuItemCompatHoneycomb.setShowAsAction(item, actionEnum);
    }

    @Override
    public MenuItem setActionView(MenuItem item, int resId) {
      return MenuItemCompatHoneycomb.setActionView(item, resId);
    }

    @Override
    public boolean expandActionView(MenuItem item) {
      return false;
    }

    @Override
    public boolean isActionViewExpanded(MenuItem item) {
      return false;
    }
  }

  /**
   * Used on SDK 14 and above; it inherits the Honeycomb forwarding and replaces only the two
   * expansion methods.
   */
  static class IcsImpl extends HoneycombImpl
  {
    @Override
    public boolean expandActionView(MenuItem item) {
      return MenuItemCompatIcs.expandActionView(item);
    }

    @Override
    public boolean isActionViewExpanded(MenuItem item) {
      return MenuItemCompatIcs.isActionViewExpanded(item);
    }
  }

  public static abstract interface OnActionExpandListener
  {
    public abstract boolean onMenuItemActionExpand(MenuItem item);

    public abstract boolean onMenuItemActionCollapse(MenuItem item);
  }

  static MenuVersionImpl IMPL;

  /**
   * A non-support item is left untouched: the call only logs a warning and returns the same item.
   * Callers therefore cannot tell from the return value whether the provider was attached.
   */
  public static MenuItem setActionProvider(MenuItem item, ActionProvider provider) {
		if ((item instanceof SupportMenuItem)) {
			item = ((SupportMenuItem)item).setSupportActionProvider(provider);
		} else {
			Log.w("MenuItemCompat", "setActionProvider: item does not implement SupportMenuItem; ignoring");
		}
		return item;
	}
  
  public static MenuItem setActionView(MenuItem item, View actionView) {
    if ((item instanceof SupportMenuItem))
      item = ((SupportMenuItem)item).setActionView(actionView);
    else {
      return IMPL.setActionView(item, actionView);
    }
    return item;
  }

  public static View getActionView(MenuItem item)
  {
    if ((item instanceof SupportMenuItem))
      return ((SupportMenuItem)item).getActionView();
    return IMPL.getActionView(item);
  }

  /**
   * For plain items below SDK 11 this has no effect, because BaseImpl ignores the flags.
   */
  public static void setShowAsAction(MenuItem item, int actionEnum)
  {
    if ((item instanceof SupportMenuItem))
      ((SupportMenuItem)item).setShowAsAction(actionEnum);
    else
      IMPL.setShowAsAction(item, actionEnum);
  }

  public static MenuItem setActionView(MenuItem item, int resId)
  {
    if ((item instanceof SupportMenuItem)) {
      item = ((SupportMenuItem)item).setActionView(resId);
    }
    else {
      return IMPL.setActionView(item, resId);
    }
    return item;
  }

  public static boolean expandActionView(MenuItem item) {
    if ((item instanceof SupportMenuItem))
      return ((SupportMenuItem)item).expandActionView();
    return IMPL.expandActionView(item);
  }

  public static boolean isActionViewExpanded(MenuItem item) {
    if ((item instanceof SupportMenuItem))
      return ((SupportMenuItem)item).isActionViewExpanded();
    return IMPL.isActionViewExpanded(item);
  }

  static {
		// Checks run from the highest level down, so a device on SDK 14 gets IcsImpl even though
		// it also passes the Honeycomb test.
		if (Build.VERSION.SDK_INT >= 14)
			IMPL = new IcsImpl();
		else if (Build.VERSION.SDK_INT >= 11)
			IMPL = new HoneycombImpl();
		else
			IMPL = new BaseImpl();
	}
  
}
