/*
 * Downloads an RSS document with OkHttp and walks it with one pull parser, turning each item
 * element under channel into an Episode. getEpisodes hands the response stream to parseRssFeed,
 * which finds channel, then the first item, then loops over items. readEpisode fills one Episode
 * from the item's child elements, and moveToEndOfCurrentElement skips whatever is left of an
 * element. Items without a headline or a usable enclosure are dropped, and at most EPISODE_LIMIT
 * episodes are returned. getEpisodes returns null on IOException or XmlPullParserException, and
 * also when channel or a first item can't be found.
 */
package org.cylelio.android.net;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.cylelio.android.models.Episode;
import org.cylelio.android.models.EpisodeAudioExtension;
import org.cylelio.android.utils.DateUtils;
import org.cylelio.android.utils.WburUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

/**
 * Shared singleton that fetches and parses RSS feeds. The single pull parser and the
 * previousEpisodeIncludedId flag are instance state used by every call, including across different
 * feeds, so parseRssFeed parses one feed at a time.
 */
public class RssFeedManager {

    public static final String ELEMENT_NAME_CHANNEL = "channel";
    public static final String ELEMENT_NAME_EPISODE = "item";

    public static final String ITUNES_NAMESPACE_PREFIX = "itunes";
    public static final String ELEMENT_ATTR_NAME_EPISODE_EXT_URL = "url";
    public static final String ELEMENT_ATTR_NAME_EPISODE_EXT_LENGTH = "length";

    public static final String ELEMENT_NAME_EPISODE_ID = "guid";
    public static final String ELEMENT_NAME_EPISODE_DESC = "description";
    public static final String ELEMENT_NAME_EPISODE_TITLE = "title";
    public static final String ELEMENT_NAME_EPISODE_DURATION = "duration";
    public static final String ELEMENT_NAME_EPISODE_AIR_DATE = "pubDate";
    public static final String ELEMENT_NAME_EPISODE_EXTENSION = "enclosure";

    /**
     * Caps both the episodes collected and the parser events scanned while searching for the first
     * item.
     */
    public static final int EPISODE_LIMIT = 200;
    private static RssFeedManager instance;
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final XmlPullParser xmlParser = Xml.newPullParser();
    private boolean previousEpisodeIncludedId;


    public static void init() {
        getInstance();
    }

    /**
     * Created lazily on first use; init only forces that creation early.
     */
    public static RssFeedManager getInstance() {
        if (instance == null) {
            instance = new RssFeedManager();
        }

        return instance;
    }


