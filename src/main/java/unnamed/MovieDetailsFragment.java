/*
 * Shows the details of the video selected in the current user's video list model: a poster, two
 * ratings and an HTML text with year, genres, actors and description, with censored videos hidden
 * behind a PIN. onCreateView subscribes to the selected item. Each emission goes through
 * onMovieUpdated to bindMovie, which redraws every view. The action button leads to showVariants,
 * which either lets the user choose a file or starts playback; the poster and the secondary button
 * lead to openMovie on the activity. Both paths first pass a PIN check when the video is censored
 * and still locked, and they share the unlocked flag, the popup dialog and the subscriptions
 * group.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mimetec.stalkertv.MoviesActivity;
import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.Locale;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class MovieDetailsFragment extends ActivityAwareFragment implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Holds the selection subscription and every PIN lookup. It is created in onCreateView, then
     * unsubscribed and nulled in onDestroyView.
     */
    private CompositeSubscription subscriptions;
    /**
     * Set to true after a correct PIN for a censored video. refresh clears it, and each selection
     * update sets it from lockTimer.isLocked().
     */
    private boolean unlocked;
    private ScrollView scrollView;
    private View headerView;
    private ImageView posterView;
    private View infoView;
    private TextView ratingPrimaryView;
    private TextView ratingSecondaryView;
    private TextView detailsView;
    private ImageButton actionButton;
    private ImageButton secondaryButton;
    /**
     * The one dialog in use, either the PIN prompt or the file chooser. Every path that creates a
     * new one dismisses the old one first.
     */
    private CustomDialog popup;

    /**
     * These two drawables and the six labels below are filled in onAttach and kept across later
     * attachments.
     */
    private Drawable placeholderDrawable;
    private Drawable lockedDrawable;

    private String labelRatingPrimary;
    private String labelRatingSecondary;
    private String labelYear;
    private String labelGenres;
    private String labelActors;
    private String labelDescription;

    private User user;
    /**
     * Taken from the user in onCreateView and restarted after each correct PIN.
     */
    private LockTimer lockTimer;
    private ThemeConfig theme;

    /**
     * Package-private so that MovieDetailsFragmentInjector, in the same package, can assign it.
     */
    SubtitleController subtitleController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so subtitleController is set before any lifecycle code
        // can use it.
        InjectionHelper.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each value is loaded only while it is still null, so attaching again reuses what the
        // first attachment loaded.
        if (placeholderDrawable == null) {
            placeholderDrawable = AppHelper.loadDrawable(getActivity(), R.drawable.ic_poster_placeholder);
        }
        if (lockedDrawable == null) {
            lockedDrawable = AppHelper.loadDrawable(getActivity(), R.drawable.ic_poster_locked);
        }
        if (labelRatingPrimary == null) {
            labelRatingPrimary = getActivity().getString(R.string.movie_label_rating_kinopoisk);
        }
        if (labelRatingSecondary == null) {
            labelRatingSecondary = getActivity().getString(R.string.movie_label_rating_imdb);
        }
        if (labelYear == null) {
            labelYear = getActivity().getString(R.string.movie_label_year);
        }
        if (labelGenres == null) {
            labelGenres = getActivity().getString(R.string.movie_label_genres);
        }
        if (labelActors == null) {
            labelActors = getActivity().getString(R.string.movie_label_actors);
        }
        if (labelDescription == null) {
            labelDescription = getActivity().getString(R.string.movie_label_description);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a current user the base view is returned and no field below is set, so no
        // selection update ever reaches bindMovie.
        user = getBaseActivity().getCurrentUser();
        if (user == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        lockTimer = user.getLockTimer();

        scrollView = (ScrollView) inflater.inflate(R.layout.fragment_movie_details, container, false);
        headerView = scrollView.findViewById(R.id.header);
        posterView = (ImageView) scrollView.findViewById(R.id.poster);
        infoView = scrollView.findViewById(R.id.info);
        ratingPrimaryView = (TextView) scrollView.findViewById(R.id.rating_primary);
        ratingSecondaryView = (TextView) scrollView.findViewById(R.id.rating_secondary);
        detailsView = (TextView) scrollView.findViewById(R.id.details);
        actionButton = (ImageButton) scrollView.findViewById(R.id.action_button);
        secondaryButton = (ImageButton) scrollView.findViewById(R.id.secondary_button);

        theme = user.getTheme();
        int normalColor = theme.getNormalTextColor();
        // normalColor tints both buttons. activeColor, parsed from a hex string, is the
        // pressed-state colour of their backgrounds.
        int activeColor = Color.parseColor(theme.getTitleTextColorHex());

        actionButton.setColorFilter(normalColor, PorterDuff.Mode.SRC_ATOP);
        actionButton.setBackground(AppHelper.createPressedStateDrawable(getResources().getColor(R.color.semi_transparent_white), activeColor));

        secondaryButton.setColorFilter(normalColor, PorterDuff.Mode.SRC_ATOP);
        secondaryButton.setBackground(AppHelper.createPressedStateDrawable(getResources().getColor(R.color.semi_transparent_white), activeColor));

        subscriptions = new CompositeSubscription();
        actionButton.setOnClickListener(this);
        posterView.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);

        // Emissions are moved to the main thread because onMovieUpdated and bindMovie change
        // views.
        Subscription subscription = user.getVideoListModel().getSelectedItem()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(movie -> onMovieUpdated(movie));

        // Only in layouts that may rotate are the poster and info panels sized to the scroll
        // view's height.
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Stretch poster and info panels to the visible height once it is known.
                    int height = scrollView.getMeasuredHeight() - headerView.getPaddingTop() - headerView.getPaddingBottom();

                    // For example, a measured height of 720 with 24 top and 24 bottom padding
                    // gives 672. Before the first layout the measure is 0, so the listener stays
                    // attached until a positive height comes, and is then removed so it runs once.
                    if (height > 0) {
                        BackgroundUtils.removeGlobalLayoutListener(scrollView, this);
                        posterView.getLayoutParams().height = height;
                        infoView.getLayoutParams().height = height;
                        posterView.requestLayout();
                        infoView.requestLayout();
                    }
                }
            });
        }

        subscriptions.add(subscription);

        return scrollView;
    }


    private void onMovieUpdated(Video movie) {
        // On every new selection, unlocked takes the lock timer's current state before the views
        // are redrawn from it.
        unlocked = lockTimer.isLocked();
        bindMovie(movie);
    }

    /**
     * Clears unlocked and redraws the current selection, so a censored video shows as locked
     * again. With no user or no selection it does nothing.
     */
    public void refresh() {
        unlocked = false;

        if (user != null) {
            Video movie = user.getVideoListModel().getSelectedItem().getValue();

            if (movie != null) {
                bindMovie(movie);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unsubscribing stops selection updates and pending PIN lookups from reaching views that
        // are gone. Nulling the field leaves the next onCreateView to build a fresh group.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    private void bindMovie(Video movie) {
        // Posted so the scroll to the top runs after the pending layout of the new content.
        scrollView.post(this::scrollToTop);

        // Each rating text is the label, a line break and a bold, large value, turned into spans
        // further down.
        String ratingPrimary = labelRatingPrimary + "<br/>";
        String ratingSecondary = labelRatingSecondary + "<br/>";

        ratingPrimaryView.setTextColor(theme.getNormalTextColor());
        ratingSecondaryView.setTextColor(theme.getNormalTextColor());
        detailsView.setTextColor(theme.getNormalTextColor());

        if (movie != null) {
            actionButton.setEnabled(true);
            secondaryButton.setEnabled(true);

            // A censored, locked movie shows lockedDrawable and no details.
            if (unlocked || !movie.isCensored()) {
                // The poster load is posted, and it is skipped while the activity is detached or
                // finishing.
                if (placeholderDrawable != null && posterView != null && getActivity() != null && !getActivity().isFinishing()) {
                    String cover = movie.getCover();
                    posterView.post(() -> loadPoster(cover));
                }
            } else {
                posterView.setImageDrawable(lockedDrawable);
                detailsView.setText(null);
                detailsView.setVisibility(View.GONE);
            }

            // A rating of zero or below counts as missing and shows "-". Otherwise it gets two
            // decimals in the default locale, so 7.456 gives 7.46, or 7,46 where the decimal mark
            // is a comma.
            if (movie.getKinopoiskRating() > 0.f) {
                ratingPrimary += "<b><big>" + String.format(Locale.getDefault(), "%.02f", movie.getKinopoiskRating()) + "</big></b>";
            } else {
                ratingPrimary += "<b><big>-</big></b>";
            }

            if (movie.getImdbRating() > 0.f) {
                ratingSecondary += "<b><big>" + String.format(Locale.getDefault(), "%.2f", movie.getImdbRating()) + "</big></b>";
            } else {
                ratingSecondary += "<b><big>-</big></b>";
            }

            ratingPrimaryView.setText(AppHelper.htmlToSpanned(ratingPrimary));
            ratingSecondaryView.setText(AppHelper.htmlToSpanned(ratingSecondary));

            // Details are rebuilt only for an unlocked or uncensored video. Each section that is
            // present starts with a line break and a coloured label.
            if (unlocked || !movie.isCensored()) {
                StringBuilder description = new StringBuilder();

                // A year of zero or below is left out.
                if (movie.getYear() > 0) {
                    description.append("<br/>")
                            .append("<font color='#fec500'>")
                            .append(labelYear)
                            .append(": </font>")
                            .append(movie.getYear())
                            .append("<br/>");
                }

                ArrayList<MovieGenre> genres = movie.getGenres();

                if (genres != null && genres.size() > 0) {
                    description.append("<br/>")
                            .append("<font color='#fec500'>")
                            .append(labelGenres)
                            .append(": </font>");

                    // Names are joined with ", ", so the genres Drama and Comedy give "Drama,
                    // Comedy".
                    for (int index = 0; index < genres.size(); ++index) {
                        description.append(genres.get(index).getName());
                        if (index < genres.size() - 1) {
                            description.append(", ");
                        }
                    }

                    description.append("<br/>");
                }

                if (!TextUtils.isEmpty(movie.getActors())) {
                    description.append("<br/>")
                            .append("<font color='#fec500'>")
                            .append(labelActors)
                            .append(": </font>")
                            .append(movie.getActors())
                            .append("<br/>");
                }

                if (!TextUtils.isEmpty(movie.getDescription())) {
                    description.append("<br/>")
                            .append("<font color='#fec500'>")
                            .append(labelDescription)
                            .append(": </font>")
                            .append(movie.getDescription());
                }

                // Drops a trailing line break: text with only a year ends in "2010<br/>" and
                // becomes "…2010". The leading line break stays, and empty text is set as it is.
                if (description.toString().endsWith("<br/>")) {
                    description.delete(description.lastIndexOf("<br/>"), description.length());
                }

                detailsView.setText(AppHelper.htmlToSpanned(description.toString()));
                detailsView.setVisibility(View.VISIBLE);
            }

        } else {
            // With no selection the view shows the placeholder, a dash for each rating, no details
            // and disabled buttons.
            ratingPrimary += "<b><big>-</big></b>";
            ratingSecondary += "<b><big>-</big></b>";

            posterView.setImageDrawable(placeholderDrawable);
            ratingPrimaryView.setText(AppHelper.htmlToSpanned(ratingPrimary));
            ratingSecondaryView.setText(AppHelper.htmlToSpanned(ratingSecondary));
            detailsView.setText(null);
            detailsView.setVisibility(View.GONE);
            actionButton.setEnabled(false);
            secondaryButton.setEnabled(false);
        }
    }

    private void scrollToTop() {
        scrollView.scrollTo(0, 0);
    }

    private void loadPoster(String url) {
        loadPosterImage(url);
    }

    /**
     * Loads the images server prefix plus the cover path into posterView. The placeholder shows
     * while loading and on failure, and Glide's memory cache is skipped. An exception while
     * starting the load leaves the current image in place.
     */
    private void loadPosterImage(String url) {
        try {
            Glide.with(getActivity())
                    .load(user.getImagesServer() + url)
                    .placeholder(placeholderDrawable)
                    .error(placeholderDrawable)
                    .dontAnimate()
                    .skipMemoryCache(true)
                    .into(posterView);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        // Every case reads the selection at click time and does nothing when there is none.
        switch (view.getId()) {
            case R.id.action_button: {
                Video movie = user.getVideoListModel().getSelectedItem().getValue();
                if (movie == null) {
                    return;
                }

                // A censored video that is still locked asks for the PIN. The OK button runs
                // requestPinForUnlock, which goes on to showVariants on success.
                if (movie.isCensored() && !unlocked) {
                    if (popup != null) {
                        popup.dismiss();
                    }

                    popup = new CustomDialog(getContext());
                    popup.setDefaultButtonId(R.id.field);
                    popup.setTitle(R.string.pin_dialog_title);
                    popup.setCustomLayout(R.layout.dialog_pin);

                    // field is the PIN input from dialog_pin. The OK lambda reads its text when
                    // pressed, not when the dialog is built.
                    EditText field = (EditText) popup.findViewById(R.id.field);

                    popup.setPositiveButton(R.string.ok, dialog -> requestPinForUnlock(field, movie, dialog));
                    popup.setNegativeButton(R.string.cancel, CustomDialog::cancel);

                    // The dialog is built even while the fragment is hidden, but it is shown only
                    // while the fragment is visible.
                    if (isVisible()) {
                        popup.show();
                    }
                } else {
                    showVariants(movie);
                }

                break;
            }

            // The secondary button and the poster share this path, which ends in openMovie on
            // MoviesActivity rather than in playback.
            case R.id.secondary_button:
            case R.id.poster: {
                Video movie = user.getVideoListModel().getSelectedItem().getValue();
                if (movie == null) {
                    return;
                }

                if (movie.isCensored() && !unlocked) {
                    if (popup != null) {
                        popup.dismiss();
                    }

                    popup = new CustomDialog(getContext());
                    popup.setDefaultButtonId(R.id.field);
                    popup.setTitle(R.string.pin_dialog_title);
                    popup.setCustomLayout(R.layout.dialog_pin);

                    EditText field = (EditText) popup.findViewById(R.id.field);

                    popup.setPositiveButton(R.string.ok, dialog -> requestPinForAdult(field, movie, dialog));
                    popup.setNegativeButton(R.string.cancel, CustomDialog::cancel);

                    if (isVisible()) {
                        popup.show();
                    }
                } else {
                    ((MoviesActivity) getActivity()).openMovie();
                }

                break;
            }
        }
    }

    /**
     * Fetches the parent PIN asynchronously and checks it on the main thread. The subscription
     * joins subscriptions, so it is dropped together with the view.
     */
    private void requestPinForUnlock(EditText field, Video movie, CustomDialog popup) {
        Subscription subscription = user.getParentPasswordAsync()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> checkPinForUnlock(field, movie, popup, profile),
                        error -> showPinError(error));

        subscriptions.add(subscription);
    }

    /**
     * An empty stored PIN shows pin_not_available. A match sets unlocked, redraws with poster and
     * details, restarts the lock timer, closes this dialog and opens the variants. A mismatch
     * shows a toast and leaves the dialog open.
     */
    private void checkPinForUnlock(EditText field, Video movie, CustomDialog popup, String pin) {
        if (TextUtils.isEmpty(pin)) {
            Toaster.show(getContext(), R.string.pin_not_available);
        } else if (AppHelper.areEqual(pin, field.getText().toString())) {
            unlocked = true;
            bindMovie(movie);
            lockTimer.restartTimer();
            popup.dismiss();
            showVariants(movie);
        } else {
            Toaster.show(getContext(), R.string.pin_incorrect);
        }
    }

    /**
     * Any failure of the PIN lookup is reported the same way as a missing PIN.
     */
    private void showPinError(Throwable error) {
        Toaster.show(getContext(), R.string.pin_not_available);
    }

    /**
     * Same lookup as requestPinForUnlock, but success leads to checkPinForAdult.
     */
    private void requestPinForAdult(EditText field, Video movie, CustomDialog popup) {
        Subscription subscription = user.getParentPasswordAsync()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> checkPinForAdult(field, movie, popup, profile),
                        error -> showAdultError(error));

        subscriptions.add(subscription);
    }

    /**
     * Same checks as checkPinForUnlock, but a match opens the movie on MoviesActivity instead of
     * showing the variants.
     */
    private void checkPinForAdult(EditText field, Video movie, CustomDialog popup, String pin) {
        if (TextUtils.isEmpty(pin)) {
            Toaster.show(getContext(), R.string.pin_not_available);
        } else if (AppHelper.areEqual(pin, field.getText().toString())) {
            unlocked = true;
            bindMovie(movie);
            ((MoviesActivity) getActivity()).openMovie();
            lockTimer.restartTimer();
            popup.dismiss();
        } else {
            Toaster.show(getContext(), R.string.pin_incorrect);
        }
    }

    private void showAdultError(Throwable error) {
        Toaster.show(getContext(), R.string.pin_not_available);
    }

    /**
     * Subtitles are scanned before either branch runs. With several video tracks the user picks
     * one in a dialog; otherwise play(true, 0) starts playback.
     */
    private void showVariants(Video movie) {
        subtitleController.scanSubtitleFiles(movie.getFiles());

        if (AppHelper.hasMultipleVideoTracks(movie)) {
            if (popup != null) {
                popup.dismiss();
            }

            popup = new CustomDialog(getContext());
            popup.setTitle(movie.getTitle());
            popup.setCheckBoxVisible(true);

            View fileListView = AppHelper.createFileListView(
                    getActivity(), 0, movie.getFiles(),
                    this::onVariantChosen);

            popup.setCustomView(fileListView);
            popup.show();
        } else {
            ((MoviesActivity) getActivity()).play(true, 0);
        }
    }

    /**
     * A null choice is ignored and the dialog stays open. Otherwise playback starts with the
     * chosen file's id and the chooser closes.
     */
    private void onVariantChosen(MediaFile variant) {
        if (variant == null) {
            return;
        }

        ((MoviesActivity) getActivity()).play(true, variant.getId());
        popup.dismiss();
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        // Only the PIN input reacts: gaining focus shows the soft keyboard, and losing focus hides
        // it for that view's window.
        switch (view.getId()) {
            case R.id.field:
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (!focused) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } else {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            default:
                break;
        }
    }

}
