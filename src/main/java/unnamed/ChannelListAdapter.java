/*
 * Binds a channel list to an ExtendedListView and keeps it in step with the favorites store. The
 * constructor subscribes to the store's channel list, selected channel, playback session and
 * censor state, each handled on the main thread. A new channel list rebuilds the items,
 * resubscribes to each channel's favorite flag, restores the checked row and loads details for the
 * rows on screen; scrolling reloads details after a 600 ms pause. Clicks, the select methods and
 * F3 act through openItem or setFavorite, and openItem asks for a password before playing a
 * censored channel while the store is locked. dispose releases the subscriptions, timer and
 * dialog.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.TvActivity;
import com.mimetec.stalkertv.extensions.views.ExtendedListView;
import com.mimetec.stalkertv.extensions.views.ImageCheckBox;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class ChannelListAdapter extends BaseListAdapter<TvChannel> {
    private User user;
    private FavoritesStore repository;
    private PlaybackSession session;

    /**
     * Channel the store reports as selected; it marks the focus row and is the default fallback
     * handed to openItem.
     */
    private TvChannel selectedItem;
    private ThemeConfig theme;

    /**
     * Debounce timer for scroll-triggered detail loads; each scroll event cancels and replaces it.
     */
    private Timer scrollTimer;
    /**
     * Index of selectedItem in the items, or -1 when absent; drives the row highlight in getView
     * and the starting point of the select methods.
     */
    private int focusedPosition = -1;
    /**
     * Set after the first focus request, so later refreshes only take focus if the list already
     * had it.
     */
    private boolean focusRequested;
    /**
     * First and last positions of the last detail load, -1 when none; a load for the same range is
     * skipped.
     */
    private int firstVisible = -1;
    private int lastVisible = -1;

    /**
     * Lives until dispose: store subscriptions and detail loads, and it is also handed to the
     * password prompt.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Per-channel favorite subscriptions, replaced on every refresh of the channel list.
     */
    private CompositeSubscription itemSubscriptions = new CompositeSubscription();

    /**
     * Password prompt currently shown, kept so a new prompt or dispose can dismiss it.
     */
    private CustomDialog pendingDialog;

    public ChannelListAdapter(Context context, ExtendedListView listView, User user) {
        super(context, listView);
        this.user = user;
        this.theme = user.getTheme();
        this.repository = user.getFavoritesStore();

        // The adapter attaches itself, so creating it is enough to fill the list.
        listView.setAdapter(this);
        listView.setOnKeyListener((v, keyCode, event) -> handleKey(v, keyCode, event));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Cancelling the previous timer on every scroll event means the load runs only 600
                // ms after the last event; a fling that fires events for a second loads once, 600
                // ms after it settles.
                if (scrollTimer != null) {
                    scrollTimer.cancel();
                }

                scrollTimer = new Timer();
                scrollTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer thread, so the load is posted to the UI thread, which
                        // owns the items; positions are read at fire time, not from the scroll event.
                        listView.post(() -> loadVisiblePage(listView.getFirstVisiblePosition(), listView.getLastVisiblePosition()));
                    }
                }, 600);
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> handleItemClick(parent, view, position, id));
        // Loading stays on until the first channel list or an error arrives.
        setLoading(true);

        // distinctUntilChanged drops repeated equal emissions, and observeOn moves handling to the
        // main thread because every handler touches the adapter or its views.
        Subscription itemsSubscription = repository.observeChannels().distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channels -> refreshItems(listView, channels), e -> onItemsError(e));

        Subscription selectionSubscription = repository.observeSelectedChannel().distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> setSelectedItem(item), ErrorLogger::log);

        Subscription sessionSubscription = repository.observeSessions().distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(session -> setSession(session), ErrorLogger::log);

        Subscription censorSubscription = repository.observeCensorState().distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(c -> onCensorStateChanged(c), ErrorLogger::log);

        subscriptions.add(itemsSubscription);
        subscriptions.add(sessionSubscription);
        subscriptions.add(selectionSubscription);
        subscriptions.add(censorSubscription);
    }

    private boolean handleKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of F3 toggles, so one press flips the favorite once; returning
        // true consumes it, and any other key goes on to the list's default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_F3) {
            toggleCurrent();
            return true;
        }

        return false;
    }

    private void handleItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        TvChannel item = getItem(position);

        if (item == null) {
            return;
        }

        // Clicking the channel already selected refreshes the hosting activity, which must be a
        // TvActivity or the cast throws; any other channel is opened with the current one as the
        // fallback for a cancelled prompt.
        if (AppHelper.areEqual(selectedItem, item)) {
            TvActivity.class.cast(getContext()).refresh();
        } else {
            openItem(item, selectedItem);
        }

    }

    private void refreshItems(ExtendedListView listView, ArrayList<TvChannel> channels) {
        // Focus is read before the items are cleared, so focusList knows whether the list held
        // focus going into the refresh.
        boolean focusRequest = getListView().hasFocus();
        focusedPosition = -1;
        // Resetting the loaded range makes the next loadVisiblePage run even if the visible
        // positions are unchanged.
        firstVisible = -1;
        lastVisible = -1;
        // In RxJava 1 an unsubscribed CompositeSubscription unsubscribes anything added later, so
        // a fresh one is needed for the new channels.
        itemSubscriptions.unsubscribe();
        itemSubscriptions = new CompositeSubscription();
        clearItems();

        if (channels != null) {
            addItems(channels);
        }

        // Each channel's favorite flag is watched so a change from anywhere redraws the list;
        // repeats of the same value are dropped.
        for (TvChannel item : getItems()) {
            Subscription favoriteSubscription = item.observeFavorite()
                    .observeOn(AndroidSchedulers.mainThread())
                    .distinctUntilChanged()
                    .subscribe(changed -> onDataChanged(changed), e -> onDetailsError(e));
            itemSubscriptions.add(favoriteSubscription);
        }

        setLoading(false);
        // Passing true checks and scrolls to the selected channel, or to row 0 when it is not in
        // the new list.
        updateSelection(true);
        // Posted so it runs after the list lays out the new items and the visible positions are
        // current.
        listView.post(() -> focusList(focusRequest, listView));
    }

    /**
     * The value is ignored because getView reads the favorite flag itself, so a redraw is all that
     * is needed.
     */
    private void onDataChanged(Boolean changed) {
        notifyDataSetChanged();
    }

    private void focusList(boolean focusRequest, ExtendedListView listView) {
        // Takes focus on the first refresh, or on any refresh where the list had focus before it.
        if (!focusRequested || focusRequest) {
            focusRequested = true;
            listView.requestFocus();
        }

        // Loads details for the rows visible once the refreshed list is laid out.
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        loadVisiblePage(first, last);
    }

    private void setSelectedItem(TvChannel item) {
        selectedItem = item;

        notifyDataSetChanged();
        // Recomputes focusedPosition without scrolling, so a selection change from the store does
        // not move the list.
        updateSelection(false);
    }

    private void setSession(PlaybackSession session) {
        this.session = session;
    }

    /**
     * The unlocked value is ignored; a redraw lets getView pick up the current state of each
     * channel.
     */
    private void onCensorStateChanged(Boolean unlocked) {
        notifyDataSetChanged();
    }

    /**
     * Opens the channel after focusedPosition, wrapping from the last row to row 0, and passes a
     * fallback for a cancelled password prompt; with fewer than two channels it does nothing.
     * Example with 5 channels and focusedPosition 1: next is row 2, and rows 3 and 4 are scanned
     * for the first uncensored one; if both are censored the fallback stays selectedItem. With
     * focusedPosition -1, next is row 0.
     */
    public void selectNext() {
        TvChannel current = selectedItem;
        int count = getCount();

        if (count < 2) {
            return;
        }

        int selectedIndex = focusedPosition;
        int nextIndex = selectedIndex + 1;
        if (nextIndex >= count) nextIndex = 0;

        TvChannel next = getItem(nextIndex);

        if (next != null) {
            // Fallback if the password prompt is cancelled: the following item that is not censored
            while (nextIndex < count - 1) {
                nextIndex = nextIndex + 1;
                TvChannel candidate = getItem(nextIndex);
                if (!candidate.isCensored()) {
                    current = candidate;
                    break;
                }
            }

            openItem(next, current);
        }
    }

    /**
     * Mirror of selectNext: opens the channel before focusedPosition, wrapping from row 0 or -1 to
     * the last row, and scans downward for the fallback. Example with 5 channels and
     * focusedPosition 0: next is row 4, and rows 3, 2, 1 and 0 are scanned in turn for an
     * uncensored channel.
     */
    public void selectPrevious() {
        TvChannel current = selectedItem;
        int count = getCount();

        if (count < 2) {
            return;
        }

        int selectedIndex = focusedPosition;
        int nextIndex = selectedIndex - 1;
        if (nextIndex < 0) nextIndex = count - 1;

        TvChannel next = getItem(nextIndex);

        if (next != null) {
            // The fallback scan stops at row 0 without wrapping, so when next is row 0 no scan
            // happens and selectedItem is kept.
            while (nextIndex > 0) {
                nextIndex = nextIndex - 1;
                TvChannel candidate = getItem(nextIndex);
                if (!candidate.isCensored()) {
                    current = candidate;
                    break;
                }
            }

            openItem(next, current);
        }
    }

    /**
     * Same stepping as selectNext, but only while a playback session with source type 2 is set;
     * otherwise it does nothing.
     */
    public void selectNextPlayable() {
        TvChannel current = selectedItem;
        int count = getCount();

        if (count < 2 || session == null || session.getSourceType() != 2) {
            return;
        }

        int selectedIndex = focusedPosition;
        int nextIndex = selectedIndex + 1;
        if (nextIndex >= count) nextIndex = 0;

        TvChannel next = getItem(nextIndex);

        if (next != null) {
            while (nextIndex < count - 1) {
                nextIndex = nextIndex + 1;
                TvChannel candidate = getItem(nextIndex);
                if (!candidate.isCensored()) {
                    current = candidate;
                    break;
                }
            }

            openItem(next, current);
        }
    }

    /**
     * Same stepping as selectPrevious, under the same session condition as selectNextPlayable.
     */
    public void selectPreviousPlayable() {
        TvChannel current = selectedItem;
        int count = getCount();

        if (count < 2 || session == null || session.getSourceType() != 2) {
            return;
        }

        int selectedIndex = focusedPosition;
        int nextIndex = selectedIndex - 1;
        if (nextIndex < 0) nextIndex = count - 1;

        TvChannel next = getItem(nextIndex);

        if (next != null) {
            while (nextIndex > 0) {
                nextIndex = nextIndex - 1;
                TvChannel candidate = getItem(nextIndex);
                if (!candidate.isCensored()) {
                    current = candidate;
                    break;
                }
            }

            openItem(next, current);
        }
    }

    /**
     * Re-applies the checked and selected row after something else moved it; does nothing while
     * the selected channel is not in the list.
     */
    public void restoreSelection() {
        if (focusedPosition > -1) {
            ExtendedListView view = getListView();
            view.setItemChecked(focusedPosition, true);
            view.setSelection(focusedPosition);
        }
    }

    /**
     * Acts on the row the list has selected, only while the list has focus; a negative position
     * means no row is selected.
     */
    public void toggleCurrent() {
        ExtendedListView view = getListView();
        int position = view.getSelectedItemPosition();

        if (!view.hasFocus() || position < 0) {
            return;
        }

        TvChannel item = getItem(position);

        if (item != null) {
            item.setFavorite(getContext(), user, !item.observeFavorite().getValue());
        }
    }

    private void updateSelection(boolean scroll) {
        focusedPosition = -1;
        // indexOf compares with equals and gives -1 when no item matches selectedItem.
        focusedPosition = getItems().indexOf(selectedItem);

        if (scroll) {
            if (focusedPosition > -1) {
                getListView().setItemChecked(focusedPosition, true);
                getListView().setSelection(focusedPosition);
            } else {
                // With no match, row 0 is checked and shown, but focusedPosition stays -1, so no
                // row gets the focus highlight.
                getListView().setItemChecked(0, true);
                getListView().setSelection(0);
            }
        }
    }

    /**
     * The value is ignored; a redraw shows whatever details the load filled in.
     */
    private void onDetailsLoaded(Boolean loaded) {
        notifyDataSetChanged();
    }

    /**
     * The arguments are only compared with the last loaded range; the channels come from
     * getVisibleItems, which reads the list's current positions. The range is stored only when
     * rows were found, so an empty result lets the next call try again. Each load joins
     * subscriptions, which survive refreshItems.
     */
    private void loadVisiblePage(int first, int last) {
        if (first == firstVisible && last == lastVisible) {
            return;
        }

        ArrayList<TvChannel> items = getVisibleItems();

        if (!items.isEmpty()) {
            firstVisible = first;
            lastVisible = last;

            Subscription subscription = repository.loadDetails(items)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(b -> onDetailsLoaded(b), e -> onLoadError(e));

            subscriptions.add(subscription);
        }
    }

    /**
     * Plays item, asking for the password first when the store is locked and item is censored;
     * next is played if the prompt is cancelled. hasMultipleItems is captured now, so both
     * listeners use the count at the time of the call.
     */
    private void openItem(TvChannel item, TvChannel next) {
        if (item == null) {
            return;
        }

        boolean hasMultipleItems = getCount() > 1;

        // Censored items need the password first; on cancel the fallback item is played
        if (!repository.isUnlocked() && item.isCensored()) {
            // Only one prompt is kept: a prompt still open from an earlier call is dismissed
            // before the new one.
            if (pendingDialog != null) {
                pendingDialog.dismiss();
            }

            pendingDialog = AppHelper.showPasswordPrompt(getContext(), user, subscriptions, new AppHelper.ConfirmListener() {
                @Override
                public void onConfirm() {
                    repository.play(item, hasMultipleItems);
                }

                @Override
                public void onCancel() {
                    repository.play(next, hasMultipleItems);
                }
            });
        } else {
            repository.play(item, hasMultipleItems);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TvChannel model = getItem(position);

        // Positions outside the items give no model, and the method returns null for them.
        if (model == null) {
            return null;
        }

        // A new row is inflated only when the list has no recycled view; its ViewHolder is stored
        // in the tag and reused afterwards.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.channel_item, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The holder's item is rebound on every call so the checkbox listener writes to the
        // channel now shown, not the one the recycled view first held.
        holder.item = model;
        Localizer localizer = Localizer.getInstance();
        holder.titleView.setText(localizer.localize(model.getName()).trim());
        holder.subtitleView.setText(localizer.localize(String.valueOf(model.getNumber())));
        holder.checkBox.setChecked(model.observeFavorite().getValue());

        // Favorite rows tint the checkbox with the active icon colour, others with the disabled
        // text colour.
        if (model.observeFavorite().getValue()) {
            holder.checkBox.setColorFilter(theme.getActiveIconColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.checkBox.setColorFilter(theme.getDisabledTextColor(), PorterDuff.Mode.SRC_ATOP);
        }

        // The badge shows the name of the channel's current programme and is removed from layout
        // when there is none.
        Programme epgItem = model.observeCurrentProgramme().getValue();
        if (epgItem != null) {
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.badgeView.setTextColor(theme.getDisabledTextColor());
            holder.badgeView.setText(Localizer.getInstance().localize(epgItem.getName()).trim());
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }

        // Only the row at focusedPosition gets the focus colours; every other row is reset, since
        // a recycled view keeps the colours of its previous row.
        if (position == focusedPosition) {
            holder.root.setBackgroundColor(theme.getFocusItemBackground());
            holder.titleView.setTextColor(theme.getFocusItemColor());
            holder.subtitleView.setTextColor(theme.getFocusItemColor());
        } else {
            holder.root.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            holder.titleView.setTextColor(theme.getNormalTextColor());
            holder.subtitleView.setTextColor(theme.getNormalTextColor());
        }

        // The overlay is shown for every censored channel, independent of the store's unlocked
        // state.
        if (model.isCensored()) {
            holder.overlayView.setVisibility(View.VISIBLE);
        } else {
            holder.overlayView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Releases what the adapter started: store and detail subscriptions, per-channel favorite
     * subscriptions, the scroll timer and any open password prompt; afterwards store updates no
     * longer reach it.
     */
    public void dispose() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }

        if (itemSubscriptions != null) {
            itemSubscriptions.unsubscribe();
        }

        if (scrollTimer != null) {
            scrollTimer.cancel();
        }

        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }
    }

    /**
     * Errors from detail loads are dropped, and the list keeps whatever details it has.
     */
    private static void onLoadError(Throwable error) {
    }

    /**
     * Clears the loading state so a failed channel load does not leave the indicator on.
     */
    private void onItemsError(Throwable error) {
        ErrorLogger.log(error);
        setLoading(false);
    }

    /**
     * Errors from a channel's favorite stream are dropped.
     */
    private static void onDetailsError(Throwable error) {
    }

    /**
     * Caches a row's views and the channel bound to it; one is created per inflated row.
     */
    class ViewHolder {
        private View root;
        private TvChannel item;
        private TextView titleView;
        private TextView subtitleView;
        private TextView badgeView;
        private View overlayView;
        private ImageCheckBox checkBox;

        private ViewHolder(View root) {
            this.root = root;
            this.titleView = root.findViewById(R.id.channelTitle);
            this.subtitleView = root.findViewById(R.id.channelNumber);
            this.badgeView = root.findViewById(R.id.channelEpg);
            this.overlayView = root.findViewById(R.id.channelLocked);
            this.checkBox = root.findViewById(R.id.channelCheckBox);
            // The listener is attached once here and reads the holder's item when it fires, so it
            // acts on the channel last bound by getView.
            this.checkBox.setOnCheckedChangeListener((b, c) -> onCheckChanged(b, c));
        }

        private void onCheckChanged(ImageCheckBox box, boolean checked) {
            item.setFavorite(getContext(), user, checked);
        }
    }
}
