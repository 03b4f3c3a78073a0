package org.cylelio.android.callbacks;

/**
 * Lets a screen react to the back key. Returns true when it handled the key.
 */
public interface OnBackPressedListener {
  boolean onBackPressed();
}
