/*
 * Reads the library.json asset as UTF-8 text and parses it. It then rebuilds the app model and
 * environment, sets the Bible Brain base URL, and builds a new LibraryConfig and ScriptureLibrary
 * from the JSON members. The new library replaces the old one only at the very end. Only an
 * unreadable asset or text that is not a JSON object returns false. Most other members (app,
 * settings, styles, search-buttons, linked-resources, auto-download, sources, collections,
 * current) are read without null checks, so a missing one throws partway through. By then the app
 * model and environment may already be replaced while the library is not.
 */
package app.main;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.biblebrain.BibleBrainClient;
import app.config.LibraryConfig;
import app.core.AppEnvironment;
import app.core.AppModel;
import app.core.AppSettings;
import app.definition.AppConfig;
import app.features.AppFeatures;
import app.files.FilePaths;
import app.json.JsonArrayNode;
import app.json.JsonObjectNode;
import app.json.JsonTextParser;
import app.media.MediaStorage;
import app.model.AudioFile;
import app.model.AutoDownloadMode;
import app.model.MediaSource;
import app.model.SearchButton;
import app.model.SearchButtonGroup;
import app.player.ChapterPlayer;
import app.resources.LinkedResource;
import app.scripture.Book;
import app.scripture.BookCollection;
import app.scripture.ChapterAudio;
import app.scripture.ChapterRef;
import app.scripture.ScriptureLibrary;
import app.util.StringHelper;

/**
 * Loads the library data (the JSON asset library.json) into the scripture library and the
 * app's model, and holds the chapter player, the media storage and the environment.
 */
public class LibraryManager {
    /**
     * Asset name of the data read by load.
     */
    public static final String DATA_ASSET = "library.json";

    private final Context context;
    private final ChapterPlayer chapterPlayer;
    private final File storageRoot;
    private final MediaStorage mediaStorage;
    private ScriptureLibrary library;
    private AppModel appModel;
    private AppEnvironment environment;

    public LibraryManager(Context context, ChapterPlayer chapterPlayer) {
        this.context = context;
        this.chapterPlayer = chapterPlayer;
        File external = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so media then
        // goes under internal app storage. Folder sources are resolved against the same root.
        this.storageRoot = external != null ? external : context.getFilesDir();
        this.mediaStorage = new MediaStorage(storageRoot);
        // Loading happens during construction, so the library is set as soon as the manager
        // exists, unless that first read failed.
        load();
    }

