package com.mimetec.stalkertv;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.mimetec.stalkertv.extensions.views.CascadeView;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import unnamed.AppHelper;
import unnamed.BaseActivity;
import unnamed.ContentFragment;
import unnamed.CustomDialog;
import unnamed.ErrorLogger;
import unnamed.FavoritesStore;
import unnamed.ChannelListFragment;
import unnamed.ProgrammeListFragment;
import unnamed.ProfileFragment;
import unnamed.ThemeUtils;
import unnamed.TvChannel;

/**
 * Live TV. The player fills the screen; the filters, the channel list and the programme guide of
 * the user's FavoritesStore lie over it in a CascadeView that the player's menu button shows.
 */
public class TvActivity extends BaseActivity {

    private CompositeSubscription subscriptions;
    private ContentFragment contentFragment;
    private CascadeView menuView;
    private CustomDialog passwordDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On a portrait_only device this screen runs in landscape, either way up.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tv);

        contentFragment = (ContentFragment) getSupportFragmentManager().findFragmentById(R.id.tv_player);
        menuView = findViewById(R.id.tv_menu);
        // This is set on every create, not only a fresh one, because the lambda holds this
        // instance's menu view.
        contentFragment.setOnMenuClickListener(view -> menuView.show());

        // The cascade fragments are restored on a recreate, so they are set only on a fresh start.
        if (savedInstanceState == null) {
            menuView.setLeftFragment(new ProfileFragment());
            menuView.setCentralFragment(new ChannelListFragment());
            menuView.setRightFragment(new ProgrammeListFragment());
        }

        FavoritesStore store = getCurrentUser().getFavoritesStore();
        // Every subscription of this screen is cancelled at once in onDestroy. The password prompt
        // is handed the same set.
        subscriptions = new CompositeSubscription();
        // Whatever the store publishes, a channel or an archived programme, plays in the player.
        subscriptions.add(store.observeSessions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentFragment::setContent, ErrorLogger::log));

        // A programme reminder opens the screen on that programme's channel.
        int channelId = getIntent().getIntExtra("channelID", -1);
        // -1 means no channel was asked for. On a recreate the channel is not opened again.
        if (savedInstanceState == null && channelId != -1) {
            // This waits for the first loaded channel list, then stops listening, so later updates
            // do not reopen the channel.
            subscriptions.add(store.observeChannels()
                    .filter(channels -> channels != null)
                    .first()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(channels -> openChannel(store, channels, channelId), ErrorLogger::log));
        }
    }

    /**
     * A censored channel asks for the parental password first, as a click in the channel list
     * does.
     */
    private void openChannel(FavoritesStore store, ArrayList<TvChannel> channels, int channelId) {
        // An id that is in no list opens nothing.
        for (TvChannel channel : channels) {
            if (channel.getId() == channelId) {
                if (channel.isCensored() && !store.isUnlocked()) {
                    // The dialog is kept so onDestroy can dismiss it with the window. Cancelling
                    // leaves the current channel playing.
                    passwordDialog = AppHelper.showPasswordPrompt(this, getCurrentUser(), subscriptions, new AppHelper.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            store.play(channel, store.getCount() > 1);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    store.play(channel, store.getCount() > 1);
                }
                return;
            }
        }
    }

    /**
     * The selected channel was clicked again: the overlay closes over the player, which restarts
     * the stream if it has stopped.
     */
    public void refresh() {
        menuView.hide();
        contentFragment.play();
    }

    /**
     * The player's rewind and fast-forward buttons arrive as PAGE_UP and PAGE_DOWN: they step to
     * the next or previous channel while a channel plays (ChannelListFragment), or to the next or
     * previous archived programme while one plays (ProgrammeListFragment). The remote's channel keys
     * always step through the channel list.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each handled key consumes both its down and up events, but acts only on the down, so one
        // press is one step.
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_PAGE_UP:
                if (down) {
                    // The step goes to both lists, the channel list first.
                    channelList().selectNextPlayable();
                    programmeList().selectNext();
                }
                return true;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                if (down) {
                    channelList().selectPreviousPlayable();
                    programmeList().selectPrevious();
                }
                return true;
            case KeyEvent.KEYCODE_CHANNEL_UP:
                if (down) {
                    // Channel keys step through every channel, not only the playable ones.
                    channelList().selectNext();
                }
                return true;
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                if (down) {
                    channelList().selectPrevious();
                }
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private ChannelListFragment channelList() {
        // The cascade holds its central and right fragments in these inner containers, which were
        // filled in onCreate.
        return (ChannelListFragment) getSupportFragmentManager().findFragmentById(R.id.cascade_central_container_inner);
    }

    private ProgrammeListFragment programmeList() {
        return (ProgrammeListFragment) getSupportFragmentManager().findFragmentById(R.id.cascade_right_container_inner);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This cancels the session feed, so no content reaches the destroyed player.
        subscriptions.unsubscribe();
        // The prompt exists only if a censored channel was opened, so the field may still be null.
        if (passwordDialog != null) {
            passwordDialog.dismiss();
        }
    }
}
