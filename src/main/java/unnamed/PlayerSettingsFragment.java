/*
 * Shows and edits the player preferences: buffer size, player mode, UDP proxy use and address,
 * preferred audio and subtitle languages, and hardware decoding. onCreateView reads every value
 * from SettingsPreferences once, sets up each control from it, and attaches listeners that write
 * each change straight back, so there is no separate save step. The buffer size is picked on a
 * slider over a fixed table of sizes. A D-pad key handler adds an edit mode so remote-control
 * users can move the slider, and the editing flag is the state shared between those key events.
 */
package unnamed;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.mimetec.stalkertv.extensions.views.ExtendedEditText;
import com.mimetec.stalkertv.extensions.views.Slider;

import java.util.Locale;

public class PlayerSettingsFragment extends ActivityAwareFragment {

    /**
     * Selectable buffer sizes in ascending order. The slider works on indices into this table,
     * while the preference stores the size itself.
     */
    private int[]               sizeValues = new int[] {   100,
            200,   400,   600,   800,  1000,  1250,
            1500,  1750,  2000,  2500,  3000,
            3500,  4000,  5000,  6000,  7000,
            8000,  9000, 10000, 12500, 15000,
            17500, 20000};

    private TextView            valueText;
    private Slider              sizeSlider;
    private Spinner             modeSpinner;
    private View                sizeHighlight;

    private FrameLayout         toggle;
    private CheckBox            toggleBox;
    private ExtendedEditText    textBox;

    private View                hwToggle;
    private Switch              hwSwitch;

    private Spinner             audioLocales;
    private Spinner             subtitleLocales;

    private boolean editing; //if the slider is in edit mode

