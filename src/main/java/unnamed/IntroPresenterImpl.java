/*
 * Tells the intro view whether the reported page is the last one, and hands the finish action to
 * the router.
 */
package unnamed;

public class IntroPresenterImpl extends BasePresenter<IntroView> implements IntroPresenter {
    private Router router;

    public IntroPresenterImpl(Router router) {
        this.router = router;
    }

    @Override
    public void onPageChanged(int position) {
        getView().setLastPage(isLastPage(position));
    }

    @Override
    public void onFinish() {
        router.finishIntro();
    }

    private boolean isLastPage(int position) {
        // The last page is the final enum index. With four IntroPage values, position 3 is last
        // and positions 0 to 2 are not.
        return position == IntroPage.values().length - 1;
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
