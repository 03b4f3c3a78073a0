package org.cylelio.android.callbacks;

/**
 * Lets a screen react to the back key. The boolean result is passed back to the caller.
 */
public interface OnBackPressedListener {
  boolean onBackPressed();
}
