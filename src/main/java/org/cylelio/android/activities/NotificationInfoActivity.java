/*
 * Explains episode notifications and lets the user turn them on. onCreate reads the stored setting
 * once to show either the got-it button alone or the not-now and enable pair. Enabling writes the
 * preference and returns RESULT_OK to the caller; every other exit shown finishes without setting
 * a result.
 */
package org.cylelio.android.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import org.cylelio.android.R;

public class NotificationInfoActivity extends BaseActivity {

  @BindView(R.id.toolbar) Toolbar toolbar;

  @BindView(R.id.notification_info_not_now_button) Button notNowButton;
  @BindView(R.id.notification_info_button_container) LinearLayout buttonContainer;
  @BindView(R.id.notification_info_enable_button) Button enableButton;
  @BindView(R.id.notification_info_got_it_button) Button gotItButton;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // When notifications are already on there is nothing to ask, so only got-it is shown.
    if (sharedPreferences.isEpisodeNotificationEnabled()) {
      buttonContainer.setVisibility(View.GONE);
      gotItButton.setVisibility(View.VISIBLE);
    } else {
      buttonContainer.setVisibility(View.VISIBLE);
      gotItButton.setVisibility(View.GONE);
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar up arrow closes the screen the same way back does.
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override protected int getContentView() {
    return R.layout.activity_notification_info;
  }

  @OnClick(R.id.notification_info_not_now_button) void onNotNowClicked() {
    finish();
  }

  @OnClick(R.id.notification_info_enable_button) void onEnableClicked() {
    sharedPreferences.setEpisodeNotificationEnabled();
    // The result is set before finish so the caller receives it.
    setResult(RESULT_OK);
    finish();
  }

  @OnClick(R.id.notification_info_got_it_button) void onGotItClicked() {
    finish();
  }
}
