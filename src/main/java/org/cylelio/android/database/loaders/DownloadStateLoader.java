/*
 * Loads saved episodes, then rebuilds the typed list into a download queue. Episodes whose status
 * is IN_PROGRESS or FAILED are set to PENDING and placed at the front. PENDING ones go to the
 * back, and episodes in any other status are left out of the list. The cursor itself is returned
 * unchanged.
 */
package org.cylelio.android.database.loaders;

import android.content.Context;
import android.database.Cursor;

import java.util.LinkedList;

import org.cylelio.android.models.DownloadStatus;
import org.cylelio.android.models.Episode;

public class DownloadStateLoader extends SavedEpisodesLoader
{
    public DownloadStateLoader(Context context)
    {
        super(context);
    }

    @Override
    public Cursor loadInBackground()
    {
        Cursor cursor = super.loadInBackground();
        if (loadedResources != null && !loadedResources.isEmpty())
        {
            // Interrupted or failed downloads are requeued first, followed by pending ones
            LinkedList<Episode> queue = new LinkedList<Episode>();
            for (Episode episode : loadedResources)
            {
                switch (episode.getDownloadStatus())
                {
                    case IN_PROGRESS:
                    case FAILED:
                        episode.setDownloadStatus(DownloadStatus.PENDING);
                        // addFirst reverses these episodes' relative order: A then B, both FAILED,
                        // end up as B, A at the head of the queue.
                        queue.addFirst(episode);
                        break;
                    case PENDING:
                        queue.add(episode);
                }
            }
            loadedResources = queue;
        }
        return cursor;
    }
}