    /**
     * Captured in onCreateView and used later by the listeners and by formatSize.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context                   = getContext();
        final int     bufferSize  = SettingsPreferences.getBufferSize        (context);
        final int     mode        = SettingsPreferences.getPlayerType        (context);
        final boolean usedProxy   = SettingsPreferences.isUdpProxy           (context);
        final String  udpServer   = SettingsPreferences.getUdpProxyServer    (context);
        final String  audioLocale = SettingsPreferences.getAudioLocale       (context);
        final String  subsLocale  = SettingsPreferences.getSubtitlesLocale   (context);


        View root                 = inflater.inflate(R.layout.settings_player, container, false);

        View hwCaption           = root.findViewById(R.id.hean_caption       );
        hwCaption.setVisibility(View.VISIBLE);

        sizeSlider      = (Slider  ) root.findViewById(R.id.size_slider     );
        valueText       = (TextView) root.findViewById(R.id.size_value_text );
        modeSpinner     = (Spinner ) root.findViewById(R.id.mode_spinner    );
        sizeHighlight   =            root.findViewById(R.id.size_highlight);
                                     root.findViewById(R.id.udp_proxy_label);
                                     root.findViewById(R.id.udp_proxy_caption);
        hwToggle        =            root.findViewById(R.id.hean_toggle);
        hwSwitch        = (Switch)   root.findViewById(R.id.hean_switch);

        toggle          = (FrameLayout)   root.findViewById(R.id.toggle                );
        toggleBox       = (CheckBox     ) toggle.getChildAt(0);
        textBox         = (ExtendedEditText) root.findViewById(R.id.udp_proxy);

        audioLocales    = (Spinner) root.findViewById(R.id.audio_locale   );
        subtitleLocales = (Spinner) root.findViewById(R.id.subtitle_locale);

        // Slider positions run from 0 to 23, one per table entry.
        sizeSlider.setMaxValue(sizeValues.length - 1);
        valueText .setText(formatSize(bufferSize));

        // Maps the stored size back to its table index. A size not found in the table leaves index
        // 0, the smallest entry.
        int index = 0; for (int j = 0; j < sizeValues.length; j++) {
            if (sizeValues[j] == bufferSize) { index = j; break; }
        }

        // The slider colour moves from green toward red, using the index divided by the table
        // length. Index 0 gives pure green, index 12 gives 12/24 = 0.5 (halfway), and the last
        // index 23 gives 23/24, just short of pure red. The position listener repeats the same
        // formula.
        float       ratio = (1f * index / sizeValues.length);
        ArgbEvaluator ev  = new ArgbEvaluator();
        int          color = (Integer)    ev.evaluate(ratio, Color.GREEN, Color.RED);

        sizeSlider.setMainColor(color);
        sizeSlider.setValue(index);
        sizeSlider.setOnPositionChangeListener(new Slider.SliderPositionListener() {

            @Override
            public void onSliderPressed(Slider slider) {

            }

            @Override
            public void onSliderReleased(Slider slider) {

            }

            @Override
            public void onPositionChanged(Slider slider, int position) {

                float        ratio = (1f * position / sizeValues.length);
                ArgbEvaluator ev  = new ArgbEvaluator();
                int          color = (Integer)    ev.evaluate(ratio, Color.GREEN, Color.RED);

                sizeSlider.setMainColor(color    );
                valueText .setText(formatSize(sizeValues[position]));

                // Each position change is saved at once, so a drag writes every size it passes
                // through.
                SettingsPreferences.setBufferSize(context, sizeValues[position]);
            }
        });

        // Key events on the highlight row go to onDpadKey, which forwards them to the slider.
        sizeHighlight.setOnKeyListener((v, keyCode, event) -> onDpadKey(v, keyCode, event));

        modeSpinner.setAdapter(new StringArrayAdapter(context, R.layout.player_mode_item));
        // The stored player type is used directly as the spinner position, so the list order and
        // the stored values must stay aligned.
        modeSpinner.setSelection(mode);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SettingsPreferences.setPlayer(context, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        toggleBox.setChecked(usedProxy);
        toggle   .setOnClickListener((v) -> toggleCheckRow(v));
        textBox  .setEnabled(usedProxy);
        // Every keystroke saves the address whether it is valid or not. The pattern check only
        // switches the box's error state.
        textBox  .addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                SettingsPreferences.setUdpProxyServer(context, s.toString());

                if (ProxyPatterns.UDP_PROXY_ADDRESS.matcher(s).matches())
                     textBox.setError(false);
                else textBox.setError(true );
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        textBox.setOnEditorActionListener((v, actionId, event) -> onInputDone(v, actionId, event));
        // The text is set after the watcher is attached, so the stored address also passes through
        // the pattern check and shows its error state on entry.
        textBox.setText(udpServer);

        // Moving up from the audio spinner lands on the address box only while that box is
        // enabled. toggleCheckRow keeps this target in step with later changes.
        if (usedProxy) {
            audioLocales.setNextFocusUpId(R.id.udp_proxy);
        }

        AudioLanguageAdapter audioAdapter =
                new AudioLanguageAdapter(context);

        audioLocales.setAdapter(audioAdapter);
        // Stored languages are three-letter codes, compared against each item's getISO3Language().
        // The search starts at index 1, so the first entry is never matched and stays selected
        // when no code matches.
        if  (audioLocale != null) {
            for (int i = 1; i < audioAdapter.getCount(); i++)
                if  (((Locale)audioLocales.getItemAtPosition(i)).getISO3Language().equals(audioLocale)) {
                     audioLocales.setSelection(i);
                     break;
                }
        }

        audioLocales.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A null item is saved as a null preference; any other item is saved as its
                // three-letter language code.
                Locale locale = (Locale) parent.getItemAtPosition(position);
                if (locale != null) {
                    SettingsPreferences.setAudioLocale(context, locale.getISO3Language());
                } else {
                    SettingsPreferences.setAudioLocale(context, null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        SubtitleLanguageAdapter subtitleAdapter =
                new SubtitleLanguageAdapter(context);

        subtitleLocales.setAdapter(subtitleAdapter);
        if  (subsLocale != null) {
            for (int i = 1; i < subtitleAdapter.getCount(); i++)
                if  (((Locale)subtitleLocales.getItemAtPosition(i)).getISO3Language().equals(subsLocale)) {
                     subtitleLocales.setSelection(i);
                     break;
                }
        }

        subtitleLocales.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Locale locale = (Locale) parent.getItemAtPosition(position);
                if (locale != null) {
                    SettingsPreferences.setSubtitlesLocale(context, locale.getISO3Language());
                } else {
                    SettingsPreferences.setSubtitlesLocale(context, null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        boolean hwDecoding = SettingsPreferences.isHardwareDecoding(getActivity());
        hwSwitch.setChecked(hwDecoding);

        hwToggle.setOnClickListener((v) -> toggleSwitch(v));
        // Tapping the row only flips the switch. The setting is saved in one place, the switch's
        // change listener, however the switch was flipped.
        hwSwitch.setOnCheckedChangeListener((v, flag) -> onSwitchChanged(v, flag));

        return root;
    }


    /**
     * Centre or Enter toggles edit mode and recolours the highlight, and the key then still goes
     * to the slider. Back while editing leaves edit mode, passes the key to the slider and returns
     * true, so the event goes no further. Back outside edit mode, and any other key-down, returns
     * whatever the slider returns. Other actions are consumed only while editing.
     */
    private boolean onDpadKey(View view, int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_ENTER == keyCode) {

                if (!editing) {
                      editing  =                       true;
                      sizeHighlight.setBackgroundColor(ContextCompat.getColor(context, R.color.next_gen_highlighted));
                } else {
                      editing  =                      false;
                      BackgroundUtils.setBackgroundRes(sizeHighlight, R.drawable.main_btn_backgrnd);
                }

            } else

