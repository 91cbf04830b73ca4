/*
 * Fills a spinner with a null default and then one entry for each distinct language in the
 * platform's locale list. One binder draws both the closed row and the drop-down rows; it shows
 * the default's label for null and the language's display name for every other entry.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TreeSet;

/**
 * Spinner adapter of the languages an audio track can have. Position 0 holds null, the default:
 * the player then takes the system language.
 */
public class AudioLanguageAdapter extends ArrayAdapter<Locale> {

    public AudioLanguageAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        add(null);
        addAll(languages());
    }

    /**
     * One locale per language that has a three-letter code, ordered by its name.
     */
    private static List<Locale> languages() {
        // The set of three-letter codes drops repeats: en_US and en_GB both give eng, so only the
        // first of them adds a locale.
        Set<String> codes = new TreeSet<>();
        List<Locale> locales = new ArrayList<>();
        for (Locale locale : Locale.getAvailableLocales()) {
            // getISO3Language throws MissingResourceException for a language with no three-letter
            // code, and such locales are skipped.
            try {
                String code = locale.getISO3Language();
                // An empty code, which the root locale gives, is skipped as well.
                if (!code.isEmpty() && codes.add(code)) {
                    // The new locale keeps only the language, so a regional first match still
                    // yields a plain language entry.
                    locales.add(new Locale(locale.getLanguage()));
                }
            } catch (MissingResourceException ignored) {
            }
        }
        // Entries are ordered by their display names through Localizer.compare, so the order
        // follows the names the user reads and not the codes.
        Collections.sort(locales, (first, second) -> Localizer.compare(first.getDisplayLanguage(), second.getDisplayLanguage()));
        return locales;
    }

    /**
     * Text of the null entry at position 0.
     */
    protected String getDefaultLabel() {
        return Locale.getDefault().getDisplayLanguage();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindView(int position, View convertView, ViewGroup parent, int layoutRes) {
        // A recycled row is used as it is, so it must be a TextView from either layout; a freshly
        // inflated row takes the layout asked for.
        TextView view = (TextView) (convertView != null
                ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false));
        Locale locale = getItem(position);
        // Display names are read at bind time, so they follow the current default locale.
        view.setText(locale == null ? getDefaultLabel() : locale.getDisplayLanguage());
        return view;
    }
}
