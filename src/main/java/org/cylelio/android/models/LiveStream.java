/*
 * Gson-mapped live stream entry with a name, type, description and nested format data.
 */
package org.cylelio.android.models;

import com.google.gson.annotations.SerializedName;

public class LiveStream {

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    @SerializedName("description")
    private String description;

    @SerializedName("formats")
    private Formats formats;

    /**
     * Walks formats, hls_rewind_single_segment and urls to the link value, and returns null if any
     * step is missing; the direct URL and the complete-segments format are not consulted.
     */
    public String getLiveStreamUrl() {
        String url = null;

        if (formats != null
                && formats.hlsSingleSegment != null
                && formats.hlsSingleSegment.urls != null) {
            url = formats.hlsSingleSegment.urls.link;
        }

        return url;
    }

    public static class Formats {

        @SerializedName("hls_rewind_single_segment")
        private Format hlsSingleSegment;

        @SerializedName("hls_rewind_complete_segments")
        private Format hlsAllSegments;

        public static class Format {

            @SerializedName("urls")
            private Urls urls;

            @SerializedName("type")
            private String type;

            public static class Urls {

                @SerializedName("direct")
                private String direct;

                @SerializedName("link")
                private String link;

            }
        }
    }
}
