package unnamed;

import android.content.Context;

/**
 * Spinner adapter of the subtitle languages. Position 0 holds null: no subtitles are chosen.
 */
public class SubtitleLanguageAdapter extends AudioLanguageAdapter {

    public SubtitleLanguageAdapter(Context context) {
        super(context);
    }

    /**
     * Label of the null entry at position 0, taken from the platform's string resources.
     */
    @Override
    protected String getDefaultLabel() {
        return getContext().getString(android.R.string.no);
    }
}
