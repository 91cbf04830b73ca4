package unnamed;

import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;

import com.mimetec.stalkertv.extensions.pageindicator.ScrollingPagerIndicator;

public class PagerIndicatorBinder implements ScrollingPagerIndicator.a<ViewPager> {
    private DataSetObserver adapterObserver;
    private ViewPager.f pageListener;
    private ViewPager viewPager;

    @Override
    public void a(final ScrollingPagerIndicator indicator, final ViewPager pager) {
        he adapter = pager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("Set adapter before call attachToPager() method");
        }
        viewPager = pager;
        indicator.setDotCount(adapter.b());
        indicator.setCurrentPosition(pager.getCurrentItem());

        adapterObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                indicator.a();
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        };

        adapter.a(adapterObserver);
        pageListener = new ViewPager.f() {
            // Dot count and position resync on page selection only while the pager is idle, so a
            // running scroll animation is not overridden.
            boolean idle = true;
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
                indicator.a(position, positionOffset);
            }

            @Override
            public void a(int state) {
                if (idle) {
                    indicator.setDotCount(adapter.b());
                    indicator.setCurrentPosition(pager.getCurrentItem());
                }
            }

            @Override
            public void b(int state) {
                idle = (state == ViewPager.SCROLL_STATE_IDLE);
            }
        };
        pager.a(pageListener);
    }

    @Override
    public void a() {
        he adapter = viewPager.getAdapter();
        if(adapter != null){
            adapter.b(adapterObserver);
        }

        viewPager.b(pageListener);
    }
}
