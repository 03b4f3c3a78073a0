/*
 * Base fragment that gives subclasses shared services and toolbar access. onAttach fetches the
 * analytics logger and the preferences instance, so subclasses must call super.onAttach before
 * they use either one. onResume reports a screen name only for subclasses that implement
 * AnalyticsScreen. The toolbar helpers forward to the host activity.
 */
package org.cylelio.android.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import org.cylelio.android.ToolbarHost;
import org.cylelio.android.analytics.AnalyticsLogger;
import org.cylelio.android.analytics.AnalyticsManager;
import org.cylelio.android.analytics.AnalyticsScreen;
import org.cylelio.android.utils.WburSharedPreferences;

public abstract class WburBaseFragment extends Fragment {
    protected AnalyticsLogger analyticsLogger;
    protected WburSharedPreferences sharedPreferences;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        analyticsLogger = AnalyticsManager.getLogger();
        sharedPreferences = WburSharedPreferences.getInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen reports it again.
        setAnalyticsScreenName();
    }

    protected void setAnalyticsScreenName() {
        // Fragments without AnalyticsScreen report nothing.
        if (this instanceof AnalyticsScreen) {
            analyticsLogger.setScreenName(((AnalyticsScreen) this).getAnalyticsScreenName());
        }
    }

    public Toolbar getToolbar() {
        // Requires an attached host activity that implements ToolbarHost; other hosts fail on the
        // cast.
        return ((ToolbarHost) getActivity()).getToolbar();
    }

    public void setTitle(int resId) {
        ((ToolbarHost) getActivity()).setToolbarTitle(resId);
    }

    public void setImageLogo() {
        ((ToolbarHost) getActivity()).setToolbarLogo();
    }
}
