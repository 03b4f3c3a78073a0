package org.cylelio.android.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import org.cylelio.android.R;
import org.cylelio.android.activities.VideoPlayerActivity;

/**
 * Offers the tutorial video on first launch. The video is started for a result, so the host
 * activity can thank the user once it has been watched to the end.
 */
public class TutorialDialog extends DialogFragment {

  public static final String TAG = TutorialDialog.class.getName();

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.dialog_tutorial, container, false);
    // Must run before DialogFragment sets the dialog's content, which happens after this returns.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

    root.findViewById(R.id.tutorial_watch_button).setOnClickListener(view -> {
      // Started from the activity, so its onActivityResult gets VideoPlayerActivity.REQUEST_CODE.
      VideoPlayerActivity.startActivityForResult(getActivity());
      dismiss();
    });
    root.findViewById(R.id.tutorial_not_now_button).setOnClickListener(view -> dismiss());

    return root;
  }
}
