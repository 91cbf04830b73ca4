/*
 * Lets the intro presenter switch the screen between its last-page and earlier-page states.
 */
package unnamed;

public interface IntroView extends MvpView {
    void setLastPage(boolean isLastPage);
}
