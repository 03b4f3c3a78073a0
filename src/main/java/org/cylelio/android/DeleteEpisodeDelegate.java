/*
 * Asks the user to confirm removing a saved episode. On confirmation it unsaves the episode,
 * persists that, deletes its local copy and reports it to the Callback. The episode is held in a
 * field between showing the dialog and the positive answer, so one confirmation is handled at a
 * time.
 */
package org.cylelio.android;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import org.cylelio.android.models.Episode;
import org.cylelio.android.views.ConfirmationDialog;
import org.cylelio.android.views.ConfirmationDialog.DialogHost;

public class DeleteEpisodeDelegate implements DialogHost {

    private AppCompatActivity activity;
    private Toast currentToast;
    private Episode episode;
    private Callback callback;

    public DeleteEpisodeDelegate(AppCompatActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void showDeleteSavedContentDialog(Episode episode) {
        // Remembered here because the dialog callbacks receive only the dialog and a tag.
        this.episode = episode;
        ConfirmationDialog dialog = ConfirmationDialog.newInstance(episode.getId(),
                R.string.dialog_unsave_episode_title, R.string.dialog_unsave_episode_body);
        dialog.show(activity.getSupportFragmentManager(), null);
        dialog.setHost(this);
    }

    public void showToast(int message) {
        // Cancelling the previous toast keeps rapid messages from queueing behind each other.
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        currentToast.show();
    }

    @Override
    public void onPositiveAction(ConfirmationDialog dialog, String tag) {
        dialog.dismiss();

        // DELETE
        episode.setSaved(false, activity);
        episode.update(activity);
        episode.deleteFromLocalStorage(activity);
        callback.onEpisodeDeleted(episode);
        // Cleared once handled; the next showDeleteSavedContentDialog sets it again.
        episode = null;
    }

    @Override
    public void onNegativeAction(ConfirmationDialog dialog, String tag) {
        dialog.dismiss();
    }

    public interface Callback {
        void onEpisodeDeleted(Episode episode);
    }
}
