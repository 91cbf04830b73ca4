/*
 * Finds SRT subtitle files for a set of media files, offers them as tracks keyed by language, and
 * shows the text of the cue that covers the playback position in a TextView. scanSubtitleFiles
 * fills a language-to-path map in the background and then reports through getHasSubtitles whether
 * any file was found. selectTrack parses the chosen file into cues keyed by start time, and
 * onPositionChanged looks up the cue for each position. clearAll runs at the start of each scan
 * and on release; it deletes every cached file and then empties the map.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * load and read SRT format subtitles.
 * this class controls displaying subtitles
 */
public class SubtitleController {
    private Context context;
    private TextView subtitleView;
    /**
     * Maps a language code, or null when a file reported no language, to a subtitle file path.
     * Each language keeps one file, so a later result for the same language replaces the earlier
     * one.
     */
    private Map<String, String> cachedFiles = new HashMap<>();

    /**
     * Cues keyed by start time in milliseconds; null until a track is selected and after clearing.
     */
    private TreeMap<Long, SubtitleCue> subtitles;
    private CompositeSubscription disposables = new CompositeSubscription();
    /**
     * Emits once per finished scan, after the map is filled; a PublishSubject gives late
     * subscribers no earlier value.
     */
    private PublishSubject<Boolean> hasSubtitlesSubject = PublishSubject.create();

    public SubtitleController(Context context) {
        this.context = context;
    }

    public static class SubtitleCue {
        long endTime;
        String text;

        SubtitleCue(long endTime, String text) {
            this.endTime = endTime;
            this.text = text;
        }
    }

    /**
     * Expects blocks of number line, "start --> end" line, text lines, then a blank line. A
     * missing time line makes split fail with a NullPointerException, and a time line without
     * "-->" throws ArrayIndexOutOfBoundsException. Two cues with the same start keep only the
     * later one. Blank lines before a number line are skipped.
     */
    public static TreeMap<Long, SubtitleCue> parseSrt(InputStream in) throws IOException {
        String line;
        LineNumberReader r = new LineNumberReader(new InputStreamReader(in, "UTF-8"));
        TreeMap<Long, SubtitleCue> result = new TreeMap<>();
        // The loop condition consumes the cue number line
        while ((line = r.readLine()) != null) {
            if (line.trim().equals(""))
                continue;
            // Read time
            String timeLine = r.readLine();
            // Read text
            StringBuilder sb = new StringBuilder();
            while((line = r.readLine()) != null) {
                if (line.trim().equals(""))
                    break;
                sb.append(line).append("\n");
            }
            // For example, "00:00:01,000 --> 00:00:02,500" gives the key 1000 and the end time
            // 2500; each text line keeps its trailing newline.
            long startTime = parseTimestamp(timeLine.split("-->")[0]);
            long endTime = parseTimestamp(timeLine.split("-->")[1]);
            result.put(startTime, new SubtitleCue(endTime, sb.toString()));
        }
        return result;
    }

    /**
     * Reads hours:minutes:seconds,millis as milliseconds, so "01:02:03,456" gives 3600000 + 120000
     * + 3000 + 456 = 3723456. Each part is trimmed, so the spaces beside "-->" are harmless.
     */
    private static long parseTimestamp(String s) {
        return Long.parseLong(s.split(":")[0].trim()) * 60 * 60 * 1000
                + Long.parseLong(s.split(":")[1].trim()) * 60 * 1000
                + Long.parseLong(s.split(":")[2].split(",")[0].trim()) * 1000
                + Long.parseLong(s.split(":")[2].split(",")[1].trim());
    }

    public void setTextView(TextView textView) {
        subtitleView = textView;
    }

    /**
     * floorEntry picks the cue with the latest start at or before the position, and its text is
     * shown only up to its end time. With cues 1000–2000 and 5000–6000, position 1500 shows the
     * first cue, 3000 shows an empty string, and 500 finds no entry and also clears the view.
     */
    private void updateSubtitle(long position) {
        // With no cues loaded, the view keeps whatever text it last had.
        if (subtitles == null || subtitles.isEmpty()) return;

        String text;
        Map.Entry<Long, SubtitleCue> entry = subtitles.floorEntry(position);
        if (entry != null && position <= entry.getValue().endTime) {
            text = entry.getValue().text;
        } else {
            text = "";
        }
        subtitleView.setText(text);
    }

