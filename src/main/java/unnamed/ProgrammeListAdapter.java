/*
 * Shows one channel's programme guide as date header rows, each followed by that day's programmes,
 * and turns taps into playback or reminders. The constructor binds the adapter to the list and
 * subscribes on the main thread to the selected channel, the playback sessions and the stored
 * reminders. A tap on a future programme opens a dialog to add or remove a reminder, which a
 * background executor stores and schedules as an alarm. A tap on an archived or current programme
 * publishes a PlaybackSession. selectNext and selectPrevious step through archived programmes, and
 * dispose ends the subscriptions.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimetec.stalkertv.extensions.views.EqualizerView;
import com.mimetec.stalkertv.extensions.views.ExtendedListView;
import com.mimetec.stalkertv.receivers.NotificationReceiver;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.joda.time.DateTime;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Adapter for one channel's programme guide. The list mixes DateTime headers (view type 0) and
 * Programme rows (view type 1). It reflects three live streams: the current channel, the playback
 * session and the stored reminder ids.
 */
public class ProgrammeListAdapter extends BaseListAdapter<Object> {
    private TvChannel channel;
    private Programme selectedItem;
    /**
     * List index of the channel's current programme, or -1 when it is not in the list; getView
     * greys rows above it and highlights it.
     */
    private int selectedPosition = -1;
    /**
     * List index of the programme being played from the archive, or -1; updatePlayingPosition
     * recomputes it.
     */
    private int playingPosition = -1;
    /**
     * Held apart from disposables so that setChannel can cancel the previous channel's streams
     * before it subscribes for the next one.
     */
    private Subscription channelSubscription;
    private Subscription loadSubscription;
    /**
     * Ids of the programmes that have a stored reminder; each emission from the store replaces the
     * whole list.
     */
    private ArrayList<Integer> reminderIds = new ArrayList<>();
    private PlaybackSession currentSession;

    private ThemeConfig theme;
    private FavoritesStore dataSource;
    /**
     * Gathers every subscription so that dispose can end them all at once.
     */
    private CompositeSubscription disposables = new CompositeSubscription();
    /**
     * One worker thread runs the reminder writes in order, so a removal submitted after an
     * addition runs after it.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The reminder dialog that is open, if any; it is dismissed before a new one replaces it, and
     * in dispose.
     */
    private CustomDialog dialog;
    private User user;

