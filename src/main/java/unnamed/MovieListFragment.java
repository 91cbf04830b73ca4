/*
 * Lists the items of the current user's video list model, marks the selected one, and asks the
 * model for more items as scrolling nears the end. onCreateView subscribes to both the selection
 * and the item list. onItemsLoaded appends only items the adapter lacks, re-subscribes to each
 * item's favourite state so changes redraw the list, and on a first or reset load scrolls to the
 * selection. The loadingMore flag keeps one page request in flight at a time. onDestroyView
 * disposes both subscription groups.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimetec.stalkertv.MoviesActivity;
import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.extensions.views.ExtendedListView;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class MovieListFragment extends ActivityAwareFragment {
    private ExtendedListView listView;
    private SelectableListAdapter adapter;
    private CompositeSubscription listSubscription;
    private CompositeSubscription itemSubscriptions;
    /**
     * True while a page is loading. It starts true so scrolling cannot request a page before the
     * first items arrive.
     */
    private boolean loadingMore = true;
    /**
     * Set again when the item list resets to null, so that the next load scrolls to the selection.
     */
    private boolean initialScrollPending = true;
    /**
     * Lets the list take focus once per view; onDestroyView clears it.
     */
    private boolean focusRequested;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        User user = getBaseActivity().getCurrentUser();
        if (user == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        VideoListModel model = user.getVideoListModel();

        View view = inflater.inflate(R.layout.fragment_movie_list, container, false);
        listView = (ExtendedListView) view.findViewById(R.id.list);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        TextView emptyView = (TextView) view.findViewById(R.id.list_empty);

        listSubscription = new CompositeSubscription();
        listView.setProgressBar(progressBar);
        listView.setEmptyTextView(emptyView);

        adapter = new SelectableListAdapter(getActivity(), user);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Request the next page once the list is within 10 items of its end.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 10 && !loadingMore) {
                    // For example, first 45, visible 10 and total 60 gives 55 >= 50, so a page is
                    // requested. loadingMore then blocks further requests until onItemsLoaded or
                    // onLoadError clears it.
                    loadingMore = true;
                    model.refresh(false);
                }
            }
        });
        // The activity is told first, then the selection is set. That selection reaches updateItem
        // here and the details fragment's subscription.
        listView.setOnItemClickListener((adapterView, itemView, position, id) -> {
            Video item = adapter.getItem(position);
            ((MoviesActivity) getContext()).onMovieSelected();
            model.setSelectedItem(item);
        });

        // distinctUntilChanged skips repeats of the same selection, so the adapter is not redrawn
        // for them.
        Subscription selectionSubscription = model.getSelectedItem()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> updateItem(item));

        // The list shows its progress state until the first items or an error arrive.
        listView.setLoading(true);
        Subscription itemsSubscription = model.getItems()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> onItemsLoaded(items), throwable -> onLoadError(throwable));

        listSubscription.add(selectionSubscription);
        listSubscription.add(itemsSubscription);

        return view;
    }

    private void updateItem(Video item) {
        adapter.setSelected(item);
        adapter.notifyDataSetChanged();
    }

    private void onItemsLoaded(ArrayList<Video> items) {
        // A null list means the model was reset: the adapter is emptied, loading is shown, and the
        // next list scrolls to the selection again.
        if (items == null) {
            initialScrollPending = true;
            adapter.clear();
            listView.setLoading(true);
            return;
        }

        // Only items not yet in the adapter are added, matched with equals. An adapter holding A
        // and B that receives A, B, C adds only C.
        ArrayList<Video> itemsToAdd = new ArrayList<>();
        itemsToAdd.addAll(items);

        for (int index = 0; index < adapter.getCount(); index++) {
            Video item = adapter.getItem(index);
            if (item != null) {
                if (itemsToAdd.contains(item)) {
                    itemsToAdd.remove(item);
                }
            }
        }

        adapter.addAll(itemsToAdd);

        // The old favourite subscriptions are dropped before new ones are made for every item in
        // the emission, so each item keeps exactly one.
        if (itemSubscriptions != null) {
            itemSubscriptions.unsubscribe();
        }

        itemSubscriptions = new CompositeSubscription();

        for (Video item : items) {
            Subscription subscription = item.getFavoriteObservable()
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onDataRefresh(result), MovieListFragment::ignoreError);
            itemSubscriptions.add(subscription);
        }

        // Posted after the adapter change so that the scroll sees the new rows.
        if (initialScrollPending) {
            initialScrollPending = false;
            scheduleSelectScroll();
        }

        listView.setLoading(false);
        loadingMore = false;
        adapter.notifyDataSetChanged();

        if (!focusRequested) {
            focusRequested = true;
            listView.post(this::requestListFocus);
        }
    }

    private void scheduleSelectScroll() {
        listView.post(this::selectCurrentItem);
    }

    /**
     * Checks and scrolls to the selected item. If that item is not in the adapter its position is
     * negative, so the first row is used instead; an empty list is left as it is.
     */
    private void selectCurrentItem() {
        Video selected = adapter.getSelected();
        int position = adapter.getPosition(selected);

        if (position >= 0) {
            listView.setItemChecked(position, true);
            listView.setSelection(position);
        } else if (adapter.getCount() > 0) {
            listView.setItemChecked(0, true);
            listView.setSelection(0);
        }
    }

    /**
     * Giving the favourite subscriptions an error handler keeps RxJava from raising
     * OnErrorNotImplementedException; errors are dropped.
     */
    private static void ignoreError(Throwable throwable){
    }

    private void onDataRefresh(Boolean result) {
        adapter.notifyDataSetChanged();
    }

    private void requestListFocus() {
        listView.requestFocus();
    }

    /**
     * Clears both loading states so that scrolling near the end can request a page again.
     */
    private void onLoadError(Throwable throwable) {
        listView.setLoading(false);
        loadingMore = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both groups are dropped so no emission reaches the list or the adapter after the view is
        // gone.
        if (listSubscription != null) {
            listSubscription.unsubscribe();
            listSubscription = null;
        }

        if (itemSubscriptions != null) {
            itemSubscriptions.unsubscribe();
            itemSubscriptions = null;
        }

        focusRequested = false;
    }

}
