/*
 * Retrofit declaration of the API's GET endpoints, each answering with a WburRequestBody around a
 * list. Leading slashes make every path absolute, so Retrofit resolves it from the host root and
 * drops any path in the configured base URL.
 */
package org.cylelio.android.net;

import java.util.List;

import org.cylelio.android.models.DonationData;
import org.cylelio.android.models.Episode;
import org.cylelio.android.models.LiveStream;
import org.cylelio.android.models.Program;
import org.cylelio.android.models.ProgramInstance;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface WburService {

    /**
     * Query parameter names as the server expects them; booleans are sent as true or false text.
     */
    String QUERY_PARAM_CONTENT = "content";
    String QUERY_PARAM_HAS_AUDIO = "hasAudio";
    String QUERY_PARAM_SOURCE = "sources";
    String QUERY_PARAM_PAGE = "page";


    @GET("/properties")
    Call<WburRequestBody<List<Program>>> getPrograms();

    @GET("/programInstances")
    Call<WburRequestBody<List<ProgramInstance>>> getProgramSchedule();

    /**
     * A null programSlug leaves sources out of the query, since Retrofit skips null query values;
     * page is always sent.
     */
    @GET("/stories")
    Call<WburRequestBody<List<Episode>>> getProgramEpisodes(@Query(QUERY_PARAM_CONTENT)
                                                                boolean shouldHaveContent,
                                                            @Query(QUERY_PARAM_HAS_AUDIO)
                                                                boolean shouldHaveAudio,
                                                            @Query(QUERY_PARAM_SOURCE)
                                                                String programSlug,
                                                            @Query(QUERY_PARAM_PAGE)
                                                                int page);

    /**
     * Same request as getProgramEpisodes, returned as an Observable through the RxJava adapter
     * that RestClient installs; it starts only on subscription.
     */
    @GET("/stories")
    Observable<WburRequestBody<List<Episode>>> getProgramEpisodesRx(@Query(QUERY_PARAM_CONTENT)
                                                                    boolean shouldHaveContent,
                                                                    @Query(QUERY_PARAM_HAS_AUDIO)
                                                                    boolean shouldHaveAudio,
                                                                    @Query(QUERY_PARAM_SOURCE)
                                                                    String programSlug,
                                                                    @Query(QUERY_PARAM_PAGE)
                                                                    int page);

    @GET("/streams")
    Call<WburRequestBody<List<LiveStream>>> getLiveStreamUrl();

    @GET("/donationCodes")
    Call<WburRequestBody<List<DonationData>>> getDonationData();

}
