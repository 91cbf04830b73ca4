/*
 * Lists the intro pages in order, each pairing a title string resource with a slide drawable. The
 * number of values also sets the last page index in IntroPresenterImpl: four values make index 3
 * the last page.
 */
package unnamed;

public enum IntroPage {
    FIRST(R.string.intro_title_1, R.drawable.intro_slide_1),
    SECOND(R.string.intro_title_2, R.drawable.intro_slide_2),
    THIRD(R.string.intro_title_3, R.drawable.intro_slide_3),
    FORTH(R.string.intro_title_4, R.drawable.intro_slide_4);

    private int titleRes;
    private int iconRes;

    IntroPage(int titleRes, int imageRes) {
        this.titleRes = titleRes;
        this.iconRes = imageRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
