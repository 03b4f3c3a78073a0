/*
 * Drives the history screen: a collapsing header with three counts (hours streamed, saved
 * episodes, donations) above tabs whose pages are the listening and donation history fragments.
 * onCreateView binds views, derives scroll distances from dimensions, and ties app-bar scrolling
 * to the toolbar rule's fade and the tab shadow's position. It then fills the stats. The hours
 * come straight from shared preferences, while the other two counts arrive from two loaders with
 * separate callbacks. Whichever stat first turns out non-zero expands the header, and
 * statsViewExpanded keeps that from happening more than once per created view.
 */
package org.cylelio.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.cylelio.android.R;
import org.cylelio.android.ToolbarHost;
import org.cylelio.android.analytics.AnalyticsKeys;
import org.cylelio.android.analytics.AnalyticsScreen;
import org.cylelio.android.database.loaders.DBEpisodesLoader;
import org.cylelio.android.database.loaders.DonationHistoryLoader;
import org.cylelio.android.database.loaders.SavedEpisodesLoader;
import org.cylelio.android.models.DonationHistoryEntry;
import org.cylelio.android.models.Episode;
import org.cylelio.android.utils.DateUtils;

/**
 * Fragment showing listening and donation history tabs with summary stats.
 */
public class HistoryFragment extends WburBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AnalyticsScreen {

    public static final String TAG = HistoryFragment.class.getName();

    /**
     * Distinct ids keep the two loaders in this fragment's LoaderManager from replacing each
     * other.
     */
    public static final int LOADER_ID_SAVED_EPISODES = 0;
    public static final int LOADER_ID_DONATION_HISTORY = 1;

    @BindView(R.id.app_bar)
    public AppBarLayout appBarLayout;

    @BindView(R.id.tabs)
    public TabLayout tabLayout;

    @BindView(R.id.history_viewpager)
    public ViewPager viewPager;

    @BindView(R.id.streamed_hours_count_text)
    public TextView streamedHourCountView;

    @BindView(R.id.saved_shows_count_text)
    public TextView savedShowCountView;

    @BindView(R.id.donated_times_count_text)
    public TextView donationCountView;

    @BindView(R.id.tabs_drop_shadow)
    public View tabsDropShadow;

    private int tabLayoutDisplacementRange;
    private int tabsDropShadowVertOffset;

    private HistoryPagerAdapter pagerAdapter;
    private View toolbarBottomRule;

    /* Indicate whether expanded state animation has already been performed. This allows us to
     only show the expand animation once, to avoid animating the Collapsing Layout anew
     * every time the History Fragment loads new data, even though it doesn't actually expand
     * again. */
    private boolean statsViewExpanded;
    /**
     * The toolbar rule stays fully opaque until the header has moved this fraction of its range,
     * then fades linearly to zero at full collapse.
     */
    private static final float TOOLBAR_BOTTOM_RULE_FADE_THRESHOLD = .65f;

