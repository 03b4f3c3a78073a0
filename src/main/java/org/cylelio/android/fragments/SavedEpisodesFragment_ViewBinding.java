/*
 * Stores SavedEpisodesFragment's list view and about layout in its fields and routes clicks on the
 * browse-shows button to the fragment's openListenScreen. The button view is kept so unbind can
 * detach its listener. Unbind releases every reference and may run only once.
 */
package org.cylelio.android.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.cylelio.android.R;

public class SavedEpisodesFragment_ViewBinding implements Unbinder {
  private SavedEpisodesFragment target;

  /**
   * Held only so unbind can remove the click listener set in the constructor.
   */
  private View browseShowsButtonView;

  @UiThread
  public SavedEpisodesFragment_ViewBinding(final SavedEpisodesFragment target, View source) {
    this.target = target;

    View view;
    target.saveEpisodesListView = Utils.findRequiredViewAsType(source, R.id.saved_episodes_list_view, "field 'saveEpisodesListView'", ListView.class);
    target.aboutSaveLayout = Utils.findRequiredView(source, R.id.about_save_layout, "field 'aboutSaveLayout'");
    // The description names the method that needs this view; it appears in the error if the button
    // is absent.
    view = Utils.findRequiredView(source, R.id.browse_shows_button, "method 'openListenScreen'");
    browseShowsButtonView = view;
    // DebouncingOnClickListener ignores a click that follows another before the first has been
    // handled, so a quick double tap opens the listen screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openListenScreen();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SavedEpisodesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.saveEpisodesListView = null;
    target.aboutSaveLayout = null;

    // Removing the listener stops the button from calling into a fragment whose bindings are
    // already cleared.
    browseShowsButtonView.setOnClickListener(null);
    browseShowsButtonView = null;
  }
}
