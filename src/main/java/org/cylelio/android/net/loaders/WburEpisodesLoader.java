/*
 * Loads one page of a program's episodes through RestClient using the program's channel, keeps
 * episodes with an id, a headline and audio extensions, and copies the audio's fields onto the
 * episode itself. The static hasAudioExtensions and prepareEpisode are shared with
 * CheckNewEpisodePresenter, which runs the check before prepareEpisode in the same way isSupported
 * runs before prepareResource here.
 */
package org.cylelio.android.net.loaders;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.cylelio.android.models.Episode;
import org.cylelio.android.models.EpisodeAudio;
import org.cylelio.android.models.Program;
import org.cylelio.android.net.RestClient;
import org.cylelio.android.utils.MediaContentIdUtils;

public class WburEpisodesLoader extends AbstractEpisodeLoader<Episode> {

    /**
     * Page number passed unchanged to RestClient.getProgramEpisodes; getPage exposes it to
     * callers.
     */
    private final int page;

    public WburEpisodesLoader(Context context, Program program, int page) {
        super(context, program);
        this.page = page;
    }

    @Override
    protected List<Episode> loadNetResources() {
        return RestClient.getProgramEpisodes(program.getChannel(), page);
    }

    @Override
    protected boolean isSupported(Episode episode) {
        return super.isSupported(episode) &&
                !TextUtils.isEmpty(episode.getId()) &&
                !TextUtils.isEmpty(episode.getHeadline()) &&
                hasAudioExtensions(episode);
    }

    /**
     * prepareEpisode needs this; the new-episode check leaves out the episodes that fail it too.
     */
    public static boolean hasAudioExtensions(Episode episode) {
        return episode.getAudio() != null && episode.getAudio().getExtensions() != null;
    }

    @Override
    protected Episode prepareResource(Episode episode) {
        // super attaches the program first, then the audio fields are flattened into the episode.
        episode = super.prepareResource(episode);
        return prepareEpisode(episode);
    }

    public static Episode prepareEpisode(Episode episode) {
        // Flatten representative audio resource into episode
        EpisodeAudio audio = episode.getAudio();
        episode.setAirDate(audio.getAirDate());
        episode.setAudioDuration(audio.getAudioLength());
        episode.setFileName(audio.getFileName());
        episode.setExtensions(audio.getExtensions());

        return MediaContentIdUtils.convertWburIdToGuid(episode);
    }

    public int getPage() {
        return page;
    }

}