    public Observable<Boolean> getHasSubtitles() {
        return hasSubtitlesSubject;
    }

    /**
     * Blocks while the map's entries are turned into tracks; this finishes at once because they
     * come from an in-memory set.
     */
    public List<MediaTrack> getTrackList() {
        return Observable.from(cachedFiles.entrySet())
                .map(SubtitleController::createTrack)
                .toList()
                .toBlocking()
                .first();
    }

    /**
     * The language code is the track's only link back to the file map; the id is the entry's hash
     * and the label is empty.
     */
    private static MediaTrack createTrack(Map.Entry entry) {
        return new MediaTrack(entry.hashCode(), "", (String) entry.getKey(), 0);
    }

    /**
     * A language with no cached file gives a null path, which readSubtitleFile turns into null
     * cues.
     */
    public void selectTrack(MediaTrack track) {
        String filePath = cachedFiles.get(track.getLanguageCode());
        loadSubtitleFile(filePath);
    }

    public void clearSubtitles() {
        subtitles = null;
    }

    private void loadSubtitleFile(String filePath) {
        subtitles = readSubtitleFile(filePath);
    }

    /**
     * Deletes the files and cues from the previous scan first. The lookup runs on the io
     * scheduler, and each result, the error and the completion are handled on the main thread.
     */
    public void scanSubtitleFiles(List<MediaFile> mediaFiles) {
        clearAll();
        AppHelper.loadSubtitleOptions(context, mediaFiles)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                pair -> onFileScanned(pair),
                        ErrorLogger::log,
                        () -> updateHasSubtitles()
                );

    }

    /**
     * Only the first language of each file is used as the map key, or null when the list is null
     * or empty.
     */
    private void onFileScanned(Pair pair) {
        String filePath = (String) pair.first;
        List<String> languageList = (List<String>) pair.second;
        String language = null;
        if (languageList != null && !languageList.isEmpty()) {
            language = languageList.get(0);
        }

        cachedFiles.put(language, filePath);
    }

    private void updateHasSubtitles() {
        hasSubtitlesSubject.onNext(!cachedFiles.isEmpty());
    }

    /**
     * Returns null early only when the file is missing and its extension is not "srt". Any failure
     * to read or parse prints the stack trace and returns null, and finally closes the stream
     * whether parsing succeeded or not.
     */
    private TreeMap<Long, SubtitleCue> readSubtitleFile(String filePath) {
        InputStream stream = null;
        try {
            File subtitleFile = new File(filePath);
            if (!subtitleFile.exists() && !"srt".equals(AppHelper.getFileExtension(subtitleFile.getName()))) {
                return null;
            }

            stream = new FileInputStream(subtitleFile);
            return parseSrt(stream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Dropping the view first makes onPositionChanged do nothing from here on; the subscriptions
     * are then cleared and the files deleted.
     */
    public void release() {
        subtitleView = null;
        disposables.clear();
        clearAll();
    }

    private void clearAll() {
        subtitles = null;

        // Observable.from emits synchronously here because no scheduler is given, so every file is
        // deleted before the map is cleared below.
        disposables.add(Observable.from(cachedFiles.entrySet())
            .map(SubtitleController::toFile)
                .filter(File::exists)
                .map(File::delete)
                .subscribe(
                        SubtitleController::ignoreResult,
                        ErrorLogger::log)
        );
        cachedFiles.clear();
    }

    private static void ignoreResult(Boolean aBoolean) {

    }

    private static File toFile(Map.Entry entry) {
        return new File((String) entry.getValue());
    }

    /**
     * Does nothing after release() or before setTextView().
     */
    public void onPositionChanged(long position) {
        if (subtitleView != null) {
            updateSubtitle(position);
        }
    }

    public boolean hasTrack(MediaTrack track) {
        return  track != null && track.getLanguageCode() != null && cachedFiles.get(track.getLanguageCode()) != null;
    }
}
