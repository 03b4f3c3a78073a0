/*
 * Connects a NotificationInfoActivity to its views and click handlers. The constructor looks up
 * the toolbar, the button container and three buttons in the given root view and stores them in
 * the activity's fields. It also gives each button a click listener that calls the matching method
 * on the activity. unbind clears those fields and listeners, then lets the parent binding clear
 * its own. The one-argument form roots the lookups at the window's decor view, so the layout must
 * already be set, since each required lookup throws when its id is absent.
 */
package org.cylelio.android.activities;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.cylelio.android.R;

public class NotificationInfoActivity_ViewBinding extends BaseActivity_ViewBinding {
  private NotificationInfoActivity target;

  /**
   * Kept apart from the activity's fields so that unbind can still remove the listeners after it
   * has nulled those fields.
   */
  private View notNowClickable;
  private View enableClickable;
  private View gotItClickable;

  @UiThread
  public NotificationInfoActivity_ViewBinding(NotificationInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NotificationInfoActivity_ViewBinding(final NotificationInfoActivity target, View source) {
    super(target, source);

    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.buttonContainer = Utils.findRequiredViewAsType(source, R.id.notification_info_button_container, "field 'buttonContainer'", LinearLayout.class);
    View view;
    // One lookup serves both the field and the click handler, and the description names both, so a
    // missing id reports either use.
    view = Utils.findRequiredView(source, R.id.notification_info_not_now_button, "field 'notNowButton' and method 'onNotNowClicked'");
    target.notNowButton = Utils.castView(view, R.id.notification_info_not_now_button, "field 'notNowButton'", Button.class);
    notNowClickable = view;
    // DebouncingOnClickListener drops further clicks until the main thread has handled the current
    // one, so a quick double tap calls onNotNowClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNotNowClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.notification_info_enable_button, "field 'enableButton' and method 'onEnableClicked'");
    target.enableButton = Utils.castView(view, R.id.notification_info_enable_button, "field 'enableButton'", Button.class);
    enableClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEnableClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.notification_info_got_it_button, "field 'gotItButton' and method 'onGotItClicked'");
    target.gotItButton = Utils.castView(view, R.id.notification_info_got_it_button, "field 'gotItButton'", Button.class);
    gotItClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onGotItClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NotificationInfoActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.buttonContainer = null;
    target.notNowButton = null;
    target.enableButton = null;
    target.gotItButton = null;

    notNowClickable.setOnClickListener(null);
    notNowClickable = null;
    enableClickable.setOnClickListener(null);
    enableClickable = null;
    gotItClickable.setOnClickListener(null);
    gotItClickable = null;

    // The parent binding clears its own fields last, after this class has dropped all of its
    // references.
    super.unbind();
  }
}