    public ProgrammeListAdapter(final Context context, ExtendedListView listView, final User user) {
        super(context, listView);

        // The adapter attaches itself to the list; the click lambda keeps the constructor's user
        // and context for later taps.
        listView.setAdapter(this);
        this.user = user;
        this.theme = user.getTheme();
        this.dataSource = user.getFavoritesStore();
        listView.setOnItemClickListener(((parent, view, pos, id) -> onItemClicked(user, context, parent, view, pos, id)));

        // distinctUntilChanged keeps a repeated emission of the same channel from clearing and
        // reloading the guide.
        Subscription dataSubscription = dataSource.observeSelectedChannel()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setChannel, ErrorLogger::logError);
        Subscription sessionSubscription = dataSource.observeSessions()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setCurrentSession, ErrorLogger::logError);
        // Reminders are keyed by user.hashCode(), the same value that addReminder and
        // removeReminder store and delete with.
        Subscription notificationSubscription = LocalDataStore.getInstance(context).loadNotifications(user.hashCode())
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setReminderIds, ErrorLogger::logError);

        disposables.add(dataSubscription);
        disposables.add(sessionSubscription);
        disposables.add(notificationSubscription);
    }

    private void onItemClicked(User user, Context context, AdapterView<?> parent, View view, int pos, long id) {
        Object item = getItem(pos);

        if (item == null) {
            return;
        }

        // Only programme rows (type 1) react to a tap; date header taps do nothing.
        int type = getItemViewType(pos);
        if (type == 1) {
            Programme programme = (Programme) item;

            if (dialog != null) {
                dialog.dismiss();
            }

            // A programme that starts after now gets a reminder dialog; reminderIds decides
            // whether the dialog offers to add or to remove.
            if (programme.getStart().isAfter(new DateTime())) {
                if (!reminderIds.contains(programme.getId())) {
                    // add reminder
                    dialog = new CustomDialog(getContext());
                    dialog.setTitle(2131689623);
                    dialog.setMessage(getContext().getString(2131689622, programme.getName()));

                    dialog.setColors(theme.getComponentBgColor(), theme.getDisabledTextColor());
                    dialog.setPositiveButton(2131689723, controller -> confirmReminderAdd(programme, user, context, controller));
                    dialog.setNegativeButton(2131689585, CustomDialog::dismiss);
                    dialog.show();
                } else {
                    // remove reminder
                    dialog = new CustomDialog(getContext());
                    dialog.setTitle(2131689625);
                    dialog.setMessage(getContext().getString(2131689624, programme.getName()));

                    dialog.setColors(theme.getComponentBgColor(), theme.getDisabledTextColor());
                    dialog.setPositiveButton(2131689723, controller -> confirmReminderRemove(programme, user, controller));
                    dialog.setNegativeButton(2131689585, CustomDialog::dismiss);
                    dialog.show();
                }
            } else {
                // The programme has already started. An archived programme that is not the current
                // one plays at once, with the channel's title and censored flag.
                if (programme.isInArchive() && !AppHelper.areEqual(programme, selectedItem)) {
                    // programme in archive - play now (no need to confirm)
                    PlaybackSession session = new PlaybackSession(context, item, user);
                    session.setTitle(channel.getName());
                    session.setCensored(channel.isCensored());
                    session.setHasNext(true);
                    session.setHasPrevious(true);
                    dataSource.publish(session);
                } else if (AppHelper.areEqual(programme, selectedItem)) {
                    // current programme - switch to the channel unless it is already playing
                    PlaybackSession session = dataSource.observeSessions().getValue();
                    // When no session has been published yet, tapping the current programme does
                    // nothing.
                    if (session == null) {
                        return;
                    }

                    // A new session is published only when the one playing is not this channel, so
                    // tapping the live programme does not restart it.
                    if (!AppHelper.areEqual(session.getSource(), channel)) {
                        session = new PlaybackSession(context, channel, user);
                        session.setHasNext(true);
                        session.setHasPrevious(true);
                        dataSource.publish(session);
                    }
                }
            }
        }
    }

    private void confirmReminderAdd(Programme programme, User user, Context context, CustomDialog controller) {
        // addReminder reads the channel's id and name, so without a channel nothing is stored and
        // the dialog stays open.
        if (channel == null) {
            return;
        }

        // The store write and the alarm run on the executor, and the dialog closes right away.
        executor.submit(() -> addReminder(programme, user, context));
        controller.dismiss();
    }

    private void addReminder(Programme programme, User user, Context context) {
        // The reminder takes the programme's id, which later also serves as its PendingIntent
        // request code.
        Reminder notification = new Reminder();

        notification.setId(programme.getId());
        notification.setChannelId(channel.getId());
        notification.setTitle(channel.getName());
        notification.setDescription(programme.getName());
        notification.setTime(programme.getStart());
        notification.setUserHash(user.hashCode());
        LocalDataStore.getInstance(getContext()).addNotification(notification);

        final AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(getContext(), NotificationReceiver.class);
        intent.putExtra("id", notification.getId());
        intent.putExtra("user_hash", user.hashCode());
        intent.putExtra("notif_channel_id", "notif_channel");
        intent.putExtra("notif_channel_name", context.getResources().getString(2131689775));
        // The programme id as request code lets removeReminder rebuild a matching PendingIntent
        // from the id alone.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getContext(), notification.getId(), intent, 0);

        // RTC_WAKEUP fires at the programme's wall-clock start time, in epoch milliseconds.
        AlarmHelper.setAlarm(alarmManager, AlarmManager.RTC_WAKEUP,
                notification.getTime().getMillis(),
                alarmIntent);
    }

    private void confirmReminderRemove(Programme item, User user, CustomDialog controller) {
        // The deletion runs on the same executor as additions, so it never overtakes an addition
        // submitted earlier.
        executor.submit(() -> removeReminder(item, user));

        controller.dismiss();
    }

    private void removeReminder(Programme programme, User user) {
        int id = programme.getId();
        LocalDataStore.getInstance(getContext()).deleteNotification(user.hashCode(), id);

        final AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(getContext(), NotificationReceiver.class);
        intent.putExtra("id", id);
        // FLAG_NO_CREATE returns null when no matching intent exists. Matching ignores extras, so
        // sending only the id is enough.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getContext(), id, intent, PendingIntent.FLAG_NO_CREATE);

        // With no pending alarm, only the stored reminder is deleted.
        if (alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
        }
    }

    /**
     * Called for every channel emission. It resets the list, drops the previous channel's
     * current-programme stream and guide load, and reloads the guide. A null channel leaves the
     * list empty.
     */
    private void setChannel(TvChannel channel) {
        setLoading(true);
        clearItems();
        // Resetting to -1 lets refreshSelection scroll to the new channel's current programme the
        // first time it is found.
        selectedPosition = -1;

        // Cancelling the old streams keeps late results from the previous channel out of the new
        // list.
        if (channelSubscription != null) {
            channelSubscription.unsubscribe();
        }
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }

        this.channel = channel;

        if (this.channel == null) {
            setLoading(false);
            notifyDataSetChanged();
            return;
        }

        // As time moves on, each new current programme passes through setSelected, which moves the
        // highlight.
        channelSubscription = channel.observeCurrentProgramme()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setSelected, ErrorLogger::logError);
        disposables.add(channelSubscription);

        // The result arrives in onData, and a failure arrives in onError.
        Subscription subscription = dataSource.loadProgrammes(this.channel, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onData, this::onError);
        disposables.add(subscription);
        loadSubscription = subscription;
    }

    private void setSelected(Programme programme) {
        this.selectedItem = programme;
        refreshSelection();
    }

    @SuppressWarnings("unchecked")
    private void onData(Object data) {
        if (data != null) {
            // Each group becomes one header followed by its programmes. Example: days with 3 and 2
            // programmes give 7 rows, with headers at 0 and 4.
            ProgrammeDayGrouper grouper = (ProgrammeDayGrouper) data;

            for (Pair<DateTime, ArrayList<Programme>> item : grouper.getGroups()) {
                addItem(item.first);

                for (Programme programme : item.second) {
                    addItem(programme);
                }
            }

            if (this.channel != null) {
                ArrayList<TvChannel> channels = new ArrayList<>();
                channels.add(this.channel);
                // The result and any failure of the details load are ignored on purpose. The guide
                // is shown either way.
                dataSource.loadDetails(channels)
                        .subscribe(ProgrammeListAdapter::ignoreBoolean,
                                ProgrammeListAdapter::ignoreError);
            }
        }

        // The selection and the playing row are computed only after the items exist, because both
        // are found by indexOf on the list.
        setLoading(false);
        notifyDataSetChanged();
        refreshSelection();
        updatePlayingPosition();
    }

    /**
     * The list keeps whatever setChannel left, which is empty, and the loading state still ends.
     */
    private void onError(Throwable exception) {
        setLoading(false);
        notifyDataSetChanged();
        refreshSelection();
        updatePlayingPosition();
    }

    private static void ignoreBoolean(Boolean indicator) {
        // no-op
    }

    private static void ignoreError(Throwable e) {
        // no-op
    }

    private void setCurrentSession(PlaybackSession item) {
        // A new session can move the equalizer to another row or clear it.
        this.currentSession = item;
        updatePlayingPosition();
        notifyDataSetChanged();
    }

    private void setReminderIds(ArrayList<Reminder> list) {
        reminderIds.clear();

        // A null list clears every reminder icon.
        if (list != null) {
            for (Reminder item : list) {
                reminderIds.add(item.getId());
            }
        }

        notifyDataSetChanged();
    }

    public void selectNext() {
        ArrayList<Object> items = getItems();

        // Only acts while an archived programme is playing (source type 4, which
        // updatePlayingPosition treats as a Programme).
        if (currentSession != null && currentSession.getSourceType() == 4) {
            if (items.size() > 1 && playingPosition > -1) {
                // play the next archived programme (if possible) or the channel
                int nextPos = playingPosition + 1;
                Object nextItem = getItem(nextPos);
                // Skips over a day header. Example: playing at 3 with a header at 4 moves to the
                // programme at 5.
                if (nextItem instanceof DateTime) {
                    nextItem = getItem(nextPos + 1);
                }

                // Falls back to the live channel when the next row is not an archived programme or
                // is the current programme.
                if (nextItem != null && nextItem instanceof Programme && ((Programme) nextItem).isInArchive() && !nextItem.equals(selectedItem)) {
                    PlaybackSession session = new PlaybackSession(getContext(), nextItem, user);
                    session.setTitle(channel.getName());
                    session.setHasNext(true);
                    session.setHasPrevious(true);
                    dataSource.publish(session);
                } else {
                    PlaybackSession session = new PlaybackSession(getContext(), channel, user);
                    // For the live channel, next and previous are offered only when the data
                    // source reports items.
                    boolean hasItems = dataSource.getCount() > 0;
                    session.setHasNext(hasItems);
                    session.setHasPrevious(hasItems);
                    dataSource.publish(session);
                }
            }
        }
    }

    public void selectPrevious() {
        ArrayList<Object> items = getItems();

        if (currentSession != null && currentSession.getSourceType() == 4) {
            if (items.size() > 1 && playingPosition > -1) {
                // play the previous archived programme (if possible) or the channel
                int nextPos = playingPosition - 1;
                Object nextItem = getItem(nextPos);
                // A header just above steps back to the last programme of the previous day.
                if (nextItem instanceof DateTime) {
                    nextItem = getItem(nextPos - 1);
                }

                // The same fallback as selectNext: anything other than an older archived programme
                // returns to the live channel.
                if (nextItem instanceof Programme && ((Programme) nextItem).isInArchive() && !nextItem.equals(selectedItem)) {
                    PlaybackSession session = new PlaybackSession(getContext(), nextItem, user);
                    session.setTitle(channel.getName());
                    session.setHasNext(true);
                    session.setHasPrevious(true);
                    dataSource.publish(session);
                } else {
                    PlaybackSession session = new PlaybackSession(getContext(), channel, user);
                    boolean hasItems = dataSource.getCount() > 0;
                    session.setHasNext(hasItems);
                    session.setHasPrevious(hasItems);
                    dataSource.publish(session);
                }
            }
        }
    }

    /**
     * Finds the current programme's row and repaints the list so the highlight and greying follow
     * it.
     */
    private void refreshSelection() {
        int lastPos = selectedPosition;
        selectedPosition = getItems().indexOf(selectedItem);
        notifyDataSetChanged();

        // Scrolls only when the current programme goes from not found to found. Example: it first
        // appears at 12 and the list scrolls there; a later move to 13 only repaints.
        if (selectedPosition != -1 && lastPos == -1) {
            getListView().setItemChecked(selectedPosition, true);
            getListView().setSelection(selectedPosition);
        }
    }

    private void updatePlayingPosition() {
        playingPosition = -1;

        if (currentSession != null && currentSession.getSourceType() == 4) {
            Programme playing = (Programme) currentSession.getSource();
            // indexOf compares by equals, so the playing programme must equal a loaded row;
            // otherwise the position stays -1.
            playingPosition = getItems().indexOf(playing);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof DateTime) {
            return 0;
        }

        if (getItem(position) instanceof Programme) {
            return 1;
        }

        // Rows that are neither headers nor programmes are ignored by the recycler, and getView
        // returns them unchanged.
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    private String formatTime(DateTime item) {
        // Example: 9 hours and 5 minutes gives "09:05".
        return String.format(Locale.getDefault(), "%02d:%02d", item.getHourOfDay(), item.getMinuteOfHour());
    }

    private String formatDate(DateTime item) {
        // The month name comes from a string array indexed by month minus one. Example: month 3
        // uses months[2], followed by the year and a zero-padded day.
        String[] months = getContext().getResources().getStringArray(2130903040);
        int pos = item.getMonthOfYear() - 1;

        if (pos >= 0 && pos < months.length) {
            return String.format(months[pos] + ", %d/%02d", item.getYear(), item.getDayOfMonth());
        }

        // Used when the array has fewer entries than the month needs.
        return String.format(Locale.getDefault(), "%d/%02d", item.getYear(), item.getDayOfMonth());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        int type = getItemViewType(position);

        if (type == AdapterView.ITEM_VIEW_TYPE_IGNORE || item == null) {
            return convertView;
        }

        if (type == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(2131427454, parent, false);
                convertView.setTag(new HeaderHolder(convertView));
            }

            HeaderHolder holder = (HeaderHolder) convertView.getTag();
            DateTime date = (DateTime) getItem(position);

            holder.label.setTextColor(theme.getDisabledTextColor());
            holder.label.setText(formatDate(date));
        } else if (type == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(2131427455, parent, false);
                convertView.setTag(new ItemHolder(convertView));
            }

            ItemHolder holder = (ItemHolder) convertView.getTag();
            Programme programme = (Programme) item;

            // Rows above the current programme are greyed as past; the check relies on the list
            // being in time order.
            if (position < selectedPosition) {
                holder.title.setTextColor(theme.getDisabledTextColor());
                holder.subtitle.setTextColor(theme.getDisabledTextColor());
            } else {
                holder.title.setTextColor(theme.getNormalTextColor());
                holder.subtitle.setTextColor(theme.getNormalTextColor());
            }

            holder.title.setText(Localizer.getInstance().translate(programme.getName()).trim());
            holder.subtitle.setText(formatTime(programme.getStart()));

            // The current programme's row overrides the colors set above with the focus colors.
            if (position == selectedPosition) {
                holder.root.setBackgroundColor(theme.getFocusItemBackground());
                holder.title.setTextColor(theme.getFocusItemColor());
                holder.subtitle.setTextColor(theme.getFocusItemColor());
            } else {
                holder.root.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            }

            // Only one icon is shown, in this order: equalizer while playing, then archive, then
            // reminder. Each branch sets both views because rows are recycled.
            if (position == playingPosition) {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.equalizer.setVisibility(View.VISIBLE);
            } else if (programme.isInArchive()) {
                holder.icon.setImageDrawable(ContextCompat.getDrawable(getContext(), 2131230892));
                holder.icon.setVisibility(View.VISIBLE);
                holder.equalizer.setVisibility(View.INVISIBLE);
            } else if (reminderIds.contains(programme.getId())) {
                holder.icon.setImageResource(2131230873);
                holder.icon.getDrawable().setColorFilter(theme.getNormalTextColor(), PorterDuff.Mode.SRC_ATOP);
                holder.icon.setVisibility(View.VISIBLE);
                holder.equalizer.setVisibility(View.INVISIBLE);
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.equalizer.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    public void dispose() {
        // Ends all subscriptions, including the per-channel streams, which were also added here.
        disposables.unsubscribe();

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Caches the label lookup in the view's tag, so recycled header rows skip findViewById.
     */
    class HeaderHolder {
        private TextView label;

        private HeaderHolder(View root) {
            label = root.findViewById(R.id.label);
        }
    }

    class ItemHolder {
        private View root;
        private TextView title;
        private TextView subtitle;
        private ImageView icon;
        private EqualizerView equalizer;

        /**
         * Looks up each child view once. The equalizer color is set only here, when the row is
         * created.
         */
        private ItemHolder(View root) {
            this.root = root;
            title = root.findViewById(R.id.title);
            subtitle = root.findViewById(R.id.subtitle);
            icon = root.findViewById(R.id.icon);
            equalizer = root.findViewById(R.id.equalizer);
            equalizer.setEqualizerColor(theme.getDisabledTextColor());
        }
    }
}
