/*
 * Keeps a genre spinner in sync with the user's favorites store. The constructor subscribes to the
 * store's genre stream, and each emission replaces the adapter contents on the main thread. The
 * same callback shows or hides the spinner, rewires focus navigation of two neighbouring views
 * around it, and then restores the store's current genre as the selection. dispose ends the
 * subscription; until it is called, emissions keep updating the spinner.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ProfileSpinnerAdapter extends ArrayAdapter<Genre> {

    private Spinner spinner;
    private ThemeConfig theme;
    private FavoritesStore favoritesStore;
    private Subscription loadDisposable;

    public ProfileSpinnerAdapter(Context context, Spinner spinner, View leftView, View rightView, User user) {
        super(context, 0);
        this.spinner = spinner;
        theme = user.getTheme();
        favoritesStore = user.getFavoritesStore();
        // distinctUntilChanged drops an emission equal to the previous one, so an unchanged list
        // does not clear and refill the spinner.
        loadDisposable = favoritesStore.getGenres()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> onItemsLoaded(rightView, leftView, items), ErrorLogger::log);
    }

    private void onItemsLoaded(View leftView, View rightView, ArrayList items) {
        // With one genre or none there is nothing to choose between, so the spinner is hidden and
        // focus skips it, going to the about button and the check box instead.
        if (items != null && items.size() > 1) {
            spinner.setVisibility(View.VISIBLE);
            leftView.setNextFocusDownId(R.id.spinner);
            rightView.setNextFocusUpId(R.id.spinner);
            // Clearing first makes each emission replace the items rather than append to them.
            clear();
            addAll(items);
            int position =  getPosition(favoritesStore.getGenreStore().getValue());
            // getPosition returns -1 when the stored genre is not in the new list; the spinner
            // then keeps whatever selection it had.
            if (position != -1) {
                spinner.setSelection(position);
            }
        } else {
            spinner.setVisibility(View.GONE);
            leftView.setNextFocusDownId(R.id.about_button);
            rightView.setNextFocusUpId(R.id.item_check_box);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Genre genre = getItem(position);
        if (genre == null) {
            return convertView;
        }
        String genreTitle = genre.getCapitalizedTitle();
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(2131427458, parent, false);
        }
        TextView textView = (TextView) convertView;
        textView.setText(genreTitle);
        textView.setTextColor(theme.getNormalTextColor());
        Drawable spinnerDrawable = AppHelper.loadDrawable(getContext(), 2131230880);
        if (spinnerDrawable != null) {
            // The first genre gets the plain text tint and any later one gets the active icon
            // tint.
            if (position > 0) {
                spinnerDrawable.setColorFilter(theme.getActiveIconColor(), PorterDuff.Mode.SRC_ATOP);
            } else {
                spinnerDrawable.setColorFilter(theme.getNormalTextColor(), PorterDuff.Mode.SRC_ATOP);
            }
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(spinnerDrawable, null, null, null);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Genre genre = getItem(position);
        if (genre == null) {
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(2131427458, parent, false);
        }
        TextView textView = (TextView) convertView;
        textView.setText(genre.getCapitalizedTitle());
        textView.setTextColor(theme.getNormalTextColor());
        return convertView;
    }

    public void dispose() {
        loadDisposable.unsubscribe();
    }
}
