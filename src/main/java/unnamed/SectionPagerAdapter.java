/*
 * Shows one intro page per IntroPage constant, in declaration order, inflating each page when the
 * pager asks for it. The inflated view is itself the page key, so isViewFromObject is an identity
 * check and destroyItem removes that same view.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class SectionPagerAdapter extends PagerAdapter {
    @Override
    public int getCount() {
        return IntroPage.values().length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        IntroPage page = IntroPage.values()[position];
        ViewGroup view = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.item_intro_page, container, false);
        // The page is added to the container here, as PagerAdapter requires, rather than by the
        // pager.
        container.addView(view);
        TextView title = (TextView) view.findViewById(R.id.title);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        title.setText(page.getTitleRes());
        icon.setImageDrawable(container.getContext().getResources().getDrawable(page.getIconRes()));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
