/*
 * Declares the intro presenter's inputs: the current pager position and the finish action.
 */
package unnamed;

public interface IntroPresenter extends Presenter<IntroView> {
    void onPageChanged(int position);
    void onFinish();
}