    /**
     * Reads the library data again. On failure the library stays as it was and false is
     * returned.
     */
    public boolean load() {
        JsonObjectNode data;
        try (InputStream in = context.getAssets().open(DATA_ASSET)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            // The whole asset is read into memory before decoding, because the parser needs the
            // complete text.
            FilePaths.copy(in, text);
            // parse gives null for text that is not a JSON object, which the check below treats
            // the same as a read error.
            data = new JsonTextParser().parse(text.toString(StandardCharsets.UTF_8.name()));
        } catch (IOException e) {
            data = null;
        }
        if (data == null) {
            Log.e("Library", "Failed to read the library data " + DATA_ASSET);
            return false;
        }
        // A missing "app" object makes the getString call below throw.
        JsonObjectNode app = data.getObject("app");
        AppFeatures features = new AppFeatures();
        JsonArrayNode featureNames = data.getArray("features");
        // The "features" array is optional: when it is missing the loop never runs and the feature
        // set is empty.
        for (int i = 0; featureNames != null && i < featureNames.size(); i++) {
            features.add(featureNames.getString(i));
        }
        // The app model is replaced here, before the rest of the data has been read.
        appModel = new AppModel(new AppConfig(app.getString("name"), app.getBoolean("share-tracking")),
                features, new AppSettings(data.getObject("settings")));
        environment = new AppEnvironment(context, StringHelper.safeString(data.getString("media-file-resource")));
        // A static setting: only BibleBrainClient instances created after this call use the new
        // URL, because each client builds its Retrofit instance in its constructor.
        BibleBrainClient.setBaseUrl(data.getString("bible-brain-url"));

        LibraryConfig config = new LibraryConfig();
        config.getStrings().putAll(readStrings(data.getObject("strings")));
        JsonObjectNode styles = data.getObject("styles");
        // Each style section becomes a map of property names to text, which getStyleProperty
        // reads.
        for (String section : styles.getKeys()) {
            config.getStyles().put(section, readStrings(styles.getObject(section)));
        }
        // Interface values are stored as text, and InterfaceSettings.getInt parses them when
        // asked.
        config.getInterfaceSettings().putAll(readStrings(data.getObject("interface")));
        JsonArrayNode groups = data.getArray("search-buttons");
        // Every group needs a "buttons" array. A group with an empty array is still added.
        for (int i = 0; i < groups.size(); i++) {
            SearchButtonGroup group = new SearchButtonGroup();
            JsonArrayNode buttons = groups.getObject(i).getArray("buttons");
            for (int j = 0; j < buttons.size(); j++) {
                JsonObjectNode button = buttons.getObject(j);
                // A missing label or text becomes null in the button.
                group.getButtons().add(new SearchButton(button.getString("label"), button.getString("text")));
            }
            config.getSearchButtonGroups().add(group);
        }
        JsonArrayNode resources = data.getArray("linked-resources");
        for (int i = 0; i < resources.size(); i++) {
            config.getLinkedResources().add(new LinkedResource(resources.getObject(i).getString("key")));
        }
        // The value is turned into a constant name: "never" becomes NEVER, and hyphens become
        // underscores. A name with no matching constant makes valueOf throw
        // IllegalArgumentException.
        config.setAutoDownloadMode(AutoDownloadMode.valueOf(
                data.getString("auto-download").replace('-', '_').toUpperCase(Locale.ROOT)));

        // Built separately, so readers keep seeing the old library until the assignment at the
        // end.
        ScriptureLibrary loaded = new ScriptureLibrary(config);
        JsonArrayNode sources = data.getArray("sources");
        for (int i = 0; i < sources.size(); i++) {
            JsonObjectNode source = sources.getObject(i);
            String folder = source.getString("folder");
            // The type is upper-cased to match a SourceType constant, so "folder" becomes FOLDER.
            // A "folder" value is taken relative to the storage root, and a missing folder stays
            // null.
            loaded.getMediaSources().put(source.getString("id"), new MediaSource(source.getString("id"),
                    MediaSource.SourceType.valueOf(source.getString("type").toUpperCase(Locale.ROOT)),
                    source.getString("media-id"), source.getString("media-type"), source.getString("key"),
                    source.getString("address"), folder != null ? new File(storageRoot, folder).getPath() : null));
        }
        JsonArrayNode collections = data.getArray("collections");
        for (int i = 0; i < collections.size(); i++) {
            JsonObjectNode node = collections.getObject(i);
            JsonObjectNode linked = node.getObject("linked-resource");
            BookCollection collection = new BookCollection(node.getString("id"),
                    new BookCollection.LinkedResourceSettings(linked.getBoolean("enabled"), linked.getString("key")));
            JsonArrayNode books = node.getArray("books");
            for (int j = 0; j < books.size(); j++) {
                collection.getBooks().add(readBook(books.getObject(j)));
            }
            loaded.getBookCollections().add(collection);
        }
        JsonObjectNode current = data.getObject("current");
        // The chapter and the selected value default to 1 when missing. The collection and book
        // are kept as id strings.
        loaded.setCurrent(current.getString("collection"), current.getString("book"),
                current.getInt("chapter", 1), current.getInt("selected", 1));
        // The new library replaces the old only once everything above has been read.
        library = loaded;
        return true;
    }

    private static Book readBook(JsonObjectNode node) {
        Book book = new Book(node.getString("id"), node.getString("name"));
        JsonArrayNode chapters = node.getArray("chapters");
        for (int i = 0; i < chapters.size(); i++) {
            JsonObjectNode chapter = chapters.getObject(i);
            // A chapter without a number gets 0.
            ChapterRef ref = new ChapterRef(chapter.getInt("chapter", 0));
            book.getChapters().add(ref);
            // Every chapter is listed, but only one with a "filename" gets an audio entry. Its
            // source, asset and url may each be null.
            if (chapter.getString("filename") != null) {
                book.getChapterAudioList().add(new ChapterAudio(ref, new AudioFile(chapter.getString("filename"),
                        chapter.getString("source"), chapter.getString("asset"), chapter.getString("url"))));
            }
        }
        return book;
    }

    private static Map<String, String> readStrings(JsonObjectNode node) {
        Map<String, String> values = new HashMap<>();
        for (String key : node.getKeys()) {
            // Values come through getString, so a JSON null is stored as null and a number is
            // stored as its text.
            values.put(key, node.getString(key));
        }
        return values;
    }

    /**
     * Null until the library data has been loaded.
     */
    public ScriptureLibrary getLibrary() {
        return library;
    }

    public AppModel getAppModel() {
        return appModel;
    }

    public AppEnvironment getEnvironment() {
        return environment;
    }

    public MediaStorage getMediaStorage() {
        return mediaStorage;
    }

    public ChapterPlayer getChapterPlayer() {
        return chapterPlayer;
    }
}
