/*
 * Builds one Retrofit-backed WburService from a base URL kept in string resources and exposes
 * blocking wrappers around its calls. init must run before any call, because every wrapper uses
 * the static service it stores. The synchronous wrappers return null when the request throws
 * IOException. Because Retrofit gives a null body for non-2xx responses, they also return null
 * when the server reports an error.
 */
package org.cylelio.android.net;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.cylelio.android.R;
import org.cylelio.android.models.DonationData;
import org.cylelio.android.models.Episode;
import org.cylelio.android.models.LiveStream;
import org.cylelio.android.models.Program;
import org.cylelio.android.models.ProgramInstance;
import org.cylelio.android.models.ScheduledProgram;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class RestClient {

    /**
     * Null until init runs; getWburService returns it as is.
     */
    private static WburService wburService;


    public static void init(Context context) {
        wburService = initService(RestClient.getBaseUrl(context), RestClient.getConverter());
    }

    /**
     * A single public entry point to WBUR's REST API
     * @return WBUR service
     */
    public static WburService getWburService() {
        return wburService;
    }



    /**
     * Builds a separate service for the given URL without replacing the static one.
     */
    @VisibleForTesting
    static WburService getWburService(String baseUrl) {
        return initService(baseUrl, RestClient.getConverter());
    }

    private static String getBaseUrl(Context context) {
        return context.getString(R.string.wbur_api_base_url);
    }

    private static GsonConverterFactory getConverter() {
        // Underscore naming maps a field such as startTimeMillis to the JSON key
        // start_time_millis, except where SerializedName overrides it; pretty printing only shapes
        // JSON that Gson writes.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setPrettyPrinting()
                .create();
        return GsonConverterFactory.create(gson);
    }

    private static WburService initService(String baseUrl, GsonConverterFactory converterFactory) {
        // The interceptor is installed but, at level NONE, writes no log lines; raising the level
        // is the only change needed to trace traffic.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        // set your desired log level
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        // The RxJava adapter is what lets WburService declare Observable return types next to
        // plain Call ones.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(converterFactory)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(httpClient)
                .build()
                .create(WburService.class);
    }



    /* ------------------------------- CALLS ------------------------------- */

    public static List<Program> getPrograms() {
        try {
            // execute blocks the calling thread, so these wrappers must run off Android's main
            // thread.
            WburRequestBody<List<Program>> requestBody = wburService.getPrograms().execute().body();
            return requestBody != null ? requestBody.getBody() : null;
        } catch (IOException exception) {
            Timber.e(exception, "GET request for available programs failed");
            return null;
        }
    }

    public static List<ScheduledProgram> getProgramSchedule() {
        try {
            WburRequestBody<List<ProgramInstance>> requestBody = wburService
                    .getProgramSchedule()
                    .execute()
                    .body();

            // An empty list means a null response body, while null means the request threw; each
            // entry is ScheduledProgram.get's result and may itself be null.
            List<ScheduledProgram> schedule = new ArrayList<>();

            if (requestBody != null) {
                for (ProgramInstance programInstance : requestBody.getBody()) {
                    schedule.add(ScheduledProgram.get(programInstance));
                }
            }

            return schedule;
        } catch (IOException exception) {
            Timber.e(exception, "GET request for live program schedule failed");
            return null;
        }
    }

    /**
     * Fetch the latest story/episode for a program defined by slug
     * @param programSlug the program to fetch the episodes for
     * @param page page number
     * @return list of episodes
     */
    public static List<Episode> getProgramEpisodes(String programSlug, int page) {
        // The stories endpoint is asked for audio-bearing items without content; for slug x and
        // page 2 the query reads content=false, hasAudio=true, sources=x, page=2.
        boolean shouldHaveContent = false;
        boolean shouldHaveAudio = true;

        try {
            WburRequestBody<List<Episode>> requestBody = wburService
                    .getProgramEpisodes(
                            shouldHaveContent,
                            shouldHaveAudio,
                            programSlug,
                            page
                    )
                    .execute()
                    .body();

            return requestBody != null ? requestBody.getBody() : null;
        } catch (IOException exception) {
            Timber.e(exception, "GET request for episodes of %s failed", programSlug);
            return null;
        }
    }


    /**
     * This call is asynchronous
     */
    public static void getLiveStreamUrl(Callback<WburRequestBody<List<LiveStream>>> callback) {
        // The callback runs once the call completes; Retrofit on Android delivers it on the main
        // thread.
        wburService.getLiveStreamUrl().enqueue(callback);
    }

    public static List<DonationData> getDonationData() {
        try {
            WburRequestBody<List<DonationData>> requestBody = wburService.getDonationData().execute().body();
            return requestBody != null ? requestBody.getBody() : null;
        } catch (IOException exception) {
            Timber.e(exception, "GET request for donation data failed");
            return null;
        }
    }

}
