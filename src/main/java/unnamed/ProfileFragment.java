/*
 * Builds the search and filter panel for the current user: a search field, a favourites-only
 * checkbox, a genre spinner and a sort-option spinner. Each control starts from the user's
 * FavoritesStore and writes each change back to it. A censored genre is stored only after a
 * password prompt. Colours and icon tints come from the user's ThemeConfig, and tapping the clear
 * icon on the search field empties it. A touch-mode listener on the root view shows or hides the
 * clear button, and onDestroyView() unregisters it, disposes the genre adapter and clears pending
 * subscriptions.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mimetec.stalkertv.users.User;
import rx.subscriptions.CompositeSubscription;

public class ProfileFragment extends ActivityAwareFragment {

    /**
     * Genre adapter, also used by selectItem() to find a genre's position, so selectItem() depends
     * on onCreateView() having run.
     */
    private ProfileSpinnerAdapter adapter;

    /**
     * Created once per fragment instance, not once per view. onDestroyView() calls clear() rather
     * than unsubscribe(), which keeps the container usable if the view is created again. It is
     * handed to the password prompt for censored genres.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        User user = getBaseActivity().getCurrentUser();
        // With no user nothing below runs, so rootView and clearButton stay null and
        // onDestroyView() skips the listener removal.
        if (user == null) return super.onCreateView(inflater, container, savedInstanceState);

        ThemeConfig config = user.getTheme();

        // Any of the three icons may be null, so each tint below is guarded; SRC_ATOP keeps each
        // icon's shape but paints it in the theme colour.
        Drawable drawableLeftIdle = AppHelper.loadDrawable(getBaseActivity(), R.drawable.ic_edit_text_left_idle);
        Drawable drawableLeftActive = AppHelper.loadDrawable(getBaseActivity(), R.drawable.ic_edit_text_left_active);
        Drawable drawableRight = AppHelper.loadDrawable(getBaseActivity(), R.drawable.ic_edit_text_right);

        if (drawableLeftIdle != null) {
            drawableLeftIdle.setColorFilter(config.getNormalTextColor(), PorterDuff.Mode.SRC_ATOP);
        }
        if (drawableLeftActive != null) {
            drawableLeftActive.setColorFilter(config.getActiveIconColor(), PorterDuff.Mode.SRC_ATOP);
        }
        if (drawableRight != null) {
            drawableRight.setColorFilter(config.getNormalTextColor(), PorterDuff.Mode.SRC_ATOP);
        }

        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.checkbox_only_favourite);
        EditText editText = (EditText) rootView.findViewById(R.id.search);
        Spinner genreSpinner = (Spinner) rootView.findViewById(R.id.spinner_profile_genre);
        Spinner optionsSpinner = (Spinner) rootView.findViewById(R.id.spinner_profile_options);
        clearButton = rootView.findViewById(R.id.clear_search);

        FavoritesStore store = user.getFavoritesStore();
        adapter = new ProfileSpinnerAdapter(getBaseActivity(), genreSpinner, optionsSpinner, checkBox, user);
        OptionsAdapter optionsAdapter = new OptionsAdapter(getBaseActivity(), user);

        // Stored values are read and applied before any listener is attached, so restoring the
        // text and the checkbox does not write them straight back into the store.
        String text = store.getText();
        boolean checked = store.isChecked();
        Genre genre = store.getGenreStore().getValue();
        SortOption category = store.getCategoryStore().getValue();

        // Same rule as the text watcher: non-empty text shows the active left icon plus the right
        // clear icon, and empty text shows only the idle left icon. onClearTouch() relies on the
        // right icon being absent when there is nothing to clear.
        if (!TextUtils.isEmpty(text)) {
            editText.setCompoundDrawablesWithIntrinsicBounds(drawableLeftActive, null, drawableRight, null);
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(drawableLeftIdle, null, null, null);
        }

        editText.setText(text);
        checkBox.setChecked(checked);
        checkBox.setTextColor(config.getNormalTextColor());
        editText.setTextColor(config.getNormalTextColor());
        editText.setHintTextColor(config.getDisabledTextColor());

        applyCheckColors(config, checkBox);

        optionsSpinner.getBackground().setColorFilter(config.getNormalTextColor(), PorterDuff.Mode.SRC_ATOP);
        genreSpinner.setPopupBackgroundDrawable(new ColorDrawable(config.getComponentBgColor()));
        optionsSpinner.setPopupBackgroundDrawable(new ColorDrawable(config.getComponentBgColor()));

        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                /* пусто */
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Line breaks are stripped. Typing "ab\ncd" leads to setText("abcd"), which calls
                // this method again with no newline, so the second pass updates the icons and
                // stores "abcd". Only \n is removed.
                String clearValue = text.replaceAll("\n", "");
                if (!clearValue.equals(s.toString())) {
                    editText.setText(clearValue);
                } else {
                    if (s.length() > 0) {
                        editText.setCompoundDrawablesWithIntrinsicBounds(drawableLeftActive, null, drawableRight, null);
                    } else {
                        editText.setCompoundDrawablesWithIntrinsicBounds(drawableLeftIdle, null, null, null);
                    }

                    store.setText(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                /* пусто */
            }
        };
        editText.addTextChangedListener(textWatcher);

        editText.setOnTouchListener((v, event) -> onClearTouch(editText, v, event));
        editText.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(editText, v, hasFocus));
        editText.setOnEditorActionListener(this::onEditorAction);

        // The theme and the checkbox are passed along so that the checkbox tint follows its new
        // state.
        checkBox.setOnCheckedChangeListener((v, flag) -> onCheckedChanged(store, config, checkBox, v, flag));

        genreSpinner.setAdapter(adapter);
        selectItem(genre, genreSpinner);
        genreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Genre item = adapter.getItem(position);
                // A censored genre is not stored until the password prompt confirms it. On cancel
                // the spinner returns to the genre still in the store, because the refused pick
                // never replaced it.
                if (item.isCensored()) {
                    AppHelper.showPasswordPrompt(
                            getContext(),
                            user,
                            subscriptions,
                            new AppHelper.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    store.setGenre(item);
                                }

                                @Override
                                public void onCancel() {
                                    Genre genre = store.getGenreStore().getValue();
                                    selectItem(genre, genreSpinner);
                                }
                            });
                } else {
                    store.setGenre(item);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        optionsSpinner.setAdapter(optionsAdapter);
        optionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                store.setCategory(optionsAdapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Linear search for the stored category using AppHelper.areEqual(); if nothing matches,
        // the spinner keeps its initial position.
        for (int i = 0; i < optionsAdapter.getCount(); i++) {
            if (AppHelper.areEqual(optionsAdapter.getItem(i), category)) {
                optionsSpinner.setSelection(i);
                break;
            }
        }


        // Removed again in onDestroyView(); leaving it attached would keep this fragment's views referenced.
        rootView.getViewTreeObserver().addOnTouchModeChangeListener(touchModeListener);
        return rootView;
    }

    // The clear button is shown only while the view is in touch mode
    private View rootView;
    private View clearButton;
    /**
     * Kept in a field so the same instance is passed to both add and remove on the
     * ViewTreeObserver. The null check covers callbacks that arrive after onDestroyView() has
     * cleared clearButton.
     */
    private ViewTreeObserver.OnTouchModeChangeListener touchModeListener =
            new ViewTreeObserver.OnTouchModeChangeListener() {
                @Override
                public void onTouchModeChanged(boolean isInTouchMode) {
                    if (clearButton != null) {
                        if (isInTouchMode) {
                            clearButton.setVisibility(View.VISIBLE);
                        } else {
                            clearButton.setVisibility(View.GONE);
                        }
                    }
                }
            };

    /**
     * Index 2 of getCompoundDrawables() is the right drawable. A tap counts when its X in the view
     * is at or right of the drawable's left edge.
     */
    private static boolean onClearTouch(EditText editText, View v, MotionEvent event) {
        // Only ACTION_DOWN is tested; every other action returns false and gets the EditText's
        // normal handling.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            EditText tv = (EditText) v;
            Drawable drawable = tv.getCompoundDrawables()[2];
            if (drawable == null) {
                return false;
            }

            //check if touch event.x is on Drawable
            int drawableWidth = drawable.getBounds().width();
            // Example: a width of 400, right padding of 16 and a 48-pixel icon give a threshold of
            // 336, so a tap at x 350 clears the text and one at x 300 does not. Clearing goes
            // through the text watcher, which switches back to the idle icon and stores the empty
            // string.
            if (event.getX() >= (v.getWidth() - v.getPaddingRight() - drawableWidth)) {
                editText.setText("");
                return true;
            }
        }
        return false;
    }

    /**
     * Gaining focus asks for the soft keyboard. Losing it hides the keyboard and, on API 19
     * (KitKat) and later, applies immersive mode again through AppHelper.
     */
    private void onFocusChanged(EditText editText, View v, boolean hasFocus) {
        InputMethodManager imm = (InputMethodManager) getBaseActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (!hasFocus) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppHelper.setImmersiveMode(getBaseActivity());
            }
        } else {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Only the search action is consumed, after the keyboard is hidden; returning false for any
     * other action lets its default handling run.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) getBaseActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Saves the flag first, then re-tints the checkbox from its current checked state.
     */
    private void onCheckedChanged(FavoritesStore store, ThemeConfig config, CheckBox checkBox, CompoundButton button, boolean flag) {
        store.setChecked(flag);
        applyCheckColors(config, checkBox);
    }

    /**
     * A genre that the adapter does not hold gives -1 and leaves the spinner's selection
     * unchanged.
     */
    public void selectItem(Genre genre, Spinner spinner) {
        int position = adapter.getPosition(genre);
        if (position > -1) {
            spinner.setSelection(position);
        }
    }

    @Override
    public void onDestroyView() {
        // The listener is removed while rootView still refers to the inflated view and before the
        // base teardown; the null check covers the no-user case.
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnTouchModeChangeListener(touchModeListener);
        }

        super.onDestroyView();

        // After the base teardown the adapter is disposed, clearButton and rootView are dropped,
        // and any subscriptions still held are cancelled with clear().
        if (adapter != null) {
            adapter.dispose();
        }
        clearButton = null;
        rootView = null;
        subscriptions.clear();
    }

    /**
     * A checked box gets the active icon colour on its left drawable; an unchecked one gets the
     * normal text colour.
     */
    private void applyCheckColors(ThemeConfig config, CheckBox checkBox) {
        if (checkBox.isChecked()) {
            AppHelper.tintLeftDrawable(config.getActiveIconColor(), checkBox);
        } else {
            AppHelper.tintLeftDrawable(config.getNormalTextColor(), checkBox);
        }
    }

}