    public HistoryFragment() {
        /* Required empty public constructor*/
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment manager makes the tab pages children of this fragment.
        this.pagerAdapter = new HistoryPagerAdapter(getChildFragmentManager(), getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_history, container, false);
        ButterKnife.bind(this, root);

        setTitle(R.string.history_title);

        // The host activity must implement ToolbarHost; otherwise this cast throws.
        toolbarBottomRule = ((ToolbarHost) getActivity()).getToolbarBottomRule();
        tabsDropShadowVertOffset = getResources().getDimensionPixelSize(R.dimen.history_header_layout_height);
        // Distance the tabs travel between expanded and collapsed: for example, a 200 px header
        // and a 56 px action bar give 144 px. It is the divisor in the alpha calculation.
        tabLayoutDisplacementRange = tabsDropShadowVertOffset
            - getResources().getDimensionPixelSize(R.dimen.action_bar_height);

        viewPager.setAdapter(pagerAdapter);

        // AppBarLayout reports offset 0 when fully expanded and increasingly negative values as it
        // collapses.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                setToolbarBottomRuleBackgroundAlpha(offset);
                setTabsDropShadowOffset(offset);
            }
        });

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Reset so a recreated view may run the expand animation once again.
        statsViewExpanded = false;
        displayHistoryStats();

        return root;
    }

    private void setToolbarBottomRuleBackgroundAlpha(float appBarOffset) {
        float alphaRange = 1.0f - TOOLBAR_BOTTOM_RULE_FADE_THRESHOLD;
        // Example with a 144 px range: offset -72 gives ratio 0.5, below 0.65, so alpha stays 1.
        // Offset -115.2 gives 0.8, which is 0.15 above the threshold; 0.15 / 0.35 ≈ 0.43, so alpha
        // ≈ 0.57. Full collapse gives 0.
        float displacementRatio = Math.abs(appBarOffset / tabLayoutDisplacementRange); // Goes from 0.0 to 1.0
        float displacementAboveThreshold = Math.max(0f, displacementRatio - TOOLBAR_BOTTOM_RULE_FADE_THRESHOLD);
        float offsetAmountFromAlphaRange = displacementAboveThreshold / alphaRange;
        float alpha = 1.0f - offsetAmountFromAlphaRange;
        toolbarBottomRule.setAlpha(alpha);
    }

    private void setTabsDropShadowOffset(float appBarOffset) {
        // Expanded (offset 0) puts the shadow at the header height; as the bar collapses, the
        // negative offset lifts it along with the tabs.
        tabsDropShadow.setTranslationY(tabsDropShadowVertOffset + appBarOffset);
    }

    private void displayHistoryStats() {
        calculateAndDisplayStreamedHourCount();
        calculateAndDisplaySavedEpisodeCount();
        calculateAndDisplayDonationCount();
    }

    private void calculateAndDisplayStreamedHourCount() {
        final Long cumulativeListeningPosition = sharedPreferences.getCumulativeListening();
        // The stored total is divided by DateUtils.NUM_MILLIS_HOUR and floored, so an incomplete
        // unit counts as zero.
        final int numHoursListened = (int) Math.floor((float) cumulativeListeningPosition / DateUtils.NUM_MILLIS_HOUR);
        setHistoryStatText(streamedHourCountView, numHoursListened);

        // Any listening at all expands the header, even when the floored count shown is 0.
        if (cumulativeListeningPosition > 0) {
            showHistoryStats();
        }
    }

    private void calculateAndDisplaySavedEpisodeCount() {
        // forceLoad starts a fetch even when initLoader hands back an existing loader, so each
        // view creation recounts.
        getLoaderManager().initLoader(LOADER_ID_SAVED_EPISODES, null, this).forceLoad();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id is not checked: only the saved-episodes loader uses these callbacks, since the
        // donation loader has its own.
        return new SavedEpisodesLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The count comes from the loader's episode list, cast through DBEpisodesLoader; the
        // Cursor argument is unused.
        final List<Episode> episodes = ((DBEpisodesLoader) loader).getEpisodes();
        // A null list becomes a null count, which shows the empty-count text rather than 0.
        final Integer numEpisodes = (episodes != null) ? episodes.size() : null;
        setHistoryStatText(savedShowCountView, numEpisodes);

        if ((numEpisodes != null) && (numEpisodes > 0)) {
            showHistoryStats();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public AnalyticsKeys.ScreenName getAnalyticsScreenName() {
        return AnalyticsKeys.ScreenName.HISTORY;
    }

    private void calculateAndDisplayDonationCount() {
        // Anonymous callbacks keep donation results apart from this fragment's own onLoadFinished,
        // which assumes an episodes loader.
        getLoaderManager().initLoader(LOADER_ID_DONATION_HISTORY, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new DonationHistoryLoader(getActivity());
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                final List<DonationHistoryEntry> historyEntries = ((DonationHistoryLoader) loader).getEntries();
                final Integer numDonationEntries = (historyEntries != null) ? historyEntries.size() : null;
                setHistoryStatText(donationCountView, numDonationEntries);

                if ((numDonationEntries != null) && (numDonationEntries > 0)) {
                    showHistoryStats();
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        }).forceLoad();
    }

    private void setHistoryStatText(TextView view, Integer n) {
        // Only null uses the placeholder; 0 is shown as a numeral.
        String text = (n != null) ? getResources().getString(R.string.numeral, n)
            : getResources().getString(R.string.history_stats_empty_count);
        view.setText(text);
    }

    private void showHistoryStats() {
        // Up to three stats may call this; the flag lets only the first one animate the header
        // open.
        if (!statsViewExpanded) {
            statsViewExpanded = true;
            appBarLayout.setExpanded(true, true);
        }
    }

    /**
     * Constant order sets tab order: LISTENING is position 0 and DONATION position 1.
     */
    public enum HistoryType {
        LISTENING(R.string.listening_history_title),
        DONATION(R.string.donation_history_title);

        private final int titleResId;

        private HistoryType(int titleResId) {
            this.titleResId = titleResId;
        }

        public static HistoryType getType(int position) {
            // Position is used as an ordinal; a value outside 0 to count-1 throws
            // ArrayIndexOutOfBoundsException.
            return HistoryType.values()[position];
        }

        public String getTitle(Context context) {
            return context.getResources().getString(titleResId);
        }
    }

    public static class HistoryPagerAdapter extends FragmentPagerAdapter {

        private final Context context;

        public HistoryPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            switch (HistoryType.getType(position)) {
                case LISTENING:
                    return new ListeningHistoryFragment();
                case DONATION:
                    return new DonationHistoryFragment();
            }

            // Reached only if a HistoryType constant has no case above.
            return null;
        }

        @Override
        public int getCount() {
            // Page count follows the enum, so adding a constant needs a matching case in getItem.
            return HistoryType.values().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return HistoryType.getType(position).getTitle(context);
        }
    }
}
