/*
 * Builds the audio screen and connects its controls to the audio operations inherited from
 * BaseAudioFragment. The play button runs playChapter, which finds the current chapter's audio
 * and, for an FCBH source, may first fetch a URL for it. The download button wraps that same audio
 * in a ChapterDownload and passes it to playOrDownload with play set to false. When the base class
 * reports a chapter as ready, the chapter goes to downloadFile with the play flag and track it
 * came with.
 */
package app.audio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.main.R;
import app.download.ChapterDownload;
import app.model.AudioFile;
import app.model.MediaSource;
import app.player.TrackInfo;
import app.scripture.ChapterAudio;
import app.ui.TrackReadyListener;

/**
 * The audio screen: a search box with its search buttons, and buttons that play or download
 * the current chapter's audio.
 */
public class AudioFragment extends BaseAudioFragment {
    private EditText searchText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio, container, false);
        searchText = view.findViewById(R.id.search_text);
        getBookContext();
        populateSearchButtons((LinearLayout) view.findViewById(R.id.search_buttons));
        view.findViewById(R.id.play_button).setOnClickListener(v -> playChapter());
        view.findViewById(R.id.download_button).setOnClickListener(v -> {
            // findChapterAudio can return null, for example when the chapter has no audio, and
            // getChapterDownload passes that null through, so the tap then does nothing.
            ChapterDownload download = getChapterDownload(findChapterAudio(getCurrentBook(), getCurrentChapter()));
            if (download != null) {
                playOrDownload(download, false, null);
            }
        });
        return view;
    }

    @Override
    protected void onSearchTextSelected(String searchTerms) {
        // The chosen text goes into the search box at the cursor rather than replacing what is
        // already typed.
        insertAtCursor(searchTerms, searchText);
    }

    @Override
    protected void onChapterReady(ChapterDownload chapterItem, boolean play, TrackInfo track) {
        // The play flag and the track are passed on unchanged, so whether the file plays after it
        // arrives is decided by whoever reported the chapter as ready.
        downloadFile(chapterItem, play, track);
    }

    private ChapterDownload getChapterDownload(ChapterAudio audio) {
        // The download key is the id of the current book collection, and the chapter number comes
        // from the audio's own chapter reference rather than from getCurrentChapter.
        return audio == null ? null : new ChapterDownload(getBookContext().getCurrentBookCollection().getId(),
                getCurrentBook(), audio.getChapter().getNumber(), audio.getAudioFile());
    }

    /**
     * Loads the current chapter's audio, first fetching an FCBH chapter's URL when it has none
     * or an expired one, and plays it on the chapter player.
     */
    private void playChapter() {
        ChapterAudio audio = findChapterAudio(getCurrentBook(), getCurrentChapter());
        // Every path below ends in this listener, which hands the finished track to the chapter
        // player.
        TrackReadyListener play = track -> getAudioPlayer().play(track);
        if (audio == null) {
            // With no audio for the chapter the player is still called, with a null track.
            play.onTrackReady(null);
            return;
        }
        AudioFile file = audio.getAudioFile();
        MediaSource source = getAudioSource(audio);
        // A URL is fetched only for FCBH sources, and only when the file has no URL or its URL has
        // expired; every other source, and an FCBH file with a current URL, loads straight away.
        if (source.getSourceType() == MediaSource.SourceType.FCBH && (!file.hasUrl() || isUrlExpired(file.getUrl()))) {
            // The ChapterDownload shares the chapter's AudioFile, so a URL set on it is stored on
            // that file, which loadChapterAudio then reads; the callback's chapter argument is not
            // used.
            fetchAudioUrl(source, getChapterDownload(audio), true, chapter -> loadChapterAudio(audio, play));
        } else {
            loadChapterAudio(audio, play);
        }
    }
}
