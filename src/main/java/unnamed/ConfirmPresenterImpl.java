/*
 * Turns the confirm screen's choices into navigation. Confirm writes false to the guide-screen
 * setting and then routes to the main screen. Decline asks the router to exit the app.
 */
package unnamed;

import android.content.Context;

public class ConfirmPresenterImpl extends BasePresenter<ConfirmView> implements ConfirmPresenter {
    private Context context;
    private Router router;

    public ConfirmPresenterImpl(Context context, Router router) {
        this.context = context;
        this.router = router;
    }

    @Override
    public void confirm() {
        SettingsPreferences.setGuideScreen(context, false);
        router.navigateToMain();
    }

    @Override
    public void decline() {
        router.exitApp();
    }
}
