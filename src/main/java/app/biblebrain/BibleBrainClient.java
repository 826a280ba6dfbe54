package app.biblebrain;

import android.os.Handler;
import android.os.Looper;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Asks the Bible Brain audio API for the URL of a chapter's audio in a fileset. The answer is
 * JSON: {"data": [{"path": "..."}]}. The callback runs on the main thread.
 */
public class BibleBrainClient {
    /**
     * Read when a client is built, so setBaseUrl must run before the first client is created; a
     * later change affects only clients created after it.
     */
    private static String baseUrl;

    interface Api {
        @GET("bibles/filesets/{fileset}/{book}/{chapter}")
        Call<ResponseBody> getChapter(@Path("fileset") String fileset, @Path("book") String book,
                                      @Path("chapter") int chapter, @Query("key") String key,
                                      @Query("type") String type, @Query("v") Integer version);

        /**
         * The same path with "/stream" appended, for streamed filesets.
         */
        @GET("bibles/filesets/{fileset}/{book}/{chapter}/stream")
        Call<ResponseBody> getChapterStream(@Path("fileset") String fileset, @Path("book") String book,
                                            @Path("chapter") int chapter, @Query("key") String key,
                                            @Query("type") String type, @Query("v") Integer version);
    }

    private final String mediaId;
    private final String mediaType;
    private final Integer version;
    private final Api api;

    /**
     * @param versioned When true, each request asks for version 4 of the API
     */
    public BibleBrainClient(String mediaId, String mediaType, boolean versioned) {
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        // Retrofit leaves out a query parameter whose value is null, so unversioned requests carry
        // no "v".
        this.version = versioned ? 4 : null;
        Handler main = new Handler(Looper.getMainLooper());
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(main::post)
                .build()
                .create(Api.class);
    }

    /**
     * The address of the API, a setting of the library data.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public void requestUrl(String key, String bookId, int chapter, Callback<ResponseBody> callback) {
        // Asynchronous; this returns at once and the callback gets the response or the failure.
        api.getChapter(mediaId, bookId, chapter, key, mediaType, version).enqueue(callback);
    }

    public void requestStreamUrl(String key, String bookId, int chapter, Callback<ResponseBody> callback) {
        api.getChapterStream(mediaId, bookId, chapter, key, mediaType, version).enqueue(callback);
    }
}
