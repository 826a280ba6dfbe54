/*
 * Abstract fragment base that ties a screen to the host activity's scripture library, audio
 * player, media storage and settings. Chapter audio is either copied from assets, or queued with
 * the system DownloadManager; for Bible Brain (FCBH) sources a url may first be fetched over HTTP
 * and written back into the chapter's AudioFile, after which the flow continues in the overridable
 * hooks onChapterReady and onDownloadComplete. Most lookups go through getHostActivity and return
 * null or a default while the fragment is detached, and the library is cached in bookContext once
 * found. The host activity must implement DestroyListener and OnNeedToReloadLibraryListener, which
 * onAttach enforces and onDestroy and reloadLibraryIfNeeded rely on. It also builds configurable
 * search button rows whose view ids map back to their config entries.
 */
package app.audio;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.base.BaseFragment;
import app.biblebrain.BibleBrainClient;
import app.callbacks.ChapterReadyCallback;
import app.config.LibraryConfig;
import app.core.AppEnvironment;
import app.core.AppModel;
import app.core.AppSettings;
import app.core.PermissionsHelper;
import app.definition.AppConfig;
import app.download.ChapterDownload;
import app.features.AppFeatures;
import app.files.FilePaths;
import app.json.JsonArrayNode;
import app.json.JsonObjectNode;
import app.json.JsonTextParser;
import app.main.AppActivity;
import app.main.LibraryManager;
import app.media.AudioPlayer;
import app.media.MediaStorage;
import app.media.MediaTrack;
import app.media.PlaybackState;
import app.model.AudioFile;
import app.model.AutoDownloadMode;
import app.model.MediaSource;
import app.model.SearchButton;
import app.model.SearchButtonGroup;
import app.player.AudioFileManager;
import app.player.ChapterPlayer;
import app.player.PlayerController;
import app.player.TrackInfo;
import app.resources.LinkedResource;
import app.scripture.Book;
import app.scripture.BookCollection;
import app.scripture.ChapterAudio;
import app.scripture.ChapterRef;
import app.scripture.ScriptureLibrary;
import app.scripture.ScriptureReference;
import app.ui.AppButton;
import app.ui.LoadingDialog;
import app.ui.TrackReadyListener;
import app.util.DownloadItem;
import app.util.FileHelper;
import app.util.StringHelper;
import app.video.VideoDownload;

import okhttp3.ResponseBody;

import org.sil.app.lib.common.analytics.AnalyticsEventShareContent;

public abstract class BaseAudioFragment extends BaseFragment {
    /**
     * Set in onAttach when the context is an Activity, and called from onDestroy.
     */
    private DestroyListener destroyListener;
    /**
     * Set in onAttach alongside destroyListener; used by reloadLibraryIfNeeded when no book
     * context can be found.
     */
    private OnNeedToReloadLibraryListener reloadListener;
    /**
     * Cached scripture library, filled by setBookContext or lazily by getBookContext; several
     * getters read it directly and return null while it is unset.
     */
    protected ScriptureLibrary bookContext;

    /**
     * Replaces any library cached so far; getBookContext only asks the host while this field is
     * null.
     */
    public void setBookContext(ScriptureLibrary bookContext){
            this.bookContext = bookContext;
    }
    /**
     * Notified when the fragment is destroyed
     */
    public interface DestroyListener {
        /**
         * Called from onDestroy after the framework's own teardown, with this fragment as the
         * argument.
         */
        void onFragmentDestroyed(BaseAudioFragment fragment);
    }

    /**
     * Notified when the library has to be loaded again
     */
    public interface OnNeedToReloadLibraryListener {
        void onNeedToReloadLibrary();
    }

