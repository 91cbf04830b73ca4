/*
 * Builds the list-filter panel for the current user's channel store: a search box, a
 * favourites-only check box and a sort spinner, all coloured from the user's theme. Each control
 * starts from the model's stored values and writes its changes back to the same model. Search text
 * reaches the model only after typing has paused for one second. The search timer and the
 * touch-mode listener outlive onCreateView, and onDestroyView cancels the one and detaches the
 * other so neither survives the view.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.mimetec.stalkertv.users.User;

import java.util.Timer;
import java.util.TimerTask;

public class ListOptionsFragment extends ActivityAwareFragment {

    /**
     * Pending debounce timer for the search query. It is replaced on every accepted keystroke and
     * cancelled in onDestroyView.
     */
    private Timer     searchTimer;
    private View      rootView;
    private View      hintView;

    /**
     * Hint is shown only in touch mode; with a D-pad or keyboard it is hidden. The listener is
     * held in a field so onDestroyView() can remove the same instance.
     */
    private final ViewTreeObserver.OnTouchModeChangeListener touchModeListener =
            new ViewTreeObserver.OnTouchModeChangeListener() {
                @Override
                public void onTouchModeChanged(boolean isInTouchMode) {
                    if (hintView != null) {
                        hintView.setVisibility(isInTouchMode ? View.VISIBLE : View.GONE);
                    }
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no current user nothing is inflated and the parent's view is returned. rootView and
        // hintView then stay null, which onDestroyView allows for.
        User              user         = getBaseActivity().getCurrentUser();
        if (user == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        ThemeConfig       portal        = user.getTheme();
        Drawable          iconSearch    = AppHelper.loadDrawable(getActivity(), R.drawable.ic_search);
        Drawable          iconActive    = AppHelper.loadDrawable(getActivity(), R.drawable.ic_search_active);
        Drawable          iconClear     = AppHelper.loadDrawable(getActivity(), R.drawable.ic_clear);

        // A drawable load may yield null, so each tint is guarded. The search and clear icons take
        // the normal text colour and the active icon takes the theme's active colour.
        if (iconSearch != null) {
            iconSearch.setColorFilter(  portal.getNormalTextColor().intValue(), PorterDuff.Mode.SRC_ATOP);
        }
        if (iconActive != null) {
            iconActive.setColorFilter(  portal.getActiveIconColor().intValue(), PorterDuff.Mode.SRC_ATOP);
        }
        if (iconClear  != null) {
            iconClear. setColorFilter(  portal.getNormalTextColor().intValue(), PorterDuff.Mode.SRC_ATOP);
        }

        rootView                     = inflater.inflate(R.layout.list_options, container, false);
        hintView                     = rootView. findViewById(R.id.list_hint);
        final EditText       text    = (EditText) rootView.findViewById(R.id.edit_text);
        final CheckBox       uw      = (CheckBox) rootView.findViewById(R.id.checkbox);
        final Spinner        sort    = (Spinner ) rootView.findViewById(R.id.spinner);

        uw.  setTextColor(  portal.getNormalTextColor().intValue());
        text.setTextColor(  portal.getNormalTextColor().intValue());
        text.setHintTextColor(portal.getDisabledTextColor().intValue());
        sort.getBackground  (    ).setColorFilter(   portal.getNormalTextColor().intValue(), PorterDuff.Mode.SRC_ATOP);
        sort.setPopupBackgroundDrawable(new ColorDrawable(portal.getComponentBgColor().intValue()));

        final BookmarkListModel model  = user.getChannelStore();
        final OptionsAdapter adapter   = new OptionsAdapter(getActivity(), user);

        String               query     = model.getSearchQuery();
        boolean              onlyUW    = model.isFavoritesOnly();


        // This icon rule is also used in the watcher. Non-empty text shows the active icon on the
        // left and the clear icon on the right. Empty text shows only the plain search icon, which
        // also removes the right-hand tap target the touch listener checks for.
        if (!TextUtils.isEmpty(query)) text.setCompoundDrawablesWithIntrinsicBounds(iconActive, null, iconClear , null);
        else                           text.setCompoundDrawablesWithIntrinsicBounds(iconSearch, null, null      , null);

        text.setText(query);
        uw  .setChecked(onlyUW);

        if (model.isFavoritesOnly())   uw  .setChecked(true);
        updateCheckBoxTint( portal,uw );

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Line breaks are stripped from the text. If any were present, the cleaned text is
                // set back, which re-enters this method with clean text, so icons and the timer
                // are handled only on that second pass. For example, "ab\ncd" resets the box to
                // "abcd".
                String str = s.toString();
                       str = str.replaceAll("\n", "");
                       str = str.replaceAll("\r", "");
                if (!str.equals(s.toString())) {
                       text.setText(str);
                } else {
                    if (s.length() > 0) text.setCompoundDrawablesWithIntrinsicBounds(iconActive, null, iconClear , null);
                    else                text.setCompoundDrawablesWithIntrinsicBounds(iconSearch, null, null      , null);

                    // Each keystroke cancels the previous timer and starts a new one, so the query
                    // reaches the model only after 1000 ms without typing. The task runs on the
                    // Timer's own thread, not the UI thread.
                    if (searchTimer != null)
                        searchTimer .cancel();

                    searchTimer  = new Timer();
                    searchTimer .schedule(new TimerTask() {
                        @Override
                        public void run() {
                            model.setSearchQuery(s.toString());
                        }
                    }, 1000);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }

        });

        // Tapping the right-hand drawable clears the text
        //noinspection AndroidLintClickableViewAccessibility
        text.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Index 2 of the compound drawables is the right-hand one. It is null while
                    // the box is empty, so touches then fall through to normal editing.
                    Drawable drawableRight = ((EditText)v).getCompoundDrawables()[2];
                    if (drawableRight == null) break;

                    int drawableWidth = drawableRight.getBounds().width();
                    // A touch clears the box when its raw X lies within one drawable width of the
                    // view's right edge. Returning true consumes the event, so it is not passed on
                    // to the box's normal touch handling.
                    if (event.getRawX() >= (v.getRight() - drawableWidth)) {
                        text.setText("");
                        return true;
                    }
            }
            return false;
        });

        text.setOnFocusChangeListener((view, hasFocus) -> {

            InputMethodManager inputMgr = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            // Losing focus hides the soft keyboard through the input method service.
            if (!hasFocus) {
                inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    AppHelper.showLoading(getActivity());
                }

            }
        });

        text.setOnEditorActionListener((v, actionId, event) -> {
            // The search key only closes the keyboard, because the query already travels through
            // the text watcher's timer. Returning true marks the action as handled.
            if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager inputMgr = (InputMethodManager)
                                  getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        });

        // Each toggle writes the filter straight to the model and recolours the box's left
        // drawable to match.
        uw.setOnCheckedChangeListener((buttonView, isChecked) -> {
           model.setFavoritesOnly(isChecked);
           updateCheckBoxTint(portal, uw);
        });

        // The current order is read so the loop below can find its position in the adapter. If no
        // item equals it, the spinner stays at its first entry.
        SortOption curr = model.getSortOrder().getValue();
        sort.     setAdapter(adapter);
        sort.     setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                model.setSortOrder(adapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        for (int i = 0; i < adapter.getCount(); i++)
            if  (AppHelper.areEqual(adapter.getItem(i), curr)) {
                sort. setSelection(i); break;
            }

        // The listener is registered on the inflated root's observer, and onDestroyView removes it
        // from that same observer.
        rootView.getViewTreeObserver().addOnTouchModeChangeListener(touchModeListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling drops any pending query push, so no task fires after the view is gone.
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer  = null;
        }

        if (rootView != null && rootView.getViewTreeObserver() != null) {
            rootView.getViewTreeObserver().removeOnTouchModeChangeListener(touchModeListener);
        }

        rootView      = null;
        hintView      = null;
    }

    /**
     * A checked box takes the theme's active icon colour and an unchecked one the normal text
     * colour. This runs at setup and again after each toggle.
     */
    private void updateCheckBoxTint(ThemeConfig portal, CheckBox uw) {
        if (uw.isChecked())      AppHelper.tintLeftDrawable(portal.getActiveIconColor().intValue(), uw);
        else                     AppHelper.tintLeftDrawable(portal.getNormalTextColor().intValue(), uw);
    }
}
