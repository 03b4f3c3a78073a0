/*
 * Checks RestClient's calls and RssFeedManager's parsing against the station server at BASE, which
 * AppHost starts before each test, asserting values from the server's data. The synchronous
 * getters are called straight from the tests, while the live stream call is asynchronous and its
 * callback is pumped from the main looper. The last test feeds two RSS documents to parseRssFeed
 * on separate threads, holding one half-delivered, to show that each parse keeps its own episodes.
 */
package org.cylelio.android.net;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.cylelio.android.AppHost;
import org.cylelio.android.models.DonationData;
import org.cylelio.android.models.Episode;
import org.cylelio.android.models.EpisodeAudioExtension;
import org.cylelio.android.models.LiveStream;
import org.cylelio.android.models.Program;
import org.cylelio.android.models.ScheduledProgram;
import org.cylelio.android.utils.DateUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * RestClient and RssFeedManager against the stand-in station server (stubs/standin), whose data
 * is stubs/standin/station.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    /**
     * Every URL the server returns is absolute on this base, as the assertions show.
     */
    private static final String BASE = "http://127.0.0.1:8765/";
    @Before
    public void setUp() {
        // The server is started and RestClient initialised with the application before every test.
        AppHost.startServer();
        RestClient.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void programs() {
        List<Program> programs = RestClient.getPrograms();

        assertEquals(5, programs.size());
        Program desk = programs.get(0);
        assertEquals("101", desk.getId());
        assertEquals("Morning Desk", desk.getTitle());
        // Index 0 is a source program with a complete app theme; index 3 is not a source and has
        // an RSS URL.
        assertTrue(desk.isSource());
        assertEquals("morning-desk", desk.getChannel());
        assertTrue(desk.isAppThemeComplete());
        assertEquals("1F5F9E", desk.getAppTheme().getTintColor());
        // The image URL is named after the tint color, 1F5F9E.
        assertEquals(BASE + "images/1F5F9E.png", desk.getImageUrl());
        Program podcast = programs.get(3);
        assertFalse(podcast.isSource());
        assertEquals(BASE + "rss/104.xml", podcast.getRssUrl());
    }

    @Test
    public void schedule() {
        List<ScheduledProgram> schedule = RestClient.getProgramSchedule();

        assertEquals(8, schedule.size());
        // Eight entries, one of which covers the current time; Morning Desk runs five hours.
        assertNotNull(DateUtils.findCurrentProgram(schedule));
        ScheduledProgram morning = schedule.get(1);
        assertEquals("Morning Desk", morning.getTitle());
        assertEquals(TimeUnit.HOURS.toMillis(5), morning.getEndTimeMillis() - morning.getStartTimeMillis());
    }

    @Test
    public void secondPageOfStories() {
        // Page 2 of morning-desk starts right after page 1's last story, 1006.
        List<Episode> page = RestClient.getProgramEpisodes("morning-desk", 2);

        // Page 1 holds 1001, 1002, 1004, 1005, 1006: story 1003 has no audio.
        assertEquals(5, page.size());
        Episode first = page.get(0);
        assertEquals("1007", first.getId());
        assertEquals("Library turns 100", first.getHeadline());
        assertEquals(4, (int) first.getAudio().getAudioLength());
        EpisodeAudioExtension mp3 = first.getAudio().getExtensions().get(0);
        assertEquals("mp3", mp3.getExtension());
        assertEquals(16196, mp3.getSizeInBytes());
        assertEquals(BASE + "audio/1007.mp3", mp3.getUrl());
        // The five stories on page 2 are 1007 to 1011.
        assertEquals("1011", page.get(4).getId());
    }

    @Test
    public void liveStream() throws InterruptedException {
        // The AtomicReference carries the response from the callback over to the test's checks.
        final AtomicReference<Response<WburRequestBody<List<LiveStream>>>> result = new AtomicReference<>();
        RestClient.getLiveStreamUrl(new Callback<WburRequestBody<List<LiveStream>>>() {
            @Override
            public void onResponse(Call<WburRequestBody<List<LiveStream>>> call,
                                   Response<WburRequestBody<List<LiveStream>>> response) {
                result.set(response);
            }

            @Override
            public void onFailure(Call<WburRequestBody<List<LiveStream>>> call, Throwable t) {
                // A failure fails the test through the error thrown in the callback.
                throw new AssertionError(t);
            }
        });

        // Retrofit delivers the callback on the main looper.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }

        // The first live stream's URL is the playlist under BASE.
        assertEquals(BASE + "live/playlist.m3u8", result.get().body().getBody().get(0).getLiveStreamUrl());
    }

    @Test
    public void donationCodes() {
        List<DonationData> codes = RestClient.getDonationData();

        assertEquals(4, codes.size());
        assertEquals(5, codes.get(0).getAmount());
        // The first code is a 5 donation with short code 50555 and keyword RADIO5.
        assertEquals(50555, codes.get(0).getShortCode());
        assertEquals("RADIO5", codes.get(0).getKeyword());
    }

    @Test
    public void rssFeed() {
        List<Episode> episodes = RssFeedManager.getInstance().getEpisodes(BASE + "rss/104.xml");

        assertEquals(4, episodes.size());
        Episode first = episodes.get(0);
        assertEquals("104-4001", first.getId());
        assertEquals("The river trail", first.getHeadline());
        assertEquals("Eight miles along the water.", first.getExcerpt());
        // The expected air date is three days before today in the America/New_York zone, computed
        // at run time.
        assertEquals(LocalDate.now(ZoneId.of("America/New_York")).minusDays(3).toString(), first.getAirDate());
        assertEquals(4, first.getAudioDuration());
        assertEquals(BASE + "audio/4001.mp3", first.getUrl());
        // Duration and size come from the feed item: 4 and 16196 bytes, the same values as story
        // 1007's mp3.
        assertEquals(16196, first.getSizeInBytes());
    }

    @Test
    public void twoFeedsParsedAtOnceEachGiveTheirOwnEpisodes() throws Exception {
        OkHttpClient client = new OkHttpClient();
        // Both feeds are fetched whole first, so the parses can be fed from memory.
        byte[] fieldNotes = client.newCall(new Request.Builder().url(BASE + "rss/104.xml").build())
                .execute().body().bytes();
        byte[] nightJazz = client.newCall(new Request.Builder().url(BASE + "rss/105.xml").build())
                .execute().body().bytes();
        PipedOutputStream slowFeed = new PipedOutputStream();
        // The pipe's buffer fits the whole feed, so neither write blocks on a full pipe.
        PipedInputStream slowInput = new PipedInputStream(slowFeed, fieldNotes.length);
        // Only half of the first feed is written, so its parse stalls partway through.
        slowFeed.write(fieldNotes, 0, fieldNotes.length / 2);
        AtomicReference<List<Episode>> slowEpisodes = new AtomicReference<>();
        AtomicReference<List<Episode>> fastEpisodes = new AtomicReference<>();
        Thread slow = new Thread(() -> slowEpisodes.set(parse(slowInput)));
        slow.start();
        while (slowInput.available() > 0 || slow.getState() != Thread.State.TIMED_WAITING) Thread.sleep(10);

        // The second feed is parsed while the first one waits for the rest of its bytes.
        Thread fast = new Thread(() -> fastEpisodes.set(parse(new ByteArrayInputStream(nightJazz))));
        fast.start();
        while (fast.isAlive() && fast.getState() != Thread.State.BLOCKED) Thread.sleep(10);
        // The rest is then written and the pipe closed, so the slow parse reaches end of input.
        slowFeed.write(fieldNotes, fieldNotes.length / 2, fieldNotes.length - fieldNotes.length / 2);
        slowFeed.close();
        slow.join();
        fast.join();

        // Each thread gets its own feed's episodes: four starting at 104-4001 and three starting
        // at 105-5001.
        assertEquals(4, slowEpisodes.get().size());
        assertEquals("104-4001", slowEpisodes.get().get(0).getId());
        assertEquals(3, fastEpisodes.get().size());
        assertEquals("105-5001", fastEpisodes.get().get(0).getId());
    }

    /**
     * Exceptions become null, so a failed parse shows up as a null list in the assertions.
     */
    private static List<Episode> parse(InputStream feed) {
        try {
            return RssFeedManager.getInstance().parseRssFeed(feed);
        } catch (Exception e) {
            return null;
        }
    }
}