    /**
     * Copies text to the clipboard
     */
    public boolean copyToClipboard(Context context, String text) {
        // Returns true whenever no exception is thrown, even if the clipboard service is
        // unavailable and nothing was copied; any exception gives false.
        try {
            // Older platforms only offer the text-based clipboard API, newer ones use ClipData;
            // both branches ask for the same system service.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // This must have a deprecation warning because of backward compatibility
                ClipboardManager clipboard = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(text);
                }
                // Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // "Copied Text" is only the clip's label; the clip content is the given text.
                ClipData clip = ClipData.newPlainText("Copied Text", text);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //region Download

    protected void downloadFile(final DownloadItem downloadItem, final boolean play, final TrackInfo track) {
        // The URL doubles as the key in the host's pending-download set, so two items with the
        // same URL count as one download.
        String audioUrl = downloadItem.getUrl();
        AppActivity host = getHostActivity();
        // Prevent multiple downloads of the same file
        if (!host.isDownloadPending(audioUrl)) {
            host.addPendingDownload(audioUrl);
            MediaSource source = findMediaSource(downloadItem.getSourceId());
            MediaStorage mediaStore = getLibrary().getMediaStorage();
            String folder = mediaStore.getFolder(source);

            String audioFileName = downloadItem.getFilename();
            String audioPath = "file://" + folder + "/" + audioFileName;

            Log.i("Audio", "Download file: " + audioFileName);
            Log.i("Audio", "Download url:" + audioUrl);

            Uri url = Uri.parse(audioUrl);
            DownloadManager.Request request = new DownloadManager.Request(url);
            // The folder is created before the download is queued so the destination path exists
            // when the file is written.
            FileHelper.createFolder(folder);
            request.setDestinationUri(Uri.parse(audioPath));
            // The no-media marker is only written when the app enables the "audio-no-media-file"
            // feature.
            if (hasFeature("audio-no-media-file")) {
                mediaStore.createNoMediaFile(folder);
            }

            // The notification title is the localized download message; the description is the
            // app's own label.
            String msg = getDownloadMessage(downloadItem);
            request.setTitle(msg);
            request.setDescription(getString(getActivity().getApplicationInfo().labelRes));

            try {
                long downloadId = getDownloadManager().enqueue(request);
                getUserSettings().addDownloadId(downloadId);

                // The hook is called as soon as the request is queued and gets the destination
                // folder so it can locate the file.
                if (play) {
                    onDownloadComplete(downloadItem, folder, track);
                }
            } catch (SecurityException ex) {
                // A SecurityException from enqueue skips recording the id and the play hook;
                // clearing the pending mark lets a later attempt for the same URL go ahead.
                host.removePendingDownload(audioUrl);
                ex.printStackTrace();
                showMessage("ERROR: Permission denied to download file");
            }
        }
    }

    /**
     * Chapter downloads fill the "%book" and "%chapter" placeholders of the localized template,
     * e.g. "Downloading %book %chapter" for John 3 gives "Downloading John 3"; any other item gets
     * the video message unchanged.
     */
    protected String getDownloadMessage(DownloadItem downloadable) {
        String msg;
        if(downloadable instanceof ChapterDownload)
        {
            final ChapterDownload chapter = (ChapterDownload)downloadable;
            msg = getLocalizedString("Audio_Downloading");
            // A missing template becomes an empty message so the replace calls below have a string
            // to work on.
            if(msg == null) msg = "";
            msg = msg.replaceAll("%book", chapter.getBook().getName());
            msg = msg.replaceAll("%chapter", Integer.toString(chapter.getChapterNumber()));
        }
        else{
            msg = getLocalizedString("Video_Downloading");
        }
        return msg;
    }

    /**
     * Only VideoDownload items get the video title; every other kind, chapters included, gets the
     * audio title.
     */
    protected String getDownloadTitle(DownloadItem downloadable) {
        return getLocalizedString(downloadable instanceof VideoDownload ? "Video_Download_Title" : "Audio_Download_Title");
    }

    /**
     * Hook for subclasses; downloadFile calls it when playback was requested, and the base does
     * nothing.
     */
    protected void onDownloadComplete(DownloadItem downloadItem, String folder, TrackInfo track) {

    }
    

    //endregion

    //region Analytics

    /**
     * Tracks the share event
     */
    protected void trackShareContent(String contentType, ScriptureReference ref)
    {
        AppConfig appConfig = getAppConfig();
        // Nothing is sent when the reference is null or the app config turns share tracking off.
        if(ref != null && appConfig.getAnalyticsSettings().getShareTracking().isEnabled()) {
            Log.i("AB-Analytics", String.format("TrackShareContent: type=%s, ref=%s", contentType, ref.getRefString()));
            AnalyticsEventShareContent evt = new AnalyticsEventShareContent();
            evt.withAttribute("contentType", contentType);
            // Attributes are added only for the parts the reference holds; chapter is sent
            // together with the book id, while the verse is checked on its own.
            if(ref.hasBookCollection()) evt.withAttribute("bookCol", ref.getBookCollectionId());
            if(ref.hasBook()) {
                evt.withAttribute("bookId", ref.getBookId());
                evt.withAttribute("chapter", ref.getChapter());
            }
            if(ref.hasVerse()) evt.withAttribute("verse", ref.getVerse());
            getBaseActivity().getAnalytics().trackEvent(evt);
        }
    }

    //endregion

    //region Downloads

    /**
     * Downloads the given audio file
     * @param downloadItem Information for downloading the file
     * @param play If true, play the audio immediately after download complete
     * @param track Object holding information for playing an audio track
     */
    protected void playOrDownload(final DownloadItem downloadItem, final boolean play, final TrackInfo track){
        // Source type decides the route: DOWNLOAD builds the URL from the source and file name,
        // FCBH may need a fresh URL from Bible Brain, and any other type is ignored here.
        MediaSource source = findMediaSource(downloadItem.getSourceId());
        switch (source.getSourceType()) {
            case DOWNLOAD: {
                String url = getDownloadUrl(source, downloadItem.getFilename());
                downloadItem.setUrl(url);
                downloadFile(downloadItem, play, track);
            }
            break;

            case FCBH: {
                String audioUrl = downloadItem.getUrl();
                // see if we have an existing sound url
                // we have to handle the fact that urls can expire
                if(!(downloadItem.hasUrl() && !isUrlExpired(audioUrl))) {
                    ChapterReadyCallback readyCallback = new ChapterReadyCallback() {
                        @Override
                        public void onReady(ChapterDownload chapter){
                            onChapterReady(chapter, play, track);
                        }};

                    // The cast requires FCBH items to be ChapterDownload instances; any other
                    // DownloadItem type throws ClassCastException here.
                    fetchAudioUrl(source, (ChapterDownload)downloadItem, play, readyCallback);
                    return;
                }
                downloadFile(downloadItem, play, track);
                }
            break;
            }
    }
    protected boolean isUrlExpired(String url){
        return url.contains("Expires=");
    }

    /**
     * Hook run once fetchAudioUrl has stored a new URL for the chapter; the base does nothing, so
     * subclasses decide whether to download or play.
     */
    protected void onChapterReady(ChapterDownload chapterItem, boolean play, TrackInfo track) {
    }

    /**
     * Retrieves the audio url from Bible Brain for the given Id
     * @param source  The information on how to get the media
     * @param chapter The chapter audio for which to fetch the url
     */
    protected void fetchAudioUrl(MediaSource source, final ChapterDownload chapter, final boolean autoPlay, final ChapterReadyCallback onReady) {
        String mediaType = source.getMediaType();
        String mediaId = source.getMediaId();

        final BibleBrainClient bibleBrainService = new BibleBrainClient(mediaId, mediaType, true);
        final String mediaKey = source.getKey();
        final Book book = chapter.getBook();
        final String bookId = book.getBookId();
        final int chapterNumber = chapter.getChapterNumber();
        // The chapter reference is resolved once here so the callback updates the same
        // ChapterAudio the request was made for.
        final ChapterRef chapterRef = book.getChapterRef(chapterNumber);

        final retrofit2.Callback<ResponseBody> callback = new retrofit2.Callback<ResponseBody>() {
            // Stores the fixed URL and the raw one on the chapter's AudioFile, records the file
            // with the audio manager and saves; if the book has no audio for the chapter nothing
            // is updated, yet the manager is still saved and onReady still fires.
            public void handleUrl(String audioUrl){
                String url = StringHelper.fixUrl(audioUrl);
                AudioFileManager audioManager = getAudioManager();
                ChapterAudio chapterItem = book.getChapterAudio(chapterRef);
                if(chapterItem != null)
                {
                    AudioFile audioFile = chapterItem.getAudioFile();
                    audioFile.setUrl(url);
                    audioFile.setOriginalUrl(audioUrl);
                    audioManager.updateAudioFile(chapter.getKey(), book, chapterRef, audioFile.getFilename());
                }
                audioManager.save();
                Log.i("Audio", "Retrieved audio url for '" + bookId + " " + chapterNumber + "' from Bible Brain.");
                if(onReady != null) onReady.onReady(chapter);
            }
            @Override
            public void onResponse(
                    retrofit2.Call<ResponseBody> call,
                    retrofit2.Response<ResponseBody> response) {

                if (response.code() == 200) {
                    ResponseBody body = null;
                    try {
                        body = response.body();
                        String bodyString = body.string();

                        JsonTextParser parser = new JsonTextParser();
                        JsonObjectNode jsonObject = parser.parse(bodyString);
                        // Each early exit shows the location error and dismisses the dialog
                        // itself, because the return skips the shared dismiss at the end of
                        // onResponse.
                        if(jsonObject == null){
                            Log.e("Audio", "Failed to parse JSON");
                            showMessage(getLocalizedString("Audio_Fail_DBT_Location"));
                            dismissProgressDialog();
                            return;
                        }
                        JsonArrayNode urlArray = jsonObject.getArray("data");
                        if(urlArray == null || urlArray.size() == 0){
                            Log.e("Audio", "Failed to get 'data' array of elements in JSON ");
                            showMessage(getLocalizedString("Audio_Fail_DBT_Location"));
                            dismissProgressDialog();
                            return;
                        }
                        JsonObjectNode urlValue = urlArray.getObject(0);
                        String path = StringHelper.safeString(urlValue.getString("path"));
                        if(StringHelper.isEmpty(path))
                        {
                            Log.e("Audio", "Failed to get 'path' property of element in JSON ");
                            showMessage(getLocalizedString("Audio_Fail_DBT_Location"));
                            dismissProgressDialog();
                            return;
                        }

                        handleUrl(path);
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        Log.e("Audio", "Exception while getting body as string: " + ex.getMessage());
                        showMessage(getLocalizedString("Audio_Fail_DBT_Location"));
                    }
                }
                else if(response.code() == 403){
                    Log.e("Audio", "Permission denied for  '" + mediaKey + ":" + bookId + " " + chapterNumber + "' from Bible Brain.");
                    showMessage(getLocalizedString("Audio_Fail_DBT_Permission"));
                }
                else {
                    Log.e("Audio", "Error retrieving url for  '" + mediaKey + ":" + bookId + " " + chapterNumber + "' from Bible Brain.");
                    showMessage(getLocalizedString("Audio_Fail_DBT_Location"));
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                // Network failures, as opposed to HTTP error statuses, arrive here; the dialog is
                // dismissed before the message is shown.
                dismissProgressDialog();
                Log.e("Audio", "Error retrieving url for  '" + mediaKey + ":" + bookId + " " + chapterNumber + "' from Bible Brain. Error=" + t.getMessage());
                showMessage(getLocalizedString("Audio_Fail_DBT_Location"));
            }

        };

        // Stream sources ask for a streaming URL, all others for a download URL; both report to
        // the same callback.
        if(isStreamSource(source))
            bibleBrainService.requestStreamUrl(mediaKey, bookId, chapterNumber, callback);
        else
            bibleBrainService.requestUrl(mediaKey, bookId, chapterNumber, callback);
    }

    /**
     * Prepares the track for the chapter audio: copies it from the assets or downloads it
     * if needed, then notifies the listener
     */
    protected void loadChapterAudio(ChapterAudio chapterAudio, TrackReadyListener listener) {
        // The track uses the current book and the source the book context assigns to this file;
        // the listener receives it either synchronously below or later from the download task.
        AudioFile audioFile = chapterAudio.getAudioFile();
        MediaSource source = getBookContext().getAudioSource(audioFile);
        MediaTrack track = new TrackInfo(getCurrentBook(), source, audioFile, null, false);
        switch (source.getSourceType()) {
            case ASSETS: {
                // Asset audio is copied to a fixed name in the temp media folder, e.g.
                // "JHN_003.mp3" becomes ".../temp/media/input.mp3", so each copy replaces the
                // previous one.
                String path = FilePaths.joinPath(getTempMediaPath(), "input." + StringHelper.getFileExtension(audioFile.getFilename()));
                // An explicit asset name wins over the file name when the file has one.
                String assetName = audioFile.hasAssetName() ? audioFile.getAssetName() : audioFile.getFilename();
                FilePaths.copyAsset(getHostActivity(), assetName, path);
                track.getMediaItem().setLocalPath(path);
                break;
            }
            case FOLDER:
            case DOWNLOAD:
            case FCBH: {
                // An existing local copy is used as is; otherwise AudioDownloadTask fetches the
                // file and calls the listener itself, which is why this branch returns.
                if (audioFile.hasLocalPath() && FileHelper.exists(audioFile.getLocalPath())) {
                    break;
                }
                new AudioDownloadTask(track, listener).execute();
                return;
            }
            // Other source types return without ever calling the listener.
            default:
                return;
        }
        listener.onTrackReady(track);
    }

    /**
     * Fills "%filename%" in the environment's media-file resource template with the file name,
     * e.g. template "media/%filename%" and file "c.mp3" give "media/c.mp3"; with no template a
     * not-found message is shown instead.
     */
    protected void openMediaFile(String audioFile) {
        String audioFileName = StringHelper.getFileName(audioFile);
        // Get resource for media
        String resourceFile = getEnvironment().getMediaFileResource();
        if (StringHelper.isNotEmpty(resourceFile)) {
            resourceFile = resourceFile.replaceAll("%filename%", audioFileName);
            openResource(resourceFile);
        } else {
            showMessage(getLocalizedString("Audio_File_Not_Found"));
        }
    }

    //endregion

    //region Audio

    /**
     * Stops playback
     */
    protected void stopAudio(){
        // No-op when the fragment has no host activity or the host has no player.
        PlayerController player = getPlayer();
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Takes the player from the library manager, unlike getPlayer which asks the host activity;
     * null when the library is missing.
     */
    protected ChapterPlayer getAudioPlayer()
    {
        ChapterPlayer player = null;
        LibraryManager library = getLibrary();
        if(library != null) {
            player = library.getChapterPlayer();
        }
        return player;
    }

    protected PlayerController getPlayer(){
        AppActivity act = getHostActivity();
        PlayerController player = null;
        if(act != null)
            player = act.getPlayerController();

        return player;
    }

    protected PlaybackState getPlayerStatus() {
        PlayerController player = getPlayer();
        // Reports OFF when there is no player so callers can compare states without null checks.
        PlaybackState status = PlaybackState.OFF;
        if(player != null)
        {
            status = player.getPlaybackState();
        }
        return status;
    }


    protected AudioFileManager getAudioManager()
    {
        AudioFileManager manager = null;
        AppActivity act = getHostActivity();
        if(act != null) {
            manager = act.getAudioFileManager();
        }
        return manager;
    }


    /**
     * False when detached, when the host has no player, or when the player is not ready.
     */
    protected boolean isPlayerReady()
    {
        PlayerController player = getPlayer();
        return player != null && player.isReady();
    }

    protected boolean isPlaying()
    {
        // Goes through getPlaybackState, so a missing player reads as not playing.
        return getPlaybackState() == PlaybackState.PLAYING;
    }

    protected PlaybackState getPlaybackState() {
        PlayerController player = getPlayer();
        PlaybackState state = PlaybackState.OFF;
        if(player != null)
            state = player.getPlaybackState();

        return state;
    }

    /**
     * Null when there is no player; getPlayerMode returns the same value the same way.
     */
    protected AudioPlayer getPlaybackMode() {
        PlayerController player = getPlayer();
        AudioPlayer mode = null;
        if(player != null)
            mode = player.getPlaybackMode();

        return mode;
    }

    protected AudioPlayer getPlayerMode() {
        PlayerController player = getPlayer();
        AudioPlayer mode = null;
        if(player != null)
            mode = player.getPlaybackMode();

        return mode;
    }

    /**
     * AUTOMATIC_IF_WIFI has no break, so with a network on Wi-Fi it drops into AUTOMATIC and
     * returns true; without Wi-Fi, and for any other mode, the result is false.
     */
    protected boolean shouldAutoDownload(){
        AutoDownloadMode autoDownloadMode = getUserSettings().getAutoDownloadMode();
        switch (autoDownloadMode) {
            case AUTOMATIC_IF_WIFI:
                if (!isNetworkAvailable() || !AppEnvironment.isWifiConnected(requireContext())) {
                    return false;
                }
            case AUTOMATIC:
                return true;
        }
        return false;
    }

    /**
     * Null when no book is given; otherwise the book's own lookup decides, which may also give
     * null.
     */
    protected ChapterAudio findChapterAudio(Book book, ChapterRef chapter) {
        if(book != null)
        {
            return book.getChapterAudio(chapter);
        }
        return null;
    }

    /**
     * Resolves the chapter's source id to a MediaSource; null for a null chapter.
     */
    protected MediaSource getAudioSource(ChapterAudio chapter) {
        MediaSource source = null;
        if(chapter != null) {
            source = findMediaSource(chapter.getSourceId());
        }
        return source;
    }

    //endregion

    //region Library and Context

    protected Book getCurrentBook(){
        // These getters read the field directly and never trigger the lazy lookup in
        // getBookContext, so they give null until the library has been set or looked up.
        Book book=null;
        if(bookContext != null)
        {
            book = bookContext.getCurrentBook();
        }
        return book;
    }

    protected ChapterRef getCurrentChapter(){
        ChapterRef chapter = null;
        if(bookContext != null)
            chapter = bookContext.getCurrentChapter();
        return chapter;
    }

    protected ChapterRef getSelectedChapter(){
        ChapterRef chapter = null;
        if(bookContext != null)
            chapter = bookContext.getSelectedChapter();
        return chapter;
    }

    protected AppActivity getHostActivity() {
        return getBaseActivity();
    }

    /**
     * Null when the fragment is not attached to a host activity.
     */
    protected LibraryManager getLibrary()
    {
        LibraryManager library = null;
        AppActivity app = getHostActivity();
        if(app != null)
        {
            library = app.getLibraryManager();
        }
        return library;
    }

    protected AppModel getSettingsModel()
    {
        // Unlike getLibrary, this dereferences the library directly and expects an attached host.
        return getLibrary().getAppModel();
    }

    /**
     * Returns a free file path in the export folder for the given reference
     */
    protected String getUniqueExportPath(ScriptureReference ref, String extension) {
        // Tries the plain name first, then appends " (1)", " (2)" and so on until no such file
        // exists, e.g. with "John_3_16.mp3" present the result is "John_3_16 (1).mp3".
        String baseName = getExportBaseName(ref);
        String path = FilePaths.joinPath(getAudioDirectory(), baseName + "." + extension);
        int count = 0;
        while (FileHelper.exists(path)) {
            count++;
            path = FilePaths.joinPath(getAudioDirectory(), baseName + " (" + count + ")." + extension);
        }
        return path;
    }

    /**
     * File name made of book, chapter and verse, or of the current time if the book is unknown
     */
    protected String getExportBaseName(ScriptureReference ref) {
        // A collection or book that cannot be found leads to a timestamp name instead.
        BookCollection collection = getBookContext().getBookCollection(ref.getBookCollectionId());
        Book book;
        if (collection != null) {
            book = collection.getBook(ref.getBookId());
        } else {
            book = null;
        }
        String name;
        if (book != null) {
            String bookName = book.getName();
            // Spaces become underscores and an empty name is replaced by the book id, e.g. book "1
            // John", chapter 2, verse 5 gives "1_John_2_5".
            name = (StringHelper.isEmpty(bookName) ? book.getBookId() : bookName).replace(" ", "_") + "_" + ref.getChapter() + "_" + ref.getVerse();
        } else {
            Calendar now = Calendar.getInstance();
            // Locale.US keeps the digits Western Arabic whatever the device language, so file
            // names keep the same form.
            name = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now.getTime());
        }
        return name;
    }

    // endregion

    // region Config

    protected boolean hasBookContext() {
        // Goes through getBookContext, so calling it may also fill the cached field from the host.
        return getBookContext() != null;
    }

    protected AppFeatures getAppSettings() {
        return getBaseActivity().getFeatures();
    }

    /**
     * Settings belong to the book context, so this is null when no library can be found.
     */
    protected LibraryConfig getUserSettings() {
        return hasBookContext() ? bookContext.getConfig() : null;
    }

    protected LinkedResource getLinkedResource() {
        LinkedResource resource = null;
        // A resource is looked up only when the current collection enables linked resources; the
        // collection's key selects it from the settings' linked resource list, and the result is
        // null otherwise.
        BookCollection collection = getBookContext().getCurrentBookCollection();
        if(collection != null && collection.getLinkedResourceSettings().isEnabled()) {
            String resKey = collection.getLinkedResourceSettings().getResourceKey();
            resource = getUserSettings().getLinkedResources().find(resKey);
        }
        return resource;
    }

    /**
     * Asks the host only while the field is empty and caches the answer; a null answer leaves the
     * field empty, so the next call asks again.
     */
    protected ScriptureLibrary getBookContext(){
        if (bookContext == null) {
            bookContext = getHostActivity() != null ? getHostActivity().getScriptureLibrary() : null;
        }
        return bookContext;
    }

    protected int getFontSizeSetting(){
        return getSettings().getFontSize();
    }

    protected int getSearchSetting(){
        return getSettings().getSearchOption();
    }

    protected int getChapterCount(){
        return getSettings().getChapterCount();
    }

    protected boolean isRightToLeft() {
        // Direction is stored as an int in the interface settings: 1 means right-to-left, anything
        // else, including the default 0, means left-to-right.
        return getUserSettings().getInterfaceSettings().getInt("layout-direction", 0) == 1;
    }

    /**
     * Both this and isCompactLayout return false when settings are missing, so they are not strict
     * opposites.
     */
    protected boolean isNotCompact() {
        AppSettings settings = getSettings();
        return settings != null && !settings.isCompactLayout();
    }

    @Override
    protected int getMaxTextSize() {
        return getSettings().getMaxTextSize();
    }

    @Override
    protected int getMinTextSize() {
        // Falls back to 0 when there are no settings.
        int min = 0;
        AppSettings settings = getSettings();
        if(settings != null) {
            min = settings.getMinTextSize();
        }
        return min;
    }

    @Override
    protected boolean isHostReady() {
        return getHostActivity().isReady();
    }


    @Override
    protected boolean isCompactLayout() {
        AppSettings settings = getSettings();

        return settings != null && settings.isCompactLayout();
    }

    @Override
    protected boolean hasLinkedResource() {
        // Needs both the current collection's setting and the app-wide feature flag; no current
        // collection gives false.
        boolean enabled = false;
        BookCollection collection = getBookContext().getCurrentBookCollection();
        if(collection != null)
        {
            enabled = collection.getLinkedResourceSettings().isEnabled();
            if(enabled) enabled = getAppSettings().isLinkedResourceEnabled();
        }
        return enabled;
    }

    public String getTempMediaPath() {
        // External app storage is preferred; when it is unavailable (null) internal storage is
        // used, and "temp/media" is appended in both cases.
        File path = getHostActivity().getExternalFilesDir(null);
        if(path == null)
        {
            path = getHostActivity().getFilesDir();
        }
        return FilePaths.joinPaths(
                path.getAbsolutePath(),
                "temp",
                "media");
    }

    protected int getConfigInt(String section, String key, int defaultValue) {
        // A style value of 0 or below after parsing falls back to the default; the result is then
        // converted from dp to pixels, e.g. width "40" gives dpToPx(40).
        int num = StringHelper.parseInt(getUserSettings().getStyleProperty(section, key));
        // Convert to device Pixel Density
        return dpToPx(num > 0 ? num : defaultValue);
    }


    @Override
    protected AppEnvironment getEnvironment() { return getLibrary().getEnvironment(); }

    /**
     * The export folder is resolved by the environment from the app config's name.
     */
    protected String getAudioDirectory() { return getEnvironment().getExportDirectory(getAppConfig().getName()); }

    protected void reloadLibraryIfNeeded() {
        // Asks the host to reload the library when no book context exists even after the lazy
        // lookup.
        if (!hasBookContext()) {
            reloadListener.onNeedToReloadLibrary();
        }
    }

    protected boolean isFeatureEnabled() {
        return getSettings().isFeatureEnabled();
    }

    protected boolean isDownloadEnabled() {
        return getSettings().isDownloadEnabled();
    }

    /**
     * Returns the current permission state; when it is missing, a request is started under
     * permissionId and false is returned, so the caller must wait for the result callback.
     */
    protected boolean requestStoragePermission(int permissionId) {
        PermissionsHelper perms = new PermissionsHelper(getActivity());
        boolean hasPermission = perms.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!hasPermission) {
            perms.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionId);
        }
        return hasPermission;
    }

