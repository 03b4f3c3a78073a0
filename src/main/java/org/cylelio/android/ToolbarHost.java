/*
 * Exposes a host's Toolbar and bottom rule view, and sets its logo and title.
 */
package org.cylelio.android;

import android.support.v7.widget.Toolbar;
import android.view.View;

public interface ToolbarHost {

    Toolbar getToolbar();

    View getToolbarBottomRule();

    void setToolbarLogo();

    void setToolbarTitle(int resId);
}
