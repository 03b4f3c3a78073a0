/*
 * Shows an about screen inside the shared base layout. It fills in a version label and turns the
 * shared toolbar into a titled bar with a black back arrow that closes the screen. It also listens
 * on the app bus for playback status, so the inherited equalizer indicator stays in step with the
 * player while this screen is in front.
 */
package org.cylelio.android.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.otto.Subscribe;

import org.cylelio.android.R;
import org.cylelio.android.analytics.AnalyticsKeys;
import org.cylelio.android.analytics.AnalyticsScreen;
import org.cylelio.android.events.OttoEvent;

public class AboutWburActivity extends BaseEqualizerActivity
        implements AnalyticsScreen {

    public static final String TAG = "AboutWburActivity";

    @BindView(R.id.version_number) TextView versionName;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.home_image_view) View homeSettingButton;
    @BindView(R.id.toolbar_title) TextView toolbarTitle;
    @BindView(R.id.toobar_wbur_logo) ImageView toolbarWburLogo;


    /**
     * BaseActivity inflates this layout into its container before binding views, so every id bound
     * above must exist in it.
     */
    @Override protected int getContentView() {
        return R.layout.activity_about_wbur;
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        versionName.setText("2.0.8");
        setupToolbar();
    }

    @Override
    public AnalyticsKeys.ScreenName getAnalyticsScreenName() {
        return AnalyticsKeys.ScreenName.ABOUT;
    }

    /**
     * Otto delivers this only while the activity is registered on the bus, which BaseActivity does
     * between onResume and onPause.
     */
    @Subscribe public void playbackStatusEvent(OttoEvent.PlaybackStatusEvent event) {
        updateEqualizerUi(event);
    }

    /**
     * Hides the logo and home button that the shared toolbar layout carries and shows a plain
     * title instead.
     */
    private void setupToolbar() {
        toolbar.setContentInsetsAbsolute(0,0);
        toolbarWburLogo.setVisibility(View.GONE);
        toolbarTitle.setText(R.string.toolbar_about_title);
        toolbarTitle.setVisibility(View.VISIBLE);
        homeSettingButton.setVisibility(View.GONE);

        // getDrawable may return null; the tint is applied only when a drawable exists, and the
        // result, null or not, is then handed to the toolbar.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back, null);
        if (drawable != null) {
            drawable.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.black, null),
                                    PorterDuff.Mode.SRC_IN);
        }
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(view -> finish());
    }
}
