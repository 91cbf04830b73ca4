/*
 * Builds the movie search and filter panel and writes user changes into the current user's
 * VideoListModel. The panel holds the search text (sent after a one-second pause), a
 * favourites-only flag, a group and subgroup pair from lists loaded together, and a sort option.
 * The text and checkbox are set from the model before their listeners are attached, so restoring
 * state sends nothing back. Choosing a group filters the subgroups by its category id and rewires
 * focus, depending on whether the subgroup spinner is shown. onDestroyView cancels any pending
 * search and removes the touch-mode listener.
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

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.extensions.views.FixedSpinner;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class SearchFilterFragment extends ActivityAwareFragment
{
    private View rootView;
    private View touchModeView;
    /**
     * Holds the pending delayed search; it is replaced on every text change and cancelled in
     * onDestroyView.
     */
    private Timer searchTimer;

    /**
     * Shows the focus helper view only in touch mode and hides it under key navigation; it is
     * registered in onCreateView and removed in onDestroyView().
     */
    private ViewTreeObserver.OnTouchModeChangeListener touchModeListener =
            new ViewTreeObserver.OnTouchModeChangeListener()
            {
                @Override
                public void onTouchModeChanged(boolean isInTouchMode)
                {
                    if (touchModeView != null)
                    {
                        touchModeView.setVisibility(isInTouchMode ? View.VISIBLE : View.GONE);
                    }
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final User user = getBaseActivity().getCurrentUser();

        if (user == null)
        {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        final ThemeConfig theme = user.getTheme();
        // loadDrawable results are null-checked before tinting; a null drawable just leaves that
        // icon slot empty.
        final Drawable searchDrawable = AppHelper.loadDrawable(getActivity(), R.drawable.ic_search_icon);
        final Drawable searchDrawableHot = AppHelper.loadDrawable(getActivity(), R.drawable.ic_search_icon_pressed);
        final Drawable searchClearDrawable = AppHelper.loadDrawable(getActivity(), R.drawable.ic_close);

        if (searchDrawable != null)
        {
            searchDrawable.setColorFilter(theme.getNormalTextColor(), PorterDuff.Mode.SRC_ATOP);
        }

        if (searchDrawableHot != null)
        {
            searchDrawableHot.setColorFilter(theme.getActiveIconColor(), PorterDuff.Mode.SRC_ATOP);
        }

        if (searchClearDrawable != null)
        {
            searchClearDrawable.setColorFilter(theme.getNormalTextColor(), PorterDuff.Mode.SRC_ATOP);
        }

        rootView = inflater.inflate(R.layout.fragment_search_filter, container, false);
        touchModeView = rootView.findViewById(R.id.fragment_search_filter_focus);

        final EditText searchEdit = rootView.findViewById(R.id.search_movies_search_edit);
        final CheckBox favoritesBox = rootView.findViewById(R.id.search_movies_favorites_checkbox);
        final FixedSpinner groupSpinner = rootView.findViewById(R.id.search_movies_category_spinner);
        final FixedSpinner subgroupSpinner = rootView.findViewById(R.id.search_movies_genre_spinner);
        final Spinner sortSpinner = rootView.findViewById(R.id.line_g_spinner);

        final VideoListModel model = user.getVideoListModel();
        final ThemedItemAdapter groupAdapter = new ThemedItemAdapter(getActivity(), user);
        final FilterableItemAdapter subgroupAdapter = new FilterableItemAdapter(getActivity(), user);

        String searchString = model.getSearchQuery();
        boolean favouritesOnly = model.isFavoritesOnly();

        // The icons follow the text: with a query there is the active search icon on the left and
        // a clear icon on the right, which handleClearButtonTouch finds at index 2.
        if (!TextUtils.isEmpty(searchString))
        {
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(searchDrawableHot, null, searchClearDrawable, null);
        }
        else
        {
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, null, null);
        }

        // Set before the TextWatcher is added, so restoring the saved query does not start the
        // search timer.
        searchEdit.setText(searchString);
        favoritesBox.setChecked(favouritesOnly);

        favoritesBox.setTextColor(theme.getNormalTextColor());
        searchEdit.setTextColor(theme.getNormalTextColor());
        searchEdit.setHintTextColor(theme.getDisabledTextColor());

        groupSpinner.getBackground().setColorFilter(theme.getNormalTextColor(), PorterDuff.Mode.SRC_ATOP);
        subgroupSpinner.getBackground().setColorFilter(theme.getNormalTextColor(), PorterDuff.Mode.SRC_ATOP);
        subgroupSpinner.setPopupBackgroundDrawable(new ColorDrawable(theme.getComponentBgColor()));
        groupSpinner.setPopupBackgroundDrawable(new ColorDrawable(theme.getComponentBgColor()));

        if (model.isFavoritesOnly())
        {
            favoritesBox.setChecked(true);
        }

        updateCheckBoxTint(theme, favoritesBox);

        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(final CharSequence sequence, int start, int before, int count)
            {
                // Newlines and carriage returns are stripped, e.g. "abc\n" becomes "abc". setText
                // with the cleaned text re-enters this callback, and that call passes the check
                // and schedules the search, so this early return schedules nothing itself.
                String correctSequence = sequence.toString();
                correctSequence = correctSequence.replaceAll("\n", "");
                correctSequence = correctSequence.replaceAll("\r", "");

                if (!correctSequence.equals(sequence.toString()))
                {
                    searchEdit.setText(correctSequence);
                    return;
                }

                if (sequence.length() > 0)
                {
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(searchDrawableHot, null, searchClearDrawable, null);
                }
                else
                {
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, null, null);
                }

                // Each change cancels the previous timer, so only text left unchanged for 1000 ms
                // reaches the model. Typing a, b and c 300 ms apart sends one query about 1000 ms
                // after c.
                if (searchTimer != null)
                {
                    searchTimer.cancel();
                }

                // A new Timer is needed because a cancelled Timer cannot schedule again. The task
                // runs on the timer's own thread and posts the query to the UI thread.
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        searchEdit.post(() -> model.setSearchQuery(sequence.toString()));
                    }
                }, 1000);
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        searchEdit.setOnTouchListener((view, event) -> handleClearButtonTouch(searchEdit, view, event));
        searchEdit.setOnFocusChangeListener((view, hasFocus) -> onEditFocusChanged(view, hasFocus));
        searchEdit.setOnEditorActionListener((view, actionId, keyEvent) -> onEditorAction(view, actionId, keyEvent));

        // The favourites flag goes to the model at once, with no delay.
        favoritesBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckedChanged(model, theme, favoritesBox, buttonView, isChecked));

        groupSpinner.setAdapter(groupAdapter);
        subgroupSpinner.setAdapter(subgroupAdapter);

        // Waits for both group and subgroup lists, then binds the spinners on the scheduler from
        // AndroidSchedulers.mainThread(). Load errors are dropped and the spinners stay empty.
        Observable.zip(model.loadGroups(), model.loadSubgroups(), SearchFilterFragment::pairLists)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lists -> bindSpinners(groupAdapter, subgroupAdapter, model, groupSpinner, subgroupSpinner, sortSpinner, favoritesBox, lists), SearchFilterFragment::ignoreError);

        // The same listener instance is removed in onDestroyView, so it must stay in a field.
        rootView.getViewTreeObserver().addOnTouchModeChangeListener(touchModeListener);

        sortSpinner.getBackground().setColorFilter(theme.getNormalTextColor(), PorterDuff.Mode.SRC_ATOP);
        sortSpinner.setPopupBackgroundDrawable(new ColorDrawable(theme.getComponentBgColor()));

        final OptionsAdapter sortAdapter = new OptionsAdapter(getContext(), true, AppHelper.isNewFirmware(user), user);
        // The current sort is read before the adapter and listener are attached; it is used below
        // to restore the selection.
        SortOption currentSort = model.getSortOrder().getValue();
        sortSpinner.setAdapter(sortAdapter);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                model.setSortOrder(sortAdapter.getItem(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
                // NO-OP.
            }
        });
        // Selection is matched with AppHelper.areEqual. The loop stops at the first match and
        // leaves the spinner's default selection when nothing matches.
        for (int i = 0; i < sortAdapter.getCount(); ++i)
        {
            if (AppHelper.areEqual(sortAdapter.getItem(i), currentSort)){
                sortSpinner.setSelection(i);
                break;
            }
        }

        return rootView;
    }

    /**
     * Treats an ACTION_DOWN within the clear drawable's width from the view's right edge as a tap
     * on the clear icon, e.g. width 48 and right 600 clear for raw x of 552 or more. Returning
     * true consumes the touch. With no right drawable, which is the case for empty text, the touch
     * passes on.
     */
    private static boolean handleClearButtonTouch(EditText searchEdit, View view, MotionEvent event)
    {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            final Drawable clearDrawable = ((EditText) view).getCompoundDrawables()[2];

            if (clearDrawable == null)
            {
                return false;
            }

            final int drawableWidth = clearDrawable.getBounds().width();

            if (event.getRawX() >= view.getRight() - drawableWidth)
            {
                // Clearing the text fires the TextWatcher, which restores the plain icon and
                // schedules an empty query.
                searchEdit.setText("");
                return true;
            }
        }

        return false;
    }

    /**
     * On focus loss the soft keyboard is hidden, and on KitKat and newer AppHelper.showLoading is
     * also called.
     */
    private void onEditFocusChanged(View view, boolean hasFocus)
    {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (!hasFocus)
        {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                AppHelper.showLoading(getActivity());
            }
        }
    }

    /**
     * The search action only hides the keyboard and reports the action handled; the query itself
     * is already sent by the delayed timer in the TextWatcher.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

            return true;
        }

        return false;
    }

    private void onCheckedChanged(VideoListModel model, ThemeConfig theme, CheckBox favoritesBox, CompoundButton buttonView, boolean isChecked)
    {
        model.setFavoritesOnly(isChecked);
        updateCheckBoxTint(theme, favoritesBox);
    }

    /**
     * Runs once, after both lists arrive; lists[0] holds groups and lists[1] subgroups, in the
     * order pairLists builds. The adapters are filled before selections are restored so the
     * positions exist. Restored positions come from indexOf, so the model's group and subgroup
     * must equal a list element under equals.
     */
    private void bindSpinners(ThemedItemAdapter groupAdapter,
                              FilterableItemAdapter subgroupAdapter,
                              VideoListModel model,
                              FixedSpinner groupSpinner,
                              FixedSpinner subgroupSpinner,
                              Spinner sortSpinner,
                              CheckBox favoritesBox, ArrayList[] lists)
    {
        groupAdapter.addAll(lists[0]);
        groupAdapter.notifyDataSetChanged();

        subgroupAdapter.addAll(lists[1]);
        subgroupAdapter.notifyDataSetChanged();

        MovieCategory groupCategory = model.getGroup();
        int groupPosition = lists[0].indexOf(groupCategory);

        // A model group that is not in the list (indexOf gives -1) leaves the group spinner at its
        // default and hides the subgroup spinner.
        if (groupPosition >= 0)
        {
            groupSpinner.setSelection(groupPosition);
        }
        else
        {
            subgroupSpinner.setVisibility(View.GONE);
        }

        // Subgroups are filtered by the category id as text. A negative id hides the subgroup
        // spinner and links the group and sort spinners directly, e.g. id -1 sends down focus from
        // group to sort. The subgroup spinner goes back to position 0 before the group is written
        // to the model.
        groupSpinner.setOnItemClickedListener(new FixedSpinner.ItemClickListener()
        {
            @Override
            public void onUserItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                final MovieCategory category = (MovieCategory) parent.getItemAtPosition(position);
                subgroupAdapter.getFilter().filter(String.valueOf(category.getCategoryId()));
                subgroupSpinner.setVisibility(category.getCategoryId() >= 0 ? View.VISIBLE : View.GONE);
                groupSpinner.setNextFocusDownId(category.getCategoryId() >= 0 ? R.id.search_movies_genre_spinner : R.id.line_g_spinner);
                sortSpinner.setNextFocusUpId(category.getCategoryId() >= 0 ? R.id.search_movies_genre_spinner : R.id.search_movies_category_spinner);
                subgroupSpinner.setSelection(0);

                model.setGroup(category);
            }
        });

        MovieGenre genre = model.getSubgroup();
        int pos = lists[1].indexOf(genre);

        if (pos >= 0)
        {
            subgroupSpinner.setSelection(pos);
        }

        subgroupSpinner.setOnItemClickedListener(new FixedSpinner.ItemClickListener()
        {
            @Override
            public void onUserItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                model.setSubgroup((MovieGenre) parent.getItemAtPosition(position));
            }
        });

        // The group spinner is made visible and the checkbox's down focus points at it only after
        // the data is bound.
        groupSpinner.setVisibility(View.VISIBLE);
        favoritesBox.setNextFocusDownId(R.id.search_movies_category_spinner);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Cancelling stops a query scheduled by the timer from being posted after the view is
        // gone.
        if (searchTimer != null)
        {
            searchTimer.cancel();
            searchTimer = null;
        }

        // Only removes the listener when a root view exists; it is null when onCreateView returned
        // early for a missing user.
        if (rootView != null && rootView.getViewTreeObserver() != null)
        {
            rootView.getViewTreeObserver().removeOnTouchModeChangeListener(touchModeListener);
        }

        rootView = null;
        touchModeView = null;
    }

    /**
     * The favourites icon uses the active colour when checked and the normal text colour
     * otherwise.
     */
    private void updateCheckBoxTint(ThemeConfig theme, CheckBox favoritesBox)
    {
        if (favoritesBox.isChecked())
        {
            AppHelper.tintLeftDrawable(theme.getActiveIconColor(), favoritesBox);
        }
        else
        {
            AppHelper.tintLeftDrawable(theme.getNormalTextColor(), favoritesBox);
        }
    }

    /**
     * Drops errors from loading the group lists, so the spinners stay empty on failure.
     */
    private static void ignoreError(Throwable error)
    {
        // NO-OP.
    }

    /**
     * The zip combiner: it packs both lists into one raw array so they reach bindSpinners in a
     * single emission.
     */
    private static ArrayList[] pairLists(ArrayList groups, ArrayList subgroups)
    {
        return new ArrayList[]{groups, subgroups};
    }
}
