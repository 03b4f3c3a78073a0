/*
 * Runs the settings screen as the view half of a presenter pair. Taps on the auto-download toggle,
 * the tutorial link and the about link go to the presenter, and the presenter answers through the
 * view methods that redraw the toggle, fill or select donation tabs, or open another screen.
 * Donation data is loaded through a delegate created in onAttach and started from onCreateView,
 * and its finished result goes straight to the presenter. The presenter built here also holds a
 * separate donation-tabs presenter that has this same fragment as its screen. Sending the contact
 * email is handled here directly, without the presenter.
 */
package org.cylelio.android.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import org.cylelio.android.LoadDonationDataDelegate;
import org.cylelio.android.R;
import org.cylelio.android.activities.AboutWburActivity;
import org.cylelio.android.activities.VideoPlayerActivity;
import org.cylelio.android.analytics.AnalyticsKeys;
import org.cylelio.android.analytics.AnalyticsScreen;
import org.cylelio.android.contracts.DonationAmountTabsContract;
import org.cylelio.android.contracts.SettingsContract;
import org.cylelio.android.models.DonationData;
import org.cylelio.android.presenters.DonationAmountTabsPresenter;
import org.cylelio.android.presenters.PresenterConfiguration;
import org.cylelio.android.presenters.SettingsPresenter;

import timber.log.Timber;

public class SettingsFragment extends WburBaseMvpFragment<SettingsContract.Presenter>
        implements LoadDonationDataDelegate.Callback, SettingsContract.View, DonationAmountTabsContract.Screen, AnalyticsScreen {
    public static final String TAG = SettingsFragment.class.getName();

    @BindView(R.id.episode_alert_image_view) ImageView episodeAlertImageView;
    @BindView(R.id.donations_amount_tab_layout) TabLayout donationAmountTabLayout;
    @BindView(R.id.about_wbur_text_view) TextView aboutWburTextView;

    /**
     * Built in onAttach with this fragment's loader manager, and the fragment is its callback;
     * attach comes before view creation, so it exists when onCreateView starts loading.
     */
    private LoadDonationDataDelegate loadDonationDataDelegate;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        loadDonationDataDelegate = new LoadDonationDataDelegate(context, getLoaderManager(), this);
    }

    @Override
    @NonNull
    public SettingsContract.Presenter createPresenter(PresenterConfiguration configuration) {
        // The tabs presenter gets this fragment as its DonationAmountTabsContract.Screen, so both
        // presenters drive the same view.
        DonationAmountTabsPresenter donationAmountTabsPresenter = new DonationAmountTabsPresenter(this, configuration);
        return new SettingsPresenter(this, configuration, donationAmountTabsPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, root);

        setTitle(R.string.settings_title);

        // The toggle image comes from the stored preference each time the view is built, so it is
        // right before any click.
        configureAutoDownloadButton(sharedPreferences.getAutoDownloadStatus());

        // The listener is attached before loading starts; adding a tab to an empty TabLayout
        // selects it, so each rebuild of the tabs reports position 0 to the presenter through this
        // listener.
        prepareSelectAmountTabLayout();
        loadDonationData();
        return root;
    }

    @Override
    public AnalyticsKeys.ScreenName getAnalyticsScreenName() {
        return AnalyticsKeys.ScreenName.SETTINGS;
    }

    @OnClick(R.id.episode_alert_image_view)
    void setEpisodeDownloadAlert() {
        // The image is not changed here; it changes only when the presenter calls
        // configureAutoDownloadButton.
        presenter.onAutoDownloadToggled();
    }

    @Override
    public void onLoadFinished(List<DonationData> data) {
        // The raw loader result is handed over unchanged, and no view is touched in this method.
        presenter.updateDonationData(data);
    }


    @Override
    public void setAmountTabsText(int[] amounts) {
        // Old tabs are cleared first, so a repeat load replaces the tabs instead of adding more.
        donationAmountTabLayout.removeAllTabs();
        // At most three tabs are made: amounts {10, 25, 50, 100} give three tabs and 100 is
        // dropped, while an empty array leaves none.
        for (int i = 0; i < amounts.length && i < 3; i++) {
            TabLayout.Tab tab = donationAmountTabLayout.newTab()
                    .setCustomView(R.layout.select_donation_amount_small_tab_layout);
            tab.setText(getDonationAmountText(amounts[i]));
            donationAmountTabLayout.addTab(tab);
        }
    }

    @Override
    public void setAmountTabSelected(int position) {
        // getTabAt gives null for a position outside the current tabs, such as 3 when there are
        // three tabs, so nothing is selected then.
        TabLayout.Tab tab = donationAmountTabLayout.getTabAt(position);
        if (tab != null) {
            tab.select();
        }
    }

    private void loadDonationData() {
        loadDonationDataDelegate.loadDonationData();
    }

    @Override
    public void configureAutoDownloadButton(boolean autoDownloadEnabled) {
        // Both drawables are loaded on each call, and getContext must be non-null, so this works
        // only while the fragment is attached.
        Drawable onDrawable = ContextCompat.getDrawable(getContext(), R.drawable.btn_episodealerts_on);
        Drawable offDrawable = ContextCompat.getDrawable(getContext(), R.drawable.btn_episodealerts_off);

        episodeAlertImageView.setImageDrawable(autoDownloadEnabled ? onDrawable : offDrawable);
    }

    private void prepareSelectAmountTabLayout() {
        donationAmountTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only new selections are forwarded; unselect and reselect events do nothing.
                presenter.amountTabSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @NonNull private String getDonationAmountText(int amount) {
        // Zero or negative amounts get the placeholder text: 25 is formatted through
        // donation_amount, while 0 uses donation_amount_empty.
        return amount > 0 ? getString(R.string.donation_amount, amount) :
                getString(R.string.donation_amount_empty);
    }

    @OnClick(R.id.watch_tutorial_text_view)
    void onWatchTutorialClicked() {
        presenter.onWatchTutorialClicked();
    }

    @Override
    public void launchTutorialVideo() {
        VideoPlayerActivity.startActivity(getActivity());
    }

    @OnClick(R.id.about_wbur_text_view)
    public void onAboutWburClicked() {
        presenter.onAboutWburClicked();
    }

    @Override
    public void showAboutWburScreen() {
        startActivity(new Intent(getActivity(), AboutWburActivity.class));
    }

    @OnClick(R.id.contact_us_text_view)
    public void sendEmail() {
        // The message/rfc822 type limits the chooser to apps that send email, and EXTRA_EMAIL
        // expects a String array, so the single address is wrapped in one.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{ getString(R.string.contact_email) });
        intent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.email_subject));
        try {
            startActivity(Intent.createChooser(intent,
                    getString(R.string.app_chooser_hint)));
        } catch (ActivityNotFoundException ex) {
            // If no app can take the intent, the error is logged and a short toast is shown, so
            // the screen stays open.
            Timber.e(ex, "No email client installed");
            Toast.makeText(getActivity(), R.string.no_email_installed,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
