/*
 * Keeps, per library key, book and chapter, the file name and URL last fetched for that chapter's
 * audio, in a map that mirrors a private SharedPreferences file. The constructor loads every
 * stored entry into the map, updateAudioFile and getUrl work only on the map, and nothing reaches
 * storage until save is called.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import app.scripture.Book;
import app.scripture.ChapterAudio;
import app.scripture.ChapterRef;

/**
 * Records the audio file name and URL fetched for each chapter, and keeps them in the app's
 * preferences so that they last beyond the session.
 */
public class AudioFileManager {
    private static final String PREFERENCES = "audio-files";
    private final SharedPreferences preferences;
    private final Map<String, String> files = new HashMap<>();

    public AudioFileManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // String.valueOf keeps any non-string preference value as its text instead of failing.
            files.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /**
     * For example key "C01", book "MRK", chapter 1 gives "C01/MRK/1".
     */
    private static String entryKey(String key, String bookId, int chapter) {
        return key + "/" + bookId + "/" + chapter;
    }

    public void updateAudioFile(String key, Book book, ChapterRef chapterRef, String filename) {
        ChapterAudio audio = book.getChapterAudio(chapterRef);
        String url = audio != null ? audio.getAudioFile().getUrl() : null;
        // Stored as the file name, a newline, then the URL; a chapter with no audio or no URL
        // stores an empty URL part.
        files.put(entryKey(key, book.getBookId(), chapterRef.getNumber()), filename + "\n" + (url != null ? url : ""));
    }

    /**
     * The URL recorded for the chapter, or null.
     */
    public String getUrl(String key, String bookId, int chapter) {
        String entry = files.get(entryKey(key, bookId, chapter));
        // Takes the text after the first newline, so an entry written with no URL gives "" here;
        // null comes only when nothing was recorded.
        return entry != null ? entry.substring(entry.indexOf('\n') + 1) : null;
    }

    public void save() {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, String> entry : files.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit writes synchronously, so a new AudioFileManager built right after reads these
        // values.
        editor.commit();
    }
}
