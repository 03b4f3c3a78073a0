/*
 * Shows the program schedule as a vertical list. onCreate sets up the toolbar and list, then
 * starts a loader. The loader's result comes back through onLoadFinished into updateSchedule,
 * which refills the list the adapter shares, sorts it by start time and refreshes the adapter.
 * Playback status events from the Otto bus are passed on to the inherited equalizer update.
 */
package org.cylelio.android.activities;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.cylelio.android.R;
import org.cylelio.android.adapters.ScheduleAdapter;
import org.cylelio.android.analytics.AnalyticsKeys;
import org.cylelio.android.events.OttoEvent;
import org.cylelio.android.models.ScheduledProgram;
import org.cylelio.android.net.loaders.ProgramScheduleLoader;

public class ScheduleActivity extends BaseEqualizerActivity implements LoaderManager.LoaderCallbacks<List<ScheduledProgram>> {

  /**
   * The only loader this activity uses; the same id goes to initLoader.
   */
  private static final int LOADER_ID_PROGRAM_SCHEDULE = 0;

  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.back_button) ImageView backButton;
  @BindView(R.id.recyclerview) RecyclerView recyclerView;
  @BindView(R.id.toolbar_title) TextView toolbarTitle;

  /**
   * The adapter on the next line gets this exact list instance, so it must only be mutated and
   * never reassigned, or the adapter would keep showing the old list.
   */
  private List<ScheduledProgram> schedule = new ArrayList<>();
  private ScheduleAdapter scheduleAdapter = new ScheduleAdapter(schedule);

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setSupportActionBar(toolbar);
    setupToolbar();

    // Tells RecyclerView that content changes do not change its own size, so it can skip
    // re-measuring itself on updates.
    recyclerView.setHasFixedSize(true);
    recyclerView.setAdapter(scheduleAdapter);

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(linearLayoutManager);

    loadSchedule();
  }

  private void setupToolbar() {
    toolbarTitle.setText(R.string.actionbar_schedule_title);
    // Zero insets let the custom title and back button sit flush with the toolbar edges.
    toolbar.setContentInsetsAbsolute(0, 0);

    // Hide equalizer placeholder
    equalizerView.setVisibility(View.INVISIBLE);

    // Set back button to black
    int color = Color.BLACK;
    Drawable upArrow = getResources().getDrawable(R.drawable.ic_back);
    // SRC_IN keeps the icon's shape (its alpha) but replaces every drawn pixel's color with black.
    upArrow.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    final ImageView ivBack = toolbar.findViewById(R.id.back_button);
    ivBack.setImageDrawable(upArrow);
    // A background alpha of 0 hides the button's background while the button keeps its place and
    // stays clickable.
    ivBack.getBackground().setAlpha(0);

    // Show back button and remove home icon
    backButton.setVisibility(View.VISIBLE);
    // GONE frees the home icon's space, whereas the equalizer placeholder above uses INVISIBLE and
    // keeps its space.
    toolbar.findViewById(R.id.home_image_view).setVisibility(View.GONE);
  }

  private void loadSchedule() {
    // initLoader returns the existing loader for this id (for example after a rotation) or creates
    // one through onCreateLoader; forceLoad then starts a fetch each time onCreate runs.
    getSupportLoaderManager().initLoader(LOADER_ID_PROGRAM_SCHEDULE, null, this).forceLoad();
  }

  @Override public Loader<List<ScheduledProgram>> onCreateLoader(int id, Bundle args) {
    // id and args are ignored because only one loader is ever requested.
    return new ProgramScheduleLoader(this);
  }

  @Override public void onLoadFinished(Loader<List<ScheduledProgram>> loader, List<ScheduledProgram> scheduledPrograms) {
    updateSchedule(scheduledPrograms);
  }

  /**
   * Nothing to release: the list keeps the last result until the next load replaces it.
   */
  @Override public void onLoaderReset(Loader<List<ScheduledProgram>> loader) {
    // Nop
  }

  /**
   * A null result, from a failed request, is treated as an empty schedule. The list is refilled in
   * place because the adapter was constructed with this same list instance.
   */
  private void updateSchedule(List<ScheduledProgram> scheduledPrograms) {
    schedule.clear();
    if (scheduledPrograms != null) {
      schedule.addAll(scheduledPrograms);
    }
    sortProgramsByStartTime(schedule);
    scheduleAdapter.notifyDataSetChanged();
  }

  /**
   * Sorts in place in ascending start time; Collections.sort is stable, so programs with equal
   * start times keep their loaded order.
   */
  private void sortProgramsByStartTime(List<ScheduledProgram> programs) {
    Collections.sort(programs, new Comparator<ScheduledProgram>() {
      @Override public int compare(ScheduledProgram left, ScheduledProgram right) {
        // Comparing boxed Longs avoids the overflow an int cast of a subtraction would risk; for
        // example, starts of 3600000 and 0 put the 0 program first.
        return Long.valueOf(left.getStartTimeMillis()).compareTo(Long.valueOf(right.getStartTimeMillis()));
      }
    });
  }

  /**
   * Otto delivers each posted PlaybackStatusEvent here.
   */
  @Subscribe public void playbackStatusEvent(OttoEvent.PlaybackStatusEvent event) {
    updateEqualizerUi(event);
  }

  /**
   * Screen name reported to analytics for this activity.
   */
  @Override public AnalyticsKeys.ScreenName getAnalyticsScreenName() {
    return AnalyticsKeys.ScreenName.SCHEDULE;
  }

  @Override protected int getContentView() {
    return R.layout.activity_schedule;
  }
}
