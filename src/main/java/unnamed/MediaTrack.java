/*
 * Holds one selectable media track and builds the name shown to the user for it.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class MediaTrack {
    private int trackId;
    private String label;
    private String languageCode;
    private int trackType;

    public MediaTrack(int trackId, String label, String languageCode, int trackType) {
        this.trackId = trackId;
        this.label = label;
        this.languageCode = languageCode;
        this.trackType = trackType;
    }

    public int getTrackId() {
        return trackId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * With neither a label nor a language code, type 1 gives the video string and type 0 the audio
     * string, each followed by the id, and any other type gives null. Otherwise the language code
     * is shown as its display language with the first letter upper-cased, and it is joined to the
     * label when both are present. For example, code "en" with label "Director" gives "English,
     * Director" under an English default locale.
     */
    public String getDisplayName(Context context) {
        if (TextUtils.isEmpty(label) && TextUtils.isEmpty(languageCode)) {
            if (trackType == 1) {
                return context.getString(R.string.media_track_video) + " " + trackId;
            } else if (trackType == 0) {
                return context.getString(R.string.media_track_audio) + " " + trackId;
            }

            return null;
        }

        if (TextUtils.isEmpty(label)) {
            String displayLanguage = new Locale(languageCode).getDisplayLanguage();
            return displayLanguage.substring(0, 1).toUpperCase() + displayLanguage.substring(1);
        } else if (TextUtils.isEmpty(languageCode)) {
            return label;
        }

        String displayLanguage = new Locale(languageCode).getDisplayLanguage();
        return displayLanguage.substring(0, 1).toUpperCase() + displayLanguage.substring(1) + ", " + label;
    }
}