            if (KeyEvent.KEYCODE_BACK == keyCode) {

                if (editing) {
                    editing = false;
                    BackgroundUtils.setBackgroundRes(sizeHighlight, R.drawable.main_btn_backgrnd);
                    sizeSlider.onKeyDown(keyCode, event);

                    return true;
                }

            }

            return sizeSlider.onKeyDown(keyCode, event);
        }

        return editing;
    }


    /**
     * Flips the proxy check box, enables the address box to match, retargets focus-up from the
     * audio spinner, and saves the flag. The saved address is kept either way.
     */
    private void toggleCheckRow(View v) {

        boolean newValue =  !toggleBox.isChecked( );
                               toggleBox  .setChecked(newValue);
                               textBox    .setEnabled(newValue);

        if      ( newValue ) audioLocales .setNextFocusUpId(R.id.udp_proxy);
        else                 audioLocales .setNextFocusUpId(R.id.toggle   );

        SettingsPreferences.setUdpProxy(context, newValue);
    }

    /***
     * Called when the user taps the input box's keypad "Done" button
     */

    private boolean onInputDone(TextView view, int actionId, KeyEvent event) {

        // Only the Done action is handled, by hiding the keyboard. Returning false for any other
        // action leaves it to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            AppHelper.hideKeyboard(textBox);
            return true;
        } else {
            return false;
        }
    }

    private void toggleSwitch(View v) {
        hwSwitch.setChecked(!hwSwitch.isChecked());
    }

    private void onSwitchChanged(CompoundButton v, boolean flag) {
        SettingsPreferences.setHardwareDecoding(getActivity(), flag);
    }

    /**
     * Sizes below 1000 print as whole kilobytes, so 800 gives "800" followed by the kilobytes
     * string. Larger sizes are divided by 1000 as a float, so 1250 gives "1.25" and 2000 gives
     * "2.0", each followed by the megabytes string.
     */
    private String formatSize(int size) {
        if (size < 1000) return size + " " + context.getString(R.string.kilobytes);
        else             return size * 1f / 1000 + " " + context.getString(R.string.megabytes);
    }
}
