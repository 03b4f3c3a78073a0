/*
 * Background service that deletes an episode's downloaded file off the main thread and reports the
 * result on the application bus. launchService puts the episode into the intent. onHandleIntent
 * reads it back, asks it to delete its file and posts an EpisodeDeletedEvent carrying the episode
 * and whether the delete succeeded.
 */
package org.cylelio.android.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.squareup.otto.Bus;

import org.cylelio.android.application.WburApplication;
import org.cylelio.android.events.EpisodeDeletedEvent;
import org.cylelio.android.models.Episode;

public class DeleteDownloadedEpisodeService extends IntentService {

    public static void launchService(Context context, Episode episode) {
        Intent intent = new Intent(context, DeleteDownloadedEpisodeService.class);

        if (episode != null) {
            intent.putExtra("episode", episode);
        }

        context.startService(intent);
    }

    public DeleteDownloadedEpisodeService() {
        super("DeleteStoredEpisodeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Episode episode = intent.getParcelableExtra("episode");
        // When there is no episode extra, the result is false and the event carries a null
        // episode.
        boolean success = episode != null ? episode.deleteEpisodeFile(this) : false;

        Bus bus = WburApplication.BUS;
        // If the bus has not been set, no event is posted.
        if (bus != null) {
            bus.post(new EpisodeDeletedEvent(episode, success));
        }
    }
}