    protected boolean checkDownloadPermission(MediaSource source, int permissionId) {
        // A null source needs no permission; a detached fragment gets false because there is no
        // activity to check or ask with.
        if (source != null) {
            if (getActivity() != null) {
                PermissionsHelper permissions = new PermissionsHelper(getActivity());
                return permissions.checkMediaPermission(source, permissionId);
            }
        } else {
            return true;
        }
        return false;
    }

    // endregion

    // region UI

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);


        // Both listener interfaces are required of the host activity; a missing one throws
        // ClassCastException naming the activity.
        if(context instanceof Activity) {
            final Activity activity = (Activity)context;
            try {
                destroyListener = (DestroyListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement DestroyListener");
            }

            try {
                reloadListener = (OnNeedToReloadLibraryListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement OnNeedToReloadLibraryListener");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyListener.onFragmentDestroyed(this);
    }

    protected void insertAtCursor(String value, EditText editText) {
        // Replaces the selected range with the value and puts the cursor after it, e.g. text
        // "abcd", selection 1 to 3 and value "X" give "aXd" with the cursor at 2.
        String text = editText.getText().toString();
        int location = editText.getSelectionStart();
        text = text.substring(0, location) + value + text.substring(editText.getSelectionEnd());
        editText.setText(text);
        editText.setSelection(location + value.length());
    }

    protected void dismissProgressDialog(){
            // When the settings ask to keep the dialog, or there are no settings, it is left open.
            if(progressDialog != null) {
                AppSettings settings = getSettings();
                if(settings != null && !settings.keepProgressDialog()) {
                    progressDialog.dismiss();
                }
            }
    }

    protected void showProgressDialog(){
        // Closes the current dialog first, subject to the keep setting, before the reference is
        // replaced by a new one.
        dismissProgressDialog();
        progressDialog = LoadingDialog.show(getActivity());
    }

    /**
     * Shared by showProgressDialog, dismissProgressDialog and the Bible Brain callbacks in
     * fetchAudioUrl.
     */
    private LoadingDialog progressDialog = null;

    // endregion

    /**
     * Task for handling audio downloads
     */
    protected class AudioDownloadTask extends MediaDownloadTask {

        /**
         * Supplies the library's media storage to MediaDownloadTask and shows its failure messages
         * to the user.
         */
        public AudioDownloadTask(MediaTrack track, TrackReadyListener callback){
            super(track,callback);
        }
        @Override
        protected MediaStorage getMediaStorage() { return getLibrary().getMediaStorage(); }
        @Override
        protected void onFailed(String message) { showMessage(message); }

    }

    // region Search

    private List<SearchButton> searchItems = null;
    /**
     * Parallel to searchItems: the button at index i was made for the config entry at index i and
     * has view id i + 1.
     */
    private List<TextView> searchButtons = null;
    /**
     * Resolved in populateSearchButtons and reused whenever buttons are created or restyled.
     */
    private Typeface buttonTypeface = null;

    /**
     * Subclasses return true to lay buttons out in right-aligned groups instead of horizontally
     * scrolling rows.
     */
    protected boolean isGridLayout(){return false; }

    /**
     * Views are built only while the list is still empty; later calls just restyle the existing
     * buttons.
     */
    protected void populateSearchButtons(LinearLayout list) {
        List<SearchButtonGroup> buttonGroups = getBookContext().getConfig().getSearchButtonGroups();
        boolean isGridLayout = isGridLayout();
        buttonTypeface = getFontManager().getTypeface(getHostActivity(), getBookContext(), "ui.search.buttons");

        if(buttonGroups != null && list != null) {

            // Margin and padding are fixed in dp; width and height come from the
            // "ui.search.buttons" style with defaults of 30 and 35 dp.
            int margin = dpToPx(2);
            int padding = dpToPx(1);

            int btnWidth = getConfigInt("ui.search.buttons", "width", 30);
            int btnHeight = getConfigInt("ui.search.buttons", "height", 35);

            // Forcing LTR keeps the button positions the same in right-to-left interfaces.
            ViewCompat.setLayoutDirection(list, ViewCompat.LAYOUT_DIRECTION_LTR);

            // Ids start at 1 and keep increasing across all groups; attachClickListener subtracts
            // 1 to index searchItems.
            int buttonId = 1;
            if (list.getChildCount() == 0) {
                searchItems = new ArrayList<>();
                searchButtons = new ArrayList<>();
                for (SearchButtonGroup buttonGroup : buttonGroups) {
                    ViewGroup container = list;
                    AppButton lastButton = null;
                    // In list mode each group becomes a horizontal row inside its own horizontal
                    // scroller, added in config order.
                    if (!isGridLayout) {
                        HorizontalScrollView scroll = new HorizontalScrollView(getActivity());
                        scroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        list.addView(scroll);
                        LinearLayout group = new LinearLayout(getActivity());
                        group.setOrientation(LinearLayout.HORIZONTAL);
                        scroll.addView(group);
                        container = group;
                    } else {
                        // NOTE: We are going to always execute this for layout LTR so that the position of the buttons
                        // will always be the same
                        RelativeLayout group = new RelativeLayout(getActivity());
                        group.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        list.addView(group);

                        container = group;
                    }
                    List<SearchButton> buttons = buttonGroup.getButtons();
                    for (SearchButton button : buttons) {
                        AppButton btn = createSearchButton(btnWidth, btnHeight, margin, padding, isGridLayout);
                        btn.setText(StringHelper.normalize(button.getLabel()));
                        btn.setId(buttonId++);
                        if (isGridLayout) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btn.getLayoutParams();

                            // In grid mode the first button of a group sits at the right edge and
                            // each next one goes to the left of the previous, so a group fills
                            // from right to left.
                            if (lastButton == null) {
                                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            } else {
                                lp.addRule(RelativeLayout.LEFT_OF, lastButton.getId());
                            }
                        }
                        container.addView(btn);
                        attachClickListener(btn);
                        searchItems.add(button);
                        searchButtons.add(btn);
                        lastButton = btn;
                    }
                }
            }
            // Runs on every call, including the first, so styles are reapplied with the current
            // typeface.
            refreshSearchButtons();
        }

    }

    /**
     * Hook for subclasses; receives the normalized text of the clicked button's config entry.
     */
    protected void onSearchTextSelected(String searchTerms) {

    }

    private AppButton createSearchButton(int width, int height, int margin, int padding, boolean isGridLayout) {
        AppButton btn = new AppButton(getActivity());
        ViewGroup.MarginLayoutParams lp;
        // Layout params must match the parent type, LinearLayout rows or RelativeLayout groups,
        // since the grid branch casts them to RelativeLayout params.
        if (!isGridLayout) {
            lp = new LinearLayout.LayoutParams(width, height);
            lp.setMargins(margin, margin, margin, margin);
        } else {
            lp = new RelativeLayout.LayoutParams(width, height);
            lp.setMargins(margin, margin, margin, margin);
        }
        btn.setLayoutParams(lp);
        btn.setPadding(padding, padding, padding, padding);
        btn.setSingleLine();
        btn.setGravity(android.view.Gravity.CENTER);
        applyTextStyle(getBookContext(), btn, "search-input-buttons", buttonTypeface);

        return btn;
    }

    /**
     * Reapplies the "ui.search.buttons" style to every created button; does nothing before
     * populateSearchButtons has built them.
     */
    protected void refreshSearchButtons() {
        if (searchButtons != null) {
            for (TextView button : searchButtons) {
                applyTextStyle(getBookContext(), button, "ui.search.buttons", buttonTypeface);
            }
        }
    }

    private void attachClickListener(AppButton btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on each view id being its position in searchItems plus one, as assigned
                // in populateSearchButtons.
                int index = v.getId() - 1;
                // The button shows the entry's label, but the text passed on is the entry's text.
                String text = StringHelper.normalize(searchItems.get(index).getText());
                onSearchTextSelected(text);
            }
        });
    }

    // endregion Search

}
