/*
 * Holds one audio entry from an episode's JSON: its file name, air date, length, and the
 * per-format extensions under "audioMeta".
 */
package org.cylelio.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EpisodeAudio {

    @SerializedName("fileName")
    private String fileName;

    @SerializedName("airDate")
    private String airDate;

    /**
     * Boxed, so it stays null when the JSON omits the length.
     */
    @SerializedName("audioLength")
    private Integer audioLength;

    /**
     * Null when the JSON has no audioMeta key.
     */
    @SerializedName("audioMeta")
    private ArrayList<EpisodeAudioExtension> extensions;

    public String getFileName() {
        return fileName;
    }

    public String getAirDate() {
        return airDate;
    }

    public Integer getAudioLength() {
        return audioLength;
    }

    public ArrayList<EpisodeAudioExtension> getExtensions() {
        return extensions;
    }
}
