/*
 * Shows the radio station list from the current user's channel store and links it to a bound
 * RadioService that plays the stations. onCreateView builds the adapter and subscribes to the
 * store's item, selection and error streams on the main thread; onViewCreated then starts and
 * binds the service. The adapter's callbacks change the selection and drive the service. The
 * service connection and the streams both push the selected station and play state into the
 * adapter. onDestroyView unbinds the service and ends all three streams.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mimetec.stalkertv.extensions.views.ExtendedListView;
import com.mimetec.stalkertv.services.RadioService;
import com.mimetec.stalkertv.users.User;

import java.util.List;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class RadioFragment extends ActivityAwareFragment  {

    private CompositeSubscription                       subscriptions;
    private BookmarkListModel         model;
    private RadioChannelListAdapter        adapter;
    private User                      user;

    private RadioService radioService;
    /**
     * Set from bindService's result and again from the connection callbacks. unbindRadioService
     * acts only while this flag is true.
     */
    private boolean      bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            bound = true;
            RadioService.LocalBinder binder = (RadioService.LocalBinder) service;
            radioService = binder.getService();
            // Until the connection arrives, isRadioPlaying reports false, so once connected the
            // current selection is redrawn with the real play state.
            if (adapter != null)
                adapter.setSelectedItem(model.getSelectedItem().getValue(), isRadioPlaying());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            bound        = false;
            radioService = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        user        = getBaseActivity().getCurrentUser();
        model       = user == null ? null : user.getChannelStore();
        // Without a channel store no view is built and null is returned; subscriptions stay null,
        // which onDestroyView() allows for.
        if (model == null) return null;
        subscriptions = new CompositeSubscription();
        adapter     = createAdapter();

        View view                              = inflater.inflate(R.layout.list_series, container, false);
        ExtendedListView  list                 =  (ExtendedListView)    view.findViewById(R.id.list_view);
        ProgressBar       progress             =  (ProgressBar)         view.findViewById(R.id.loading_indicator);
        TextView          empty                =  (TextView)            view.findViewById(R.id.list_empty_text);

                 list.setProgressBar(progress);
                 list.setEmptyTextView(empty);
                 list. setAdapter(adapter);
                 list.setLoading(true);

        // All three streams go into one container so onDestroyView() can end them together.
        subscriptions.add(observeItems(list, adapter));
        subscriptions.add(observeSelection(list, adapter));
        subscriptions.add(observeErrors(adapter));

        return view;
    }

    private Subscription observeErrors(RadioChannelListAdapter adapter) {

        return model.getErrors().observeOn(AndroidSchedulers.mainThread())
                                .subscribe(err -> {
                    onLoadError(adapter, err);
                                });

    }

    /**
     * Besides showing the toast, the handler redraws the selection with the current play state.
     */
    private void onLoadError(RadioChannelListAdapter adapter, Throwable throwable) {

        adapter.setSelectedItem(model.getSelectedItem().getValue(), isRadioPlaying());
        Toast.makeText(getContext(), getString(R.string.data_loading_error), Toast.LENGTH_SHORT).show();
    }

    public RadioChannelListAdapter createAdapter() {
        // Listener callbacks: onSelect selects and plays a station, onPlayPause toggles
        // play/pause. Both do nothing until the service is bound.
        RadioChannelListAdapter adapter = new RadioChannelListAdapter(getActivity(), new RadioChannelListAdapter.Listener() {
            @Override
            public void onSelect(Channel episode) {
                if (radioService != null) {
                    model.setSelectedItem(episode);
                    radioService .play();
                }
            }

            @Override
            public void onPlayPause(Channel episode) {
                if (radioService != null) {
                    radioService.togglePlayPause();
                }
            }

            @Override
            public void onCheckedChange(Channel episode, boolean isFavourite) {
                // The favourite flag is stored in the model, and the whole list is redrawn through
                // the fragment's adapter field.
                model.setFavorite(episode, isFavourite);
                RadioFragment.this.adapter.notifyDataSetChanged();
            }}, user);

        return adapter;
    }

    public Subscription observeSelection(final ExtendedListView list, final RadioChannelListAdapter adapter) {
        return model
                .getSelectedItem().observeOn(AndroidSchedulers.mainThread())
                           .filter(     item -> item != null)
                           .subscribe(    item -> {
                                    onItemSelected(adapter, list, item);
                                  }, ErrorLogger::log);
    }

    private void onItemSelected(RadioChannelListAdapter adapter, ExtendedListView list, Channel item) {
        adapter  .setSelectedItem(item, isRadioPlaying());
        scrollToItem(list, adapter, item);
    }

    public Subscription observeItems(ExtendedListView list, RadioChannelListAdapter adapter) {

        return model
                .getItems().observeOn(AndroidSchedulers.mainThread())
                           .distinctUntilChanged   (            )
                           .subscribe   (  (   items) -> replaceItems (list, adapter, items),
                                   (err) -> {
                                      hideLoadingOnError(list, err);
                                   });

    }

    /**
     * Replaces the adapter contents wholesale and ends the loading state started in onCreateView.
     */
    private static void replaceItems(ExtendedListView list, RadioChannelListAdapter adapter, List<Channel> items) {
        list    .setLoading(false);
        adapter .clear(    );
        adapter .addAll(   items);
        adapter .notifyDataSetChanged();
    }

    private static void hideLoadingOnError(ExtendedListView list, Throwable error) {
         list.setLoading(false);
    }

    public void scrollToItem(ExtendedListView list, RadioChannelListAdapter adapter, Channel item) {

        int itemPos = adapter.getPosition(item);
        // The list scrolls only when the item lies outside the visible rows, so selecting a
        // visible row does not move the list.
        if (itemPos < list.getFirstVisiblePosition() || itemPos > list.getLastVisiblePosition()) {
            list.setItemChecked(itemPos, true);
            list.setSelection(  itemPos);
        }

    }

    public boolean isRadioPlaying() {
         // Returns false whenever the service is not connected.
         return radioService != null && radioService.isPlaying();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs only when onCreateView returned a view, so no service is started when there is
        // no channel store.
        startRadioService();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbinding does not stop the service started in startRadioService, so playback can
        // continue after the view is gone.
        unbindRadioService();
        if (subscriptions != null) subscriptions.unsubscribe();
        subscriptions      = null;
        model              = null;
    }


    public void startRadioService() {

        // Starting the service before binding it means its lifetime does not end when this
        // fragment unbinds.
        Intent intent = new Intent(getContext(), RadioService.class);
        getActivity().startService(intent);
        bindRadioService();
    }

    public void bindRadioService() {
        Intent intent = new Intent(getContext(), RadioService.class);
        bound = getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindRadioService() {

        if (bound) {
            bound = false;
            getActivity().unbindService(connection);
        }
    }
}
