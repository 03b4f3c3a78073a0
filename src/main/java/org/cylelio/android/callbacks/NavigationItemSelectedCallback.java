/*
 * Notified with the navigation item that was selected.
 */
package org.cylelio.android.callbacks;

import org.cylelio.android.models.WburNavItem;

public interface NavigationItemSelectedCallback {
  void onItemSelected(WburNavItem item);
}
