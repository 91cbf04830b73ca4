/*
 * Renders radio channels and turns row taps into listener calls plus local selection state. Each
 * bind wires throttled click streams on the row and its action button into a shared
 * CompositeSubscription and replaces the favourite check box listener; all of these capture the
 * channel bound at that moment. A tap calls the Listener first and then setSelectedItem, which
 * stores the selected channel and playing flag and redraws every row. getView reads those two
 * fields to style the one matching row.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mimetec.stalkertv.extensions.views.EqualizerView;
import com.mimetec.stalkertv.extensions.views.ImageCheckBox;
import com.mimetec.stalkertv.users.User;

import java.util.concurrent.TimeUnit;
import rx.Observable;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Radio channel list with per-row favourite, select and play/pause actions and one selected row
 * that can be playing.
 */
public class RadioChannelListAdapter extends ArrayAdapter<Channel> {

    private ThemeConfig theme;
    private Listener listener;
    /**
     * Compared with equals in getView, so a different but equal Channel instance still counts as
     * selected.
     */
    private Channel selectedItem;
    private boolean playing;
    /**
     * Holds the click subscriptions of every bind; each getView call adds two more.
     */
    private CompositeSubscription disposables = new CompositeSubscription();

    public RadioChannelListAdapter(Context context, Listener listener, User user) {
        super(context, 0);
        this.listener = listener;
        theme = user.getTheme();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views returned by this method always carry a ChannelViewHolder, since the tag is
            // set at inflation.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_episode, parent, false);
            convertView.setTag(new ChannelViewHolder(convertView));
        }
        Channel item = getItem(position);
        if (item == null) {
            return convertView;
        }
        ChannelViewHolder holder = (ChannelViewHolder) convertView.getTag();
        // Check state and tint both follow item.isFavorite(), so the icon shows as active for
        // favourites and as disabled otherwise.
        holder.checkBox.setChecked(item.isFavorite());
        // The channel number is shown as the title text and the name as the subtitle.
        holder.titleView.setText(String.valueOf(item.getNumber()));
        holder.subtitleView.setText(item.getName());
        holder.equalizerView.setEqualizerColor(theme.getDisabledTextColor());

        if (item.isFavorite()) {
            holder.checkBox.setColorFilter(theme.getActiveIconColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.checkBox.setColorFilter(theme.getDisabledTextColor(), PorterDuff.Mode.SRC_ATOP);
        }

        // Both click streams capture this bind's channel and send errors to ErrorLogger.
        disposables.add(throttleClicks(holder.root)
                .subscribe(v -> onItemClick(item, v), (Action1<Throwable>) ErrorLogger::log));
        disposables.add(throttleClicks(holder.actionButton)
                .subscribe(v -> onPlayPauseClick(item, v), (Action1<Throwable>) ErrorLogger::log));
        holder.checkBox.setOnCheckedChangeListener((checkBox, isChecked) -> onCheckedChanged(item, checkBox, isChecked));

        if (item.equals(selectedItem)) {
            // The equalizer shows only for the selected row and only while it is playing.
            holder.equalizerView.setVisibility(playing ? View.VISIBLE : View.GONE);
            // Marquee scrolling needs single-line text and the selected state, so all three are
            // set together here and reset together in the else branch.
            holder.subtitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.subtitleView.setSingleLine(true);
            holder.subtitleView.setSelected(true);

            holder.actionButton.setVisibility(View.VISIBLE);
            // The action icon depends on the playing state; other rows hide the button.
            holder.actionButton.setImageResource(playing ? R.drawable.ic_action_done : R.drawable.ic_action_delete);
            holder.actionButton.setColorFilter(theme.getNormalTextColor());

            holder.root.setBackgroundColor(theme.getFocusItemBackground());
            holder.subtitleView.setTextColor(theme.getFocusItemColor());
            holder.titleView.setTextColor(theme.getFocusItemColor());
        } else {
            holder.equalizerView.setVisibility(View.GONE);
            holder.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            holder.subtitleView.setSingleLine(false);
            holder.subtitleView.setSelected(false);

            holder.actionButton.setVisibility(View.GONE);

            // Unselected rows get a transparent background, so a recycled view that was selected
            // loses its highlight.
            holder.root.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            holder.subtitleView.setTextColor(theme.getNormalTextColor());
            holder.titleView.setTextColor(theme.getNormalTextColor());
        }
        return convertView;
    }

    private void onItemClick(Channel item, Void aVoid) {
        listener.onSelect(item);
        // Keeps the current playing state while moving selection to this item.
        setSelectedItem(item, playing);
    }

    private void onPlayPauseClick(Channel item, Void aVoid) {
        listener.onPlayPause(item);
        // The action button flips the playing state, so repeated presses alternate it.
        setSelectedItem(item, !playing);
    }

    /**
     * The channel is updated before the listener hears of the change, so the listener already sees
     * the new favourite value on the item.
     */
    private void onCheckedChanged(Channel item, ImageCheckBox checkBox, boolean isChecked) {
        item.setFavorite(isChecked);
        listener.onCheckedChange(item, isChecked);
    }

    /**
     * throttleFirst passes the first click and drops further clicks for 500 ms; for example, taps
     * at 0, 200 and 600 ms deliver the ones at 0 and 600.
     */
    private Observable<Void> throttleClicks(View view) {
        return RxViews.clicks(view).throttleFirst(500L, TimeUnit.MILLISECONDS);
    }

    /**
     * Public, so the host can also set the selection and playing state; every call triggers a full
     * redraw through notifyDataSetChanged.
     */
    public void setSelectedItem(Channel selectedItem, boolean playing) {
        this.selectedItem = selectedItem;
        this.playing = playing;
        notifyDataSetChanged();
    }

    class ChannelViewHolder {
        private View root;
        private ImageCheckBox checkBox;
        private TextView titleView;
        private TextView subtitleView;
        private EqualizerView equalizerView;
        private ImageButton actionButton;

        /**
         * Looks up each child once per inflated view; getView relies on the layout having all five
         * ids.
         */
        private ChannelViewHolder(View root) {
            this.root = root;
            this.checkBox = (ImageCheckBox) root.findViewById(R.id.item_check_box);
            this.titleView = (TextView) root.findViewById(R.id.item_title);
            this.subtitleView = (TextView) root.findViewById(R.id.item_subtitle);
            this.equalizerView = (EqualizerView) root.findViewById(R.id.equalizer_view);
            this.actionButton = (ImageButton) root.findViewById(R.id.action_ibt);
        }
    }

    public interface Listener {
        void onSelect(Channel item);

        void onCheckedChange(Channel item, boolean isChecked);

        void onPlayPause(Channel item);
    }
}
