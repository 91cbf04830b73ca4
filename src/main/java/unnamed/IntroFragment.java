/*
 * Shows the intro pages in a ViewPager with a linked page indicator and an action label. Every
 * scroll callback reports the current position to the IntroPresenter, which answers through
 * setLastPage to switch the label between next and finish. A click on the label calls the
 * presenter's onFinish whatever page is shown. Click subscriptions are collected in a
 * CompositeSubscription held by the fragment.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimetec.stalkertv.extensions.views.ViewPagerIndicator;
import rx.Observable;
import rx.subscriptions.CompositeSubscription;

public class IntroFragment extends BaseFragment implements IntroView {
    IntroPresenter presenter;
    private ViewPager pager;
    private TextView actionLabel;
    /**
     * Collects the click subscriptions made by subscribeButton.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected Presenter getBasePresenter() {
        return getPresenter();
    }

    protected IntroPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        InjectionHelper.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_intro, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionLabel = (TextView) view.findViewById(R.id.actionButton);
        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new SectionPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This fires on every scroll frame, not only on selection. Position is the
                // leftmost visible page, so the label turns to finish only once the last page is
                // the leftmost one shown.
                presenter.onPageChanged(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ViewPagerIndicator linePageIndicator = (ViewPagerIndicator) view.findViewById(R.id.indicator);
        // Links the indicator to the pager so that the indicator follows the pager's page changes.
        linePageIndicator.setViewPager(pager);
        subscribeButton(actionLabel);
    }

    public void subscribeButton(View actionLabel) {
        // Passing ErrorLogger::log as the error handler makes a failure in the click stream get
        // logged instead of reaching RxJava's missing-handler error.
        subscriptions.add(clicks(actionLabel).subscribe(this::onNextClicked, ErrorLogger::log));
    }

    private void onNextClicked(Void view) {
        presenter.onFinish();
    }

    private Observable<Void> clicks(View actionLabel) {
        return RxViews.clicks(actionLabel);
    }

    @Override
    public void setLastPage(boolean isLastPage) {
        // False shows the next text and true shows the finish text. The label changes only here,
        // so before the first scroll it shows whatever text the layout sets.
        actionLabel.setText(!isLastPage ? R.string.intro_next : R.string.intro_finish);
    }
}