    public List<Episode> getEpisodes(String url) {
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            InputStream response = okHttpClient
                    .newCall(request)
                    .execute()
                    .body()
                    .byteStream();

            return parseRssFeed(response);
        } catch (IOException exception) {
            Timber.e(exception, "rss episodes request failed");
            return null;
        } catch (XmlPullParserException exception) {
            Timber.e(exception, "parsing rss episodes response failed");
            return null;
        }
    }

    public synchronized List<Episode> parseRssFeed(InputStream rssInputStream)
            throws IOException, XmlPullParserException {
        try {
            // With namespaces on, getName returns local names and getPrefix the prefix, so
            // itunes:duration arrives as name duration with prefix itunes; hasText relies on this
            // to tell itunes elements from plain ones.
            xmlParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            xmlParser.setInput(rssInputStream, null);

            // Moves from the document start to the root element's start tag.
            xmlParser.nextTag();

            return readEpisodes();
        } finally {
            rssInputStream.close();
            // Clearing the input keeps the shared parser from holding the closed stream until the
            // next call.
            xmlParser.setInput(null);
        }
    }

    /**
     * Returns null when no channel element is found, or when no item appears within the first
     * EPISODE_LIMIT events after it.
     */
    private List<Episode> readEpisodes() throws IOException, XmlPullParserException {
        if (!moveToChannelElement()) {
            Timber.e("Error parsing rss program: can't move to channel element");
            return null;
        }
        // Steps past the channel start tag; nextTag throws if non-whitespace text comes first.
        xmlParser.nextTag();
        if (!moveToFirstEpisodeElement()) {
            Timber.e("Error parsing rss program: can't move to first episode element");
            return null;
        }

        return parseEpisodeElements();
    }

    @NonNull
    private List<Episode> parseEpisodeElements() throws XmlPullParserException, IOException {
        List<Episode> episodes = new ArrayList<>();

        // Each pass starts at a parser event at channel level: item start tags are read into
        // episodes, other start tags are skipped whole, and end tags or text just advance the
        // parser.
        while (episodes.size() < EPISODE_LIMIT) {
            int parserEventType = xmlParser.getEventType();
            String elementName = xmlParser.getName();

            if ((parserEventType == XmlPullParser.END_TAG && ELEMENT_NAME_CHANNEL.equals(elementName)) ||
                    parserEventType == XmlPullParser.END_DOCUMENT) {
                // return the episodes collected so far
                return episodes;
            }

            if (parserEventType != XmlPullParser.START_TAG) {
                xmlParser.next();
                continue;
            }

            if (ELEMENT_NAME_EPISODE.equals(elementName)) {
                xmlParser.nextTag();
                Episode episode = readEpisode(new Episode());

                if (isEpisodeSupported(episode)) {
                    // Example: items A with id, B without, C with id give [A, C]; B then A gives
                    // [B, A]; two id-less items B1, B2 give [B2], since the second clears the
                    // list. get(0) is in range because isEpisodeSupported requires an extension,
                    // and because the empty-list test comes first, a flag left from an earlier
                    // feed never changes the outcome.
                    if (TextUtils.isEmpty(episode.getId())) {
                        // if this episode has no id, but the previous one had, prefer that one
                        if (episodes.isEmpty() || !previousEpisodeIncludedId) {
                            // just use this one, set it's id as the url of the first audio file
                            episode.setId(episode.getExtensions().get(0).getUrl());
                            episodes.clear();
                            episodes.add(episode);
                            previousEpisodeIncludedId = false;
                        }
                    } else {
                        episodes.add(episode);
                        previousEpisodeIncludedId = true;
                    }
                }
            }

            // After readEpisode the parser sits on the item's end tag, so this returns at once;
            // for other elements it skips their whole subtree.
            moveToEndOfCurrentElement();
        }

        return episodes;
    }

    /**
     * Recurses one call per parser event until a channel start tag or the document end, so stack
     * depth grows with the events before channel.
     */
    private boolean moveToChannelElement() throws IOException, XmlPullParserException {
        switch (xmlParser.getEventType()) {
            case XmlPullParser.START_TAG:
                if (xmlParser.getName().equals(ELEMENT_NAME_CHANNEL)) {
                    return true;
                }
                break;
            case XmlPullParser.END_DOCUMENT:
                // return false if we reach end of document
                return false;
        }

        xmlParser.next();
        return moveToChannelElement();
    }

    private boolean moveToFirstEpisodeElement() throws XmlPullParserException, IOException {
        // Counts parser events, not tags, so text and end tags also use up the EPISODE_LIMIT
        // budget.
        int i = 0;
        while (i < EPISODE_LIMIT) {
            int parserEventType = xmlParser.getEventType();
            String elementName = xmlParser.getName();

            if (parserEventType == XmlPullParser.START_TAG &&
                    ELEMENT_NAME_EPISODE.equals(elementName)) {
                return true;
            }

            try {
                xmlParser.next();
                i++;
            } catch (Exception e) {
                Timber.e(e, "Can't move parser to next tag");
                return false;
            }
        }

        return false;
    }

    /**
     * Entered on the item's first child start tag or on its end tag. Each child is handled and
     * skipped to its end, and the following next lands on a sibling or the item's end tag, where
     * the accumulated episode is returned; recursion deepens by one per event inside the item.
     */
    private Episode readEpisode(Episode episode) throws IOException, XmlPullParserException {

        switch (xmlParser.getEventType()) {
            case XmlPullParser.START_TAG:
                // break out switch and continue execution only if there is another tag
                // that needs to be processed
                switch (xmlParser.getName()) {
                    // hasText moves the parser onto the element's text when the element is
                    // unprefixed; on an empty element it lands on the end tag and returns false,
                    // and moveToEndOfCurrentElement then returns immediately.
                    case ELEMENT_NAME_EPISODE_ID:
                        if (hasText()) {
                            String id = xmlParser.getText();
                            episode.setId(id);
                            // assume that id is the filename
                            episode.setFileName(id);
                        }
                        break;

                    // Prefix matters: itunes:title shares this local name but fails hasText, so
                    // only the plain title sets the headline.
                    case ELEMENT_NAME_EPISODE_TITLE:
                        if (hasText()) {
                            episode.setHeadline(xmlParser.getText());
                        }
                        break;

                    case ELEMENT_NAME_EPISODE_DESC:
                        if (hasText()) {
                            episode.setExcerpt(xmlParser.getText());
                        }
                        break;

                    case ELEMENT_NAME_EPISODE_AIR_DATE:
                        if (hasText()) {
                            String dateString = xmlParser.getText();
                            String airDate = DateUtils.formatDateString(
                                    dateString,
                                    DateUtils.RSS_API_AIR_DATE_PATTERN,
                                    DateUtils.WBUR_API_AIR_DATE_PATTERN
                            );
                            episode.setAirDate(airDate);
                            // The publish date takes the API's form in the station's time zone,
                            // which Episode.getPublishDateInMillis reads.
                            SimpleDateFormat publishDateFormat = new SimpleDateFormat(
                                    DateUtils.WBUR_API_LIVE_BROADCAST_DATE_PATTERN, Locale.US);
                            publishDateFormat.setTimeZone(DateUtils.WBUR_BROADCAST_TIME_ZONE);
                            episode.setPublishDate(publishDateFormat.format(new Date(DateUtils.getDateInMillis(
                                    dateString, DateUtils.RSS_API_AIR_DATE_PATTERN))));
                        }
                        break;

                    case ELEMENT_NAME_EPISODE_DURATION:
                        // Only itunes:duration is read; an unprefixed duration element is ignored.
                        if (hasText(ITUNES_NAMESPACE_PREFIX)) {
                            String humanTimeDuration = xmlParser.getText();
                            episode.setAudioDuration(
                                    WburUtils.getEpisodeDurationSecs(humanTimeDuration));
                        }
                        break;

                    case ELEMENT_NAME_EPISODE_EXTENSION:
                        // Each enclosure passes its own new list to setExtensions, holding one
                        // entry or none.
                        episode.setExtensions(readAudioExtension());
                        break;
                }

                // Leaves the parser on this child's end tag, whether it is still at the start tag,
                // on the text read by hasText, or already at the end.
                moveToEndOfCurrentElement();
                break;

            case XmlPullParser.END_TAG:
                return episode;
        }

        xmlParser.next();
        return readEpisode(episode);
    }

    private List<EpisodeAudioExtension> readAudioExtension() {
        List<EpisodeAudioExtension> audioExtensions = new ArrayList<>();

        // Only unprefixed enclosures with attributes yield an entry; an empty list left on the
        // episode makes isEpisodeSupported reject it.
        if (xmlParser.getPrefix() == null && xmlParser.getAttributeCount() > 0) {
            String extensionUrl = xmlParser.getAttributeValue(
                    null, ELEMENT_ATTR_NAME_EPISODE_EXT_URL);

            if (!TextUtils.isEmpty(extensionUrl)) {
                EpisodeAudioExtension audioExtension = new EpisodeAudioExtension();
                audioExtension.setExtension("mp3");
                audioExtension.setUrl(extensionUrl);

                String bytesLength = xmlParser.getAttributeValue(
                        null, ELEMENT_ATTR_NAME_EPISODE_EXT_LENGTH);

                if (!TextUtils.isEmpty(bytesLength)) {
                    try {
                        // A length beyond int range also throws NumberFormatException and is
                        // logged here like any non-numeric value.
                        audioExtension.setSizeInBytes(Integer.valueOf(bytesLength.trim()));
                    } catch (NumberFormatException e) {
                        // leave the size unset if the length is not a number
                        Timber.e(e, "cannot parse audio length for url %s", extensionUrl);
                    }
                }

                audioExtensions.add(audioExtension);
            }
        }

        return audioExtensions;
    }

    /**
     * Precondition: the parser is inside exactly one open element, at its start tag or its text.
     * Depth counts nested start and end tags; for <a><b/></a> starting at a, b's start gives 2,
     * its end 1, and a's end 0, stopping on a's end tag.
     */
    private void moveToEndOfCurrentElement() throws IOException, XmlPullParserException {
        if (xmlParser.getEventType() == XmlPullParser.END_TAG)
            return;

        int depth = 1;
        while (depth != 0) {
            switch (xmlParser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    private static boolean isEpisodeSupported(Episode episode) {
        if (TextUtils.isEmpty(episode.getHeadline()) ||
                episode.getExtensions() == null || episode.getExtensions().isEmpty()) {
            return false;
        }
        return true;
    }

    private boolean hasText() throws IOException, XmlPullParserException {
        return hasText(null);
    }

    /**
     * Compares the element's prefix with the one wanted, null meaning no prefix. Only when they
     * match does it advance the parser once and check that it reached text; on a mismatch the
     * parser doesn't move.
     */
    private boolean hasText(String namespacePrefix) throws IOException, XmlPullParserException {
        String prefix = xmlParser.getPrefix();
        return ((prefix == null && namespacePrefix == null)
                || (prefix != null && prefix.equals(namespacePrefix)))
                && xmlParser.next() == XmlPullParser.TEXT;
    }
}
