/*
 * Rewrites program and episode ids in place into GUID form and returns the same object for
 * chaining.
 */
package org.cylelio.android.utils;

import org.cylelio.android.models.Episode;
import org.cylelio.android.models.Program;

public class MediaContentIdUtils {

    public static final String EPISODE_GUID_PREFIX = "00000000-0000-0000-0000-0000";
    public static final String PROGRAM_GUID_DELIMITER = ":";

    public static <T extends Program> T convertWburIdToGuid(T program) {
        // A missing type falls back to "program", so the id becomes id:program.
        String type = StringUtils.isEmpty(program.getType()) ? "program" : program.getType();
        program.setId(getProgramGuid(program.getId(), type));
        return program;
    }

    public static <T extends Episode> T convertWburIdToGuid(T episode) {
        episode.setId(getEpisodeGuid(episode.getId()));
        return episode;
    }

    public static String getProgramGuid(String programId, String type) {
        // Either part empty yields an empty string instead of a half-built id.
        return StringUtils.isEmpty(programId) || StringUtils.isEmpty(type)
                ? ""
                : programId + PROGRAM_GUID_DELIMITER + type;
    }

    public static String getEpisodeGuid(String episodeId) {
        if (StringUtils.isEmpty(episodeId)) {
            return "";
        } else if (!episodeId.contains("-")) {
            // The numeric id becomes eight lowercase hex digits after the prefix, e.g. "255" ends
            // in "000000ff"; a non-numeric id throws NumberFormatException.
            episodeId = EPISODE_GUID_PREFIX + String.format("%08x", Integer.parseInt(episodeId));
        }

        return episodeId;
    }
}
