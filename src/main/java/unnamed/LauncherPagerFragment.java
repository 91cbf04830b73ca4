/*
 * Full-screen, landscape launcher that spreads menu sections over ViewPager pages. onCreateView
 * needs a current user; it wires the pager, adapter and indicator and subscribes to the user's
 * theme, which styles the layout and loads a background image. onStart then loads the sections.
 * Three module checks are zipped into tv, vclub and radio flags and cached in sectionFlags, and
 * populateSections turns them into pages sized by the grid resources; a settings-only page is
 * shown if loading fails. All Rx work sits in one CompositeSubscription, which onDestroyView
 * clears along with dialogs and view references. lastPage carries the pager position across view
 * and state recreation.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.percent.PercentFrameLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.extensions.views.ViewPagerIndicator;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.List;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class LauncherPagerFragment extends ActivityAwareFragment {

    private PercentFrameLayout      rootLayout;
    private ImageView               backgroundImage;
    private View                    loadingView;
    private ViewPager               pager;
    private User                    user;
    private FragmentListAdapter     adapter;
    private ProgressDialog          progressDialog;
    private CompositeSubscription     subscriptions;
    private CustomDialog            pendingDialog;
    /**
     * Module flags in tv, vclub, radio order, kept after the first successful check so later loads
     * reuse them without asking again.
     */
    private ArrayList<Boolean>      sectionFlags;
    /**
     * Pager position kept across view recreation and saved state; onDestroyView refreshes it from
     * the pager.
     */
    private int                     lastPage;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //Убираем со страницы статус бар
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a current user no view is built, so adapter stays null and onStart skips loading
        // sections.
        user = getBaseActivity().getCurrentUser();
        if (user == null) {
            return null;
        }

        if (savedInstanceState != null) {
            lastPage = savedInstanceState.getInt("last_page", 0);
        }

        View root = inflater.inflate(R.layout.fragment_launcher_pager, container, false);

        rootLayout = (PercentFrameLayout) root.findViewById(R.id.launcher_menu_fragment_root);

        backgroundImage = (ImageView) root.findViewById(R.id.fragment_launcher_background_image);
        applyImageScale();

        loadingView = root.findViewById(R.id.fragment_status_message__progress_container);

        pager = (ViewPager) root.findViewById(R.id.fragment_launcher_pager);
        ViewPagerIndicator indicator = (ViewPagerIndicator) root.findViewById(R.id.fragment_launcher_pager_indicator);
        adapter = new FragmentListAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        // Gathers every Rx subscription of this view so onDestroyView can cancel them together.
        subscriptions = new CompositeSubscription();

        subscribeUser();

        return root;
    }


    @Override
    public void onDestroyView() {
        if(pager != null) {
            // Read before the pager reference is dropped, so populateSections can return to the
            // same page later.
            lastPage = pager.getCurrentItem();
        }
        super.onDestroyView();
        if (subscriptions != null) {
            subscriptions.clear();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if(pendingDialog != null) {
            pendingDialog.dismiss();
        }

        progressDialog = null;
        pendingDialog = null;

        adapter = null;

        // backgroundImage is assigned together with rootLayout, so this one check covers both
        // views.
        if (rootLayout != null) {
            BackgroundUtils.setBackground(rootLayout, (Drawable) null);
            backgroundImage.setImageDrawable(null);
        }

        pager = null;
        loadingView = null;
        user = null;
    }


    @Override
    public void onStart() {
        super.onStart();

        // A count of one or less means only the placeholder or nothing is loaded yet, so sections
        // are fetched again.
        if(adapter != null && adapter.getCount() <= 1){
            loadSections();
        }

        // Forces sensor-driven landscape on every start; the check avoids requesting it again when
        // it is already set.
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("last_page", lastPage);
    }

    private void applyImageScale() {
        // The background image takes its gravity and scale type from the default alignment;
        // centred alignments also get a top margin read from a fraction resource.
        VideoAlignment align = DefaultScale.DEFAULT_SCALE_TYPE;
        PercentFrameLayout.LayoutParams params = (PercentFrameLayout.LayoutParams) backgroundImage.getLayoutParams();
        params.gravity = align.getGravity();
        if (align.isCentered()) {
            params.getPercentLayoutInfo().topMarginPercent = getResources().getFraction(R.fraction.percent_layout_center_cropped, 1, 1);
        }
        backgroundImage.setScaleType(align.getScaleType());
    }


    private void loadImage(ThemeConfig portal) {
        // A logo name that is null or not a URL leaves the current image untouched. Otherwise
        // Glide loads it, shows the default background while loading and on error, and bypasses
        // the memory cache.
        String backgroundImageUrl = portal.getLogoFilename() == null ? null : AppHelper.nullIfNotUrl(portal.getLogoFilename());
        if (!TextUtils.isEmpty(backgroundImageUrl)) {
            Glide.with(getContext())
                    .load(backgroundImageUrl)
                    .placeholder(R.drawable.default_background)
                    .error(R.drawable.default_background)
                    .skipMemoryCache(true)
                    .into(backgroundImage);
        }
    }


    private void subscribeUser() {
        // A theme is fetched only for a logged-in user. The result is bound on the main thread,
        // errors are logged, and the subscription joins the composite so it ends with the view.
        if (user != null && user.isLoggedIn()) {
            Subscription subscription = user.getThemeAsync()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::bindUser, ErrorLogger::log);

            if (subscription != null) {
                subscriptions.add(subscription);
            }
        }
    }


    private void bindUser(ThemeConfig portal) {
        AppHelper.applyCascadeTheme(portal, rootLayout);
        loadImage(portal);
    }


    private void loadSections() {
        Observable<ArrayList> observable;
        // Cached flags are emitted again at once, and the pager is shown directly without the fade
        // used on the first load.
        if (sectionFlags != null && sectionFlags.size() != 0) {
            observable = Observable.just(sectionFlags);
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.setAlpha(0f);
            pager.setAlpha(1f);
            pager.setVisibility(View.VISIBLE);
        } else {
            // The three module checks are combined in the fixed order tv, vclub, radio;
            // populateSections reads them by that index.
            observable = Observable.zip(user.hasModuleAsync("tv"), user.hasModuleAsync("vclub"), user.hasModuleAsync("radio"), LauncherPagerFragment::collectSectionFlags)
                    .doOnNext(this::storeSectionFlags);
        }

        // doOnTerminate runs on both completion and error, so the loader fades out either way.
        // Results go to populateSections and errors go to showFallbackMenu.
        Subscription subscription = observable.observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(this::showContent)
                .subscribe(this::populateSections, this::showFallbackMenu);

        subscriptions.add(subscription);
    }


    /**
     * Packs the three module answers into a list. When none is true the user is logged out, but
     * the list is still returned, so a page holding only settings is still built.
     */
    private static ArrayList collectSectionFlags(Boolean tv, Boolean vclub, Boolean radio) {
        ArrayList<Boolean> sectionFlags = new ArrayList<>();

        sectionFlags.add(tv);
        sectionFlags.add(vclub);
        sectionFlags.add(radio);
        if (!sectionFlags.contains(Boolean.TRUE)) {
            UserManager.getInstance().logout(false);
        }

        return sectionFlags;
    }

    private void storeSectionFlags(ArrayList flags) {
        // A new list copies the emitted flags rather than keeping the emitted object.
        sectionFlags = new ArrayList<>();
        sectionFlags.addAll(flags);
    }

    private void showContent() {
        ViewAnimator.animateAlpha(loadingView, 0.0f);
        ViewAnimator.animateAlpha(pager, 1.0f);
    }


    private void populateSections(ArrayList flags) {
        // Clearing first makes each load replace the existing pages instead of appending to them.
        adapter.clearFragments();


        ArrayList<String> sections = new ArrayList<>();
        if (((Boolean) flags.get(0))) {
            sections.add("tv");
        }

        if (((Boolean) flags.get(1))) {
            sections.add("vclub");
        }

        if (((Boolean) flags.get(2))) {
            sections.add("radio");
        }

        // Settings always comes last, so at least one section exists even when every module flag
        // is false.
        sections.add("settings");

        int start = 0;
        // Sections are cut into pages of columns_count x rows_count entries. With 4 per page and
        // all modules present, one full page of four is made. With 3 per page, the first page
        // holds tv, vclub and radio, and the second holds settings. The second addFragment
        // argument is false only for a first page that is not full, such as settings alone.
        int pageSize = getResources().getInteger(R.integer.columns_count)*getResources().getInteger(R.integer.rows_count);
        while(start < sections.size()){
            List<String> subList = sections.subList(start, Math.min(start + pageSize, sections.size()));
            adapter.addFragment(subList, subList.size() == pageSize || start > 0);
            start += pageSize;
        }

        adapter.notifyDataSetChanged();

        // The saved page is selected only if the rebuilt adapter still has a page at that index.
        if(lastPage >= 0 && lastPage < adapter.getCount()) {
            pager.setCurrentItem(lastPage);
        }
    }


    private void showFallbackMenu(Throwable ignored) {
        // After onDestroyView the adapter is null and the error is dropped; otherwise a single
        // page with settings appended is shown, passed false as its flag.
        if (adapter != null) {
            adapter.clearFragments();
            ArrayList<String> sections = new ArrayList<>();
            AppHelper.handleEmptyList(sections);
            sections.add("settings");
            adapter.addFragment(sections, false);

            adapter.notifyDataSetChanged();
        }
    }
}
