/*
 * Loads a program's episodes from its RSS feed through RssFeedManager, attaches the program, and
 * stamps each of the episode's audio extensions with the episode id. prepareEpisode is static so
 * that CheckNewEpisodePresenter can apply the same step to feeds it fetches itself.
 */
package org.cylelio.android.net.loaders;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

import org.cylelio.android.models.Episode;
import org.cylelio.android.models.EpisodeAudioExtension;
import org.cylelio.android.models.Program;
import org.cylelio.android.net.RssFeedManager;

public class RssEpisodesLoader extends AbstractEpisodeLoader<Episode> {

    public RssEpisodesLoader(Context context, Program program) {
        super(context, program);
    }

    @Override
    protected List<Episode> loadNetResources() {
        // The feed URL comes from the program given at construction.
        return RssFeedManager.getInstance().getEpisodes(program.getRssUrl());
    }

    @Override
    protected Episode prepareResource(Episode episode) {
        episode = super.prepareResource(episode);
        return prepareEpisode(episode);
    }

    @NonNull
    public static Episode prepareEpisode(Episode episode) {
        // Tie episode audios to episode
        List<EpisodeAudioExtension> audioExtensions = episode.getExtensions();
        for (EpisodeAudioExtension extension : audioExtensions) {
            extension.setId(episode.getId());
        }
        return episode;
    }
}
