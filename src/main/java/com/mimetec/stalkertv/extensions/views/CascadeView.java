/*
 * Builds an overlay with a central panel between a left and a right menu container, laid out in
 * one of two modes: side by side, or a cross mode in which one menu is open and the other shows
 * only a narrow vertical title strip. Settings come from XML attributes and setters and are kept
 * in fields; applyState pushes those fields into the child views, onMeasure sizes every child from
 * the same fields, and onLayout places the central panel horizontally. Changing the open or
 * enabled menu goes through animateLayout, which animates the central panel and sets the animating
 * flag so onLayout leaves its position alone until the animation ends. Touches reach a gesture
 * handler before the children, show and hide fade the whole view and change the host activity's
 * requested orientation, and the settings round-trip through SavedState.
 */
package com.mimetec.stalkertv.extensions.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import unnamed.AppHelper;
import unnamed.BackgroundUtils;
import unnamed.BaseActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import unnamed.R;
import unnamed.TouchGestureHandler;
import unnamed.ViewAnimator;

public class CascadeView extends FrameLayout {

    /**
     * Called by hide right after the fade-out starts, so the view is still visible when the
     * listener runs.
     */
    public interface OnHideListener {
        void onHide(CascadeView cascadeView);
    }

    /**
     * Called first in show, before the fade-in starts and before setVisibility(VISIBLE) runs.
     */
    public interface OnShowListener {
        void onShow(CascadeView cascadeView);
    }

    /**
     * Layout modes compared against viewMode; the integer read from the viewMode attribute is used
     * as is, and any value other than VIEW_MODE_SIDE takes the cross-mode branches in
     * animateLayout and getMenuWidth.
     */
    public static final int VIEW_MODE_CROSS = 0;
    public static final int VIEW_MODE_SIDE  = 1;

    /**
     * Which menus take part in the layout; every switch on menuEnabled groups MENU_BOTH with
     * default, so an unknown value behaves as MENU_BOTH.
     */
    public static final int MENU_BOTH  = 0;
    public static final int MENU_LEFT  = 1;
    public static final int MENU_RIGHT = 2;
    public static final int MENU_NONE  = 3;

    /**
     * Open side in cross mode; code only compares against MENU_OPENED_LEFT, so any other value
     * acts as the right menu being open.
     */
    public static final int MENU_OPENED_LEFT  = 0;
    public static final int MENU_OPENED_RIGHT = 1;

    /**
     * The three top-level containers from view_cascade; onMeasure sets the sizes of all three, but
     * onLayout moves only centralContainer.
     */
    private View           centralContainer;
    private View           leftContainer;
    private View           rightContainer;

    private TextView       centralTitle;
    private View           centralTitleBar;
    private View           centralBackground;
    private ImageButton    closeButton;
    private View           leftDivider;
    private View           rightDivider;
    private View           centralTopShadow;
    private View           centralBottomShadow;

    private View           leftMenu;
    private View           rightMenu;

    private TextView       leftTitle;
    /**
     * Vertical title strips stand in for a closed menu in cross mode; clicking one opens that
     * side's menu through setOpenedMenu.
     */
    private VerticalTextView leftVerticalTitle;
    private TextView       rightTitle;
    private VerticalTextView rightVerticalTitle;

    private View           leftMenuBackground;
    private View           rightMenuBackground;

    private View           leftMenuTopShadow;
    private View           leftMenuBottomShadow;

    private View           rightMenuTopShadow;
    private View           rightMenuBottomShadow;

    private View leftContainerShadow;
    private View rightContainerShadow;
    private View centralContainerShadow;

    private int viewMode;
    /**
     * Holds a MENU_OPENED constant; it only has an effect in cross mode with both menus enabled.
     */
    private int openedMenu;

    private boolean cancelable;

    /**
     * Fraction of the inner width given to the central panel before shadows are added, so 0.5
     * means half.
     */
    private float centralContainerWidthPercent;
    /**
     * Width in pixels added on each side of the central panel's width, and subtracted from every x
     * position the panel is given.
     */
    private int   centralContainerShadowSize;
    private int   titlesSize;
    /**
     * Fraction of the inner height given to each menu container in onMeasure.
     */
    private float secondaryMenuHeightPercent;
    private int   dividerSize;
    private int   innerShadowSize;
    private int   menuEnabled;
    private int   centralTitleBackgroundColor;
    private int   centralBackgroundColor;
    private int   titlesPadding;
    private int   menuBackgroundColor;
    private int   menuTitleBackgroundColor;
    /**
     * Colour passed to setBackgroundColor for the whole overlay; it is set only in init and is not
     * part of SavedState.
     */
    private int   backgroundColor;

    private String  leftTitleText;
    private String  rightTitleText;
    private String  centralTitleText;
    private boolean closeButtonEnabled;
    private boolean titlesTextCaps;

    /**
     * Cast from the constructor's context, so building this view with a context that is not a
     * BaseActivity throws ClassCastException; show and hide use it to change the requested screen
     * orientation.
     */
    private BaseActivity host;

    private boolean enabled;

    private OnHideListener hideListener;
    private OnShowListener showListener;

    /**
     * Receives every touch in dispatchTouchEvent before the children see it.
     */
    private TouchGestureHandler swipeHandler;

    /**
     * True from the start of animateLayout until that animation's onEnd callback; while it is set,
     * onLayout returns early and never calls setX on the central panel.
     */
    private boolean animating;

    /**
     * Passes null attributes, so only the defaults in init apply.
     */
    public CascadeView(Context context) {
        super(context);
        init(context, null);
    }

    public CascadeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CascadeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CascadeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Sets defaults, builds the gesture handler, inflates the layout and looks up children, then
     * overrides defaults from XML attributes and finally calls applyState. The lookups must come
     * before applyState, because it calls setters that touch those children.
     */
    private void init(Context context, AttributeSet attrs) {
        viewMode    = VIEW_MODE_CROSS;
        openedMenu  = MENU_OPENED_RIGHT;
        cancelable  = true;
        centralContainerWidthPercent  = .5f;
        // 48 dp converted to pixels for the current screen density, e.g. 96 px at a density of
        // 2.0.
        titlesSize                    = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        secondaryMenuHeightPercent    = .9f;
        dividerSize                   = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        innerShadowSize               = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        menuEnabled                   = MENU_BOTH;
        centralTitleBackgroundColor   = 0xFF000000;
        centralBackgroundColor        = 0xFF555555;
        titlesPadding                 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        menuBackgroundColor           = 0xFF555555;
        menuTitleBackgroundColor      = 0xFF000000;
        backgroundColor               = 0xFF000000;
        leftTitleText                 = "";
        rightTitleText                = "";
        centralTitleText              = "";
        closeButtonEnabled            = true;
        titlesTextCaps                = false;
        centralContainerShadowSize    = getResources().getDimensionPixelSize(R.dimen.central_shadow_horizontal_size);
        enabled = true;

        host = (BaseActivity) context;

        // Gestures go through setOpenedMenu, so a swipe does nothing in side mode or when only one
        // menu is enabled; zoomOut hides only while cancelable is set.
        swipeHandler = new TouchGestureHandler(getContext()) {

            @Override
            public void swipeRight() {
                setOpenedMenu(MENU_OPENED_RIGHT);
            }

            @Override
            public void swipeLeft() {
                setOpenedMenu(MENU_OPENED_LEFT);
            }

            @Override
            public void zoomOut() {
                if(cancelable) hide();
            }

        };

        // Inflates view_cascade with this view as root, so the findViewById calls below find its
        // children.
        inflate(getContext(), R.layout.view_cascade, this);

        centralContainer  = findViewById(R.id.cascade_central_container);
        leftContainer     = findViewById(R.id.cascade_left_container);
        rightContainer    = findViewById(R.id.cascade_right_container);

        centralTitle         = (TextView) centralContainer.findViewById(R.id.cascade_central_title);
        centralTitleBar      = centralContainer.findViewById(R.id.cascade_central_title_bar);
        centralBackground    = centralContainer.findViewById(R.id.cascade_central_inner_background);
        closeButton          = (ImageButton) centralContainer.findViewById(R.id.cascade_central_close_button);
        leftDivider          = centralContainer.findViewById(R.id.cascade_central_left_divider);
        rightDivider         = centralContainer.findViewById(R.id.cascade_central_right_divider);
        centralTopShadow     = centralContainer.findViewById(R.id.cascade_central_top_shadow);
        centralBottomShadow  = centralContainer.findViewById(R.id.cascade_central_bottom_shadow);

        leftMenu  = leftContainer.findViewById(R.id.cascade_left_menu);
        rightMenu = rightContainer.findViewById(R.id.cascade_right_menu);

        leftTitle  = (TextView) leftMenu.findViewById(R.id.cascade_left_menu_title);
        leftVerticalTitle  = (VerticalTextView) leftContainer.findViewById(R.id.cascade_left_menu_title_vertical);

        rightTitle = (TextView) rightMenu.findViewById(R.id.cascade_right_menu_title);
        rightVerticalTitle = (VerticalTextView) rightContainer.findViewById(R.id.cascade_right_menu_title_vertical);

        leftMenuBackground = leftMenu.findViewById(R.id.cascade_left_menu_background);
        rightMenuBackground = rightMenu.findViewById(R.id.cascade_right_menu_background);

        leftMenuTopShadow = leftMenuBackground.findViewById(R.id.cascade_left_menu_top_shadow);
        leftMenuBottomShadow = leftMenuBackground.findViewById(R.id.cascade_left_menu_bottom_shadow);

        rightMenuTopShadow = rightMenuBackground.findViewById(R.id.cascade_right_menu_top_shadow);
        rightMenuBottomShadow = rightMenuBackground.findViewById(R.id.cascade_right_menu_bottom_shadow);

        leftContainerShadow = leftContainer.findViewById(R.id.cascade_left_container_shadow);
        rightContainerShadow = rightContainer.findViewById(R.id.cascade_right_container_shadow);
        centralContainerShadow = centralContainer.findViewById(R.id.cascade_central_container_shadow);

        // Makes the overlay consume touches that reach it even after setCancelable has removed the
        // click listener.
        setClickable(true);

        // This resource colour replaces the black default set above, and is replaced in turn below
        // when the backgroundColor attribute is given.
        backgroundColor = ContextCompat.getColor(getContext(), R.color.transparent_black);

        if(attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CascadeView);

            viewMode                    = typedArray.getInt(R.styleable.CascadeView_viewMode, viewMode);
            openedMenu                  = typedArray.getInt(R.styleable.CascadeView_menuOpenedOnStart, openedMenu);
            cancelable                  = typedArray.getBoolean(R.styleable.CascadeView_cancelable, cancelable);
            // With base and pbase of 1, getFraction returns the plain fraction, so "50%" and
            // "50%p" both give 0.5; an absent attribute keeps the current default.
            centralContainerWidthPercent = typedArray.getFraction(R.styleable.CascadeView_centralContainerWidthPercent, 1, 1, centralContainerWidthPercent);
            titlesSize                  = typedArray.getDimensionPixelSize(R.styleable.CascadeView_titlesSize, titlesSize);
            secondaryMenuHeightPercent  = typedArray.getFraction(R.styleable.CascadeView_secondaryMenuHeightPercent, 1, 1, secondaryMenuHeightPercent);
            dividerSize                 = typedArray.getDimensionPixelSize(R.styleable.CascadeView_dividerSize, dividerSize);
            innerShadowSize             = typedArray.getDimensionPixelSize(R.styleable.CascadeView_innerShadowSize, innerShadowSize);
            menuEnabled                 = typedArray.getInt(R.styleable.CascadeView_menuEnabled, menuEnabled);
            centralTitleBackgroundColor = typedArray.getColor(R.styleable.CascadeView_centralTitleBackgroundColor, centralTitleBackgroundColor);
            centralBackgroundColor      = typedArray.getColor(R.styleable.CascadeView_centralBackgroundColor, centralBackgroundColor);
            titlesPadding               = typedArray.getDimensionPixelSize(R.styleable.CascadeView_titlesPadding, titlesPadding);
            menuBackgroundColor         = typedArray.getColor(R.styleable.CascadeView_menuBackgroundColor, menuBackgroundColor);
            menuTitleBackgroundColor    = typedArray.getColor(R.styleable.CascadeView_menuTitleBackgroundColor, menuTitleBackgroundColor);
            // These three reads take no default, so when attrs are given but a title attribute is
            // absent the field becomes null instead of the empty string set above.
            leftTitleText               = typedArray.getString(R.styleable.CascadeView_leftTitleText);
            rightTitleText              = typedArray.getString(R.styleable.CascadeView_rightTitleText);
            centralTitleText            = typedArray.getString(R.styleable.CascadeView_centralTitleText);
            closeButtonEnabled          = typedArray.getBoolean(R.styleable.CascadeView_closeButtonEnabled, closeButtonEnabled);
            titlesTextCaps              = typedArray.getBoolean(R.styleable.CascadeView_titlesTextCaps, titlesTextCaps);

            backgroundColor             = typedArray.getColor(R.styleable.CascadeView_backgroundColor, backgroundColor);

            // Returns the TypedArray for reuse, so it must not be read after this line.
            typedArray.recycle();
        }

        setBackgroundColor(backgroundColor);

        closeButton.setOnClickListener(this::onCloseButtonClick);
        rightVerticalTitle.setOnClickListener(this::onRightMenuClick);
        leftVerticalTitle.setOnClickListener(this::onLeftMenuClick);

        // Pushes every value read above into the child views; nothing has been measured yet, so no
        // positions are set here.
        applyState();
    }

    private void onCloseButtonClick(View view) {
        hide();
    }

    private void onRightMenuClick(View view) {
        setOpenedMenu(MENU_OPENED_RIGHT);
    }

    private void onLeftMenuClick(View view) {
        setOpenedMenu(MENU_OPENED_LEFT);
    }

    /**
     * Sets the visibility of containers, menus and vertical titles from menuEnabled, viewMode and
     * openedMenu without animation, then calls every setter with its own current field so the
     * children match the fields. Runs at the end of init and after state is restored.
     */
    private void applyState() {
        switch (menuEnabled) {
            case MENU_BOTH:
            default:
                rightContainer.setVisibility(View.VISIBLE);
                leftContainer.setVisibility(View.VISIBLE);
                // Side mode shows both menus in full, so neither vertical title strip is needed.
                if(viewMode == VIEW_MODE_SIDE) {
                    rightMenu.setVisibility(View.VISIBLE);
                    leftMenu.setVisibility(View.VISIBLE);
                    leftVerticalTitle.setVisibility(View.INVISIBLE);
                    rightVerticalTitle.setVisibility(View.INVISIBLE);
                } else {
                    // In cross mode the open menu is visible and the other side shows only its
                    // strip; with MENU_OPENED_LEFT the left menu and the right strip are visible.
                    if(openedMenu == MENU_OPENED_LEFT) {
                        rightMenu.setVisibility(View.INVISIBLE);
                        leftMenu.setVisibility(View.VISIBLE);
                        leftVerticalTitle.setVisibility(View.INVISIBLE);
                        rightVerticalTitle.setVisibility(View.VISIBLE);
                    } else {
                        rightMenu.setVisibility(View.VISIBLE);
                        leftMenu.setVisibility(View.INVISIBLE);
                        leftVerticalTitle.setVisibility(View.VISIBLE);
                        rightVerticalTitle.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            // Hides both containers; the menus inside keep whatever visibility they had before.
            case MENU_NONE:
                rightContainer.setVisibility(View.INVISIBLE);
                leftContainer.setVisibility(View.INVISIBLE);
                leftVerticalTitle.setVisibility(View.INVISIBLE);
                rightVerticalTitle.setVisibility(View.INVISIBLE);
                break;
            // Only the right side is shown; leftMenu's own visibility is left as it was, because
            // its container is hidden.
            case MENU_RIGHT:
                rightContainer.setVisibility(View.VISIBLE);
                rightMenu.setVisibility(View.VISIBLE);
                leftContainer.setVisibility(View.INVISIBLE);
                leftVerticalTitle.setVisibility(View.INVISIBLE);
                rightVerticalTitle.setVisibility(View.INVISIBLE);
                break;
            case MENU_LEFT:
                rightContainer.setVisibility(View.INVISIBLE);
                leftContainer.setVisibility(View.VISIBLE);
                leftMenu.setVisibility(View.VISIBLE);
                leftVerticalTitle.setVisibility(View.INVISIBLE);
                rightVerticalTitle.setVisibility(View.INVISIBLE);
                break;
        }

        // Each setter stores the value it is given and applies it to the children; setCancelable
        // also installs or removes the background click listener.
        setCancelable(cancelable);
        setCentralTitleBackgroundColor(centralTitleBackgroundColor);
        setCentralBackgroundColor(centralBackgroundColor);
        setTitlesPadding(titlesPadding);
        setMenuBackgroundColor(menuBackgroundColor);
        setMenuTitleBackgroundColor(menuTitleBackgroundColor);
        setLeftTitleText(leftTitleText);
        setRightTitleText(rightTitleText);
        setCentralTitleText(centralTitleText);
        setCloseButtonEnabled(closeButtonEnabled);
        setTitlesTextCaps(titlesTextCaps);
    }

    /**
     * Animates the central panel to the bounds that onMeasure and onLayout give for the current
     * mode, menus and open side. Containers that must be on screen are made visible before the
     * animation starts, and containers that leave are hidden in onEnd, so they stay visible while
     * the panel moves. It reads measured sizes, so its targets only make sense once the view has
     * been measured.
     */
    private void animateLayout() {
        animating = true;
        if(viewMode == VIEW_MODE_SIDE) {
            switch (menuEnabled) {
                case MENU_BOTH:
                default:
                    rightContainer.setVisibility(View.VISIBLE);
                    leftContainer.setVisibility(View.VISIBLE);
                    rightMenu.setVisibility(View.VISIBLE);
                    leftMenu.setVisibility(View.VISIBLE);
                    // Centres the panel with its shadows: inner width 1000, fraction 0.5 and
                    // shadow 10 give width 520 and x = (1000 - 520) / 2 = 240, plus left padding.
                    ViewAnimator.animateBounds(
                            centralContainer,
                            Math.round(getPaddingLeft() + (getWidgetWidth() - getCentralWidth(true))/2f),
                            getPaddingTop(),
                            Math.round(getCentralWidth(true)),
                            getWidgetHeight(),
                            new ViewAnimator.AnimationCallback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onEnd() {
                                    animating = false;
                                }
                            }
                    );
                    break;
                case MENU_NONE:
                    // The panel spans the inner width plus both shadows and starts at minus the
                    // shadow, so both shadows lie outside the padded area, e.g. x = -10 and width
                    // 1020.
                    ViewAnimator.animateBounds(
                            centralContainer,
                            getPaddingLeft()-centralContainerShadowSize,
                            getPaddingTop(),
                            getWidgetWidth() + (centralContainerShadowSize * 2),
                            getWidgetHeight(),
                            new ViewAnimator.AnimationCallback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onEnd() {
                                    animating = false;
                                    leftContainer.setVisibility(View.INVISIBLE);
                                    rightContainer.setVisibility(View.INVISIBLE);
                                }
                            }
                    );
                    break;
                // The panel widens by one menu width and starts at minus the shadow; with the
                // numbers above, side-mode menu width is 250, so endWidth = 520 + 250 = 770 at x =
                // -10.
                case MENU_RIGHT: {
                    rightContainer.setVisibility(View.VISIBLE);
                    rightMenu.setVisibility(View.VISIBLE);
                    float endWidth = getCentralWidth(true) + getMenuWidth();
                    ViewAnimator.animateBounds(
                            centralContainer,
                            getPaddingLeft()-centralContainerShadowSize,
                            getPaddingTop(),
                            Math.round(endWidth),
                            getWidgetHeight(),
                            new ViewAnimator.AnimationCallback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onEnd() {
                                    animating = false;
                                    leftContainer.setVisibility(View.INVISIBLE);
                                }
                            }
                    );
                } break;
                // Mirror of MENU_RIGHT: the panel starts one menu width in, e.g. 250 - 10 = 240,
                // with the same width of 770.
                case MENU_LEFT: {
                    leftContainer.setVisibility(View.VISIBLE);
                    leftMenu.setVisibility(View.VISIBLE);
                    float endWidth = getCentralWidth(true) + getMenuWidth();
                    ViewAnimator.animateBounds(
                            centralContainer,
                            Math.round(getPaddingLeft() + getMenuWidth() - centralContainerShadowSize),
                            getPaddingTop(),
                            Math.round(endWidth),
                            getWidgetHeight(),
                            new ViewAnimator.AnimationCallback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onEnd() {
                                    animating = false;
                                    rightContainer.setVisibility(View.INVISIBLE);
                                }
                            }
                    );
                } break;
            }
        } else {
            switch (menuEnabled) {
                case MENU_BOTH:
                default:
                    rightContainer.setVisibility(View.VISIBLE);
                    rightMenu.setVisibility(View.VISIBLE);
                    leftContainer.setVisibility(View.VISIBLE);
                    leftMenu.setVisibility(View.VISIBLE);
                    // In cross mode the panel keeps its base width and slides. With the left menu
                    // open it starts after that menu; otherwise it starts after one title strip.
                    // For 1000 px, 0.5, titles 48 and shadow 10, the menu width is 1000 - 500 - 48
                    // = 452, so startX is 442 with the left menu open and 38 with the right one
                    // open.
                    int startX;
                    if(openedMenu == MENU_OPENED_LEFT) {
                        startX = Math.round(getPaddingLeft() + getMenuWidth() - centralContainerShadowSize);
                        // The strips are faded by alpha here, while applyState sets their
                        // visibility instead; the open side's strip goes to 0 and the closed
                        // side's to 1.
                        ViewAnimator.animateAlpha(leftVerticalTitle, 0);
                        ViewAnimator.animateAlpha(rightVerticalTitle, 1);
                    } else {
                        startX = getPaddingLeft() + titlesSize - centralContainerShadowSize;
                        ViewAnimator.animateAlpha(leftVerticalTitle, 1);
                        ViewAnimator.animateAlpha(rightVerticalTitle, 0);
                    }
                    ViewAnimator.animateBounds(
                            centralContainer,
                            startX,
                            getPaddingTop(),
                            Math.round(getCentralWidth(true)),
                            getWidgetHeight(),
                            new ViewAnimator.AnimationCallback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onEnd() {
                                    animating = false;
                                    // Hides the closed side's menu only after the slide ends,
                                    // using the value of openedMenu at that moment.
                                    if(openedMenu == MENU_OPENED_LEFT)
                                        rightMenu.setVisibility(View.INVISIBLE);
                                    else
                                        leftMenu.setVisibility(View.INVISIBLE);
                                }
                            }
                    );
                    break;
                case MENU_NONE:
                    ViewAnimator.animateAlpha(leftVerticalTitle, 0);
                    ViewAnimator.animateAlpha(rightVerticalTitle, 0);
                    ViewAnimator.animateBounds(
                            centralContainer,
                            getPaddingLeft()-centralContainerShadowSize,
                            getPaddingTop(),
                            getWidgetWidth() + (centralContainerShadowSize * 2),
                            getWidgetHeight(),
                            new ViewAnimator.AnimationCallback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onEnd() {
                                    animating = false;
                                    leftContainer.setVisibility(View.INVISIBLE);
                                    rightContainer.setVisibility(View.INVISIBLE);
                                }
                            }
                    );
                    break;
                // Cross mode with only the right menu: both strips fade out and the panel widens
                // by one title strip, e.g. 520 + 48 = 568 px starting at -10.
                case MENU_RIGHT: {
                    rightContainer.setVisibility(View.VISIBLE);
                    rightMenu.setVisibility(View.VISIBLE);
                    ViewAnimator.animateAlpha(leftVerticalTitle, 0);
                    ViewAnimator.animateAlpha(rightVerticalTitle, 0);
                    ViewAnimator.animateBounds(
                            centralContainer,
                            getPaddingLeft()-centralContainerShadowSize,
                            getPaddingTop(),
                            Math.round(getCentralWidth(true) + titlesSize),
                            getWidgetHeight(),
                            new ViewAnimator.AnimationCallback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onEnd() {
                                    animating = false;
                                    leftContainer.setVisibility(View.INVISIBLE);
                                }
                            }
                    );
                } break;
                // Starts one cross-mode menu width in, e.g. 452 - 10 = 442, with the same width of
                // 568 as in the example above.
                case MENU_LEFT: {
                    leftContainer.setVisibility(View.VISIBLE);
                    leftMenu.setVisibility(View.VISIBLE);
                    ViewAnimator.animateAlpha(leftVerticalTitle, 0);
                    ViewAnimator.animateAlpha(rightVerticalTitle, 0);
                    ViewAnimator.animateBounds(
                            centralContainer,
                            Math.round(getPaddingLeft() + getMenuWidth() - centralContainerShadowSize),
                            getPaddingTop(),
                            Math.round(getCentralWidth(true) + titlesSize),
                            getWidgetHeight(),
                            new ViewAnimator.AnimationCallback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onEnd() {
                                    animating = false;
                                    rightContainer.setVisibility(View.INVISIBLE);
                                }
                            }
                    );
                } break;
            }
        }
    }

    /**
     * Inner width times the fraction, plus both shadows when withShadow is true; e.g. 1000 × 0.5
     * gives 500, or 520 with a 10 px shadow.
     */
    private float getCentralWidth(boolean withShadow) {
        return withShadow ? (getWidgetWidth() * centralContainerWidthPercent) + (centralContainerShadowSize * 2) : (getWidgetWidth() * centralContainerWidthPercent);
    }

    /**
     * Measured width minus horizontal padding, so before the first measure it is zero or negative
     * and every size derived from it is too.
     */
    private int getWidgetWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getWidgetHeight() {
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * In cross mode one menu and one title strip share the width the panel leaves; in side mode
     * two menus split it evenly. With 1000 px, 0.5 and titles of 48, that gives 452 in cross mode
     * and 250 in side mode.
     */
    private float getMenuWidth() {
        if(viewMode == VIEW_MODE_CROSS) {
            return getWidgetWidth() - getCentralWidth(false) - titlesSize;
        } else {
            return (getWidgetWidth() - getCentralWidth(false))/2f;
        }
    }

    /**
     * E.g. 0.9 of a 600 px inner height gives 540.
     */
    private float getMenuHeight() {
        return getWidgetHeight() * secondaryMenuHeightPercent;
    }

    public int getViewMode() {
        return viewMode;
    }

    /**
     * Only requests a new measure and layout; child visibility is recomputed when applyState or
     * animateLayout next runs.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        requestLayout();
    }

    public int getOpenedMenu() {
        return openedMenu;
    }

    /**
     * Ignored in side mode and whenever menuEnabled is not MENU_BOTH. Otherwise it stores the
     * value without checking it and always animates, even when the side is unchanged.
     */
    public void setOpenedMenu(int openedMenu) {
        if(viewMode == VIEW_MODE_SIDE) return;
        if(menuEnabled != MENU_BOTH) return;
        this.openedMenu = openedMenu;
        animateLayout();
    }

    /**
     * A cancelable overlay hides on the zoom-out gesture and on a click on its own area. Removing
     * the listener leaves the view clickable from init, so clicks are still consumed.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if(cancelable) {
            swipeHandler.setZoomEnabled(true);
            setOnClickListener(this::onBackgroundClick);
        } else {
            swipeHandler.setZoomEnabled(false);
            setOnClickListener(null);
        }
    }

    /**
     * Reached only when a click lands on the overlay itself; a child that consumes the touch first
     * keeps this from running.
     */
    private void onBackgroundClick(View view) {
        hide();
    }

    public float getCentralContainerWidthPercent() {
        return centralContainerWidthPercent;
    }

    /**
     * Only requests layout; the central and menu widths are recomputed in the next onMeasure.
     */
    public void setCentralContainerWidthPercent(float centralContainerWidthPercent) {
        this.centralContainerWidthPercent = centralContainerWidthPercent;
        requestLayout();
    }

    public int getCentralContainerShadowSize() {
        return centralContainerShadowSize;
    }

    /**
     * Changes the panel width and every x offset derived from the shadow on the next measure and
     * layout.
     */
    public void setCentralContainerShadowSize(int centralContainerShadowSize) {
        this.centralContainerShadowSize = centralContainerShadowSize;
        requestLayout();
    }

    public int getTitlesSize() {
        return titlesSize;
    }

    /**
     * Sets the central title's height at once. Menu title heights, strip widths and the cross-mode
     * menu width also read titlesSize, but they change only on the next measure.
     */
    public void setTitlesSize(int titlesSize) {
        this.titlesSize = titlesSize;
        centralTitle.setHeight(titlesSize);
    }

    public float getSecondaryMenuHeightPercent() {
        return secondaryMenuHeightPercent;
    }

    public void setSecondaryMenuHeightPercent(float secondaryMenuHeightPercent) {
        this.secondaryMenuHeightPercent = secondaryMenuHeightPercent;
        requestLayout();
    }

    public int getDividerSize() {
        return dividerSize;
    }

    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
        requestLayout();
    }

    public int getInnerShadowSize() {
        return innerShadowSize;
    }

    /**
     * Takes effect in onMeasure, which uses it as the height of all six inner shadow strips.
     */
    public void setInnerShadowSize(int innerShadowSize) {
        this.innerShadowSize = innerShadowSize;
        requestLayout();
    }

    public int getMenuEnabled() {
        return menuEnabled;
    }

    /**
     * Goes straight to animateLayout, which also sets the container visibility for the new value.
     */
    public void setMenuEnabled(int menuEnabled) {
        this.menuEnabled = menuEnabled;
        animateLayout();
    }

    public int getCentralTitleBackgroundColor() {
        return centralTitleBackgroundColor;
    }

    public void setCentralTitleBackgroundColor(int centralTitleBackgroundColor) {
        this.centralTitleBackgroundColor = centralTitleBackgroundColor;
        centralTitleBar.setBackgroundColor(centralTitleBackgroundColor);
    }

    public int getCentralBackgroundColor() {
        return centralBackgroundColor;
    }

    /**
     * Paints the inner background and both vertical strips. It then builds gradients from this
     * colour to 0, which is fully transparent, so the top shadow fades downward and the bottom one
     * upward; new drawables are made on each call.
     */
    public void setCentralBackgroundColor(int centralBackgroundColor) {
        this.centralBackgroundColor = centralBackgroundColor;
        centralBackground.setBackgroundColor(centralBackgroundColor);

        GradientDrawable topGradient       = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {centralBackgroundColor, 0});
        GradientDrawable bottomGradient    = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {centralBackgroundColor, 0});

        BackgroundUtils.setBackground(centralTopShadow, topGradient);
        BackgroundUtils.setBackground(centralBottomShadow, bottomGradient);

        leftVerticalTitle.setBackgroundColor(centralBackgroundColor);
        rightVerticalTitle.setBackgroundColor(centralBackgroundColor);

    }

    public int getTitlesPadding() {
        return titlesPadding;
    }

    public void setTitlesPadding(int titlesPadding) {
        this.titlesPadding = titlesPadding;
        centralTitle.setPadding(titlesPadding, 0, titlesPadding, 0);
        leftTitle.setPadding(titlesPadding, 0, titlesPadding, 0);
        rightTitle.setPadding(titlesPadding, 0, titlesPadding, 0);
    }

    public int getMenuBackgroundColor() {
        return menuBackgroundColor;
    }

    /**
     * Same scheme as setCentralBackgroundColor for the menus; the same two gradient objects are
     * set on the left and the right shadow strips.
     */
    public void setMenuBackgroundColor(int menuBackgroundColor) {
        this.menuBackgroundColor = menuBackgroundColor;
        leftMenuBackground.setBackgroundColor(menuBackgroundColor);
        rightMenuBackground.setBackgroundColor(menuBackgroundColor);

        GradientDrawable topGradient       = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {menuBackgroundColor, 0});
        GradientDrawable bottomGradient    = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {menuBackgroundColor, 0});

        BackgroundUtils.setBackground(leftMenuTopShadow, topGradient);
        BackgroundUtils.setBackground(leftMenuBottomShadow, bottomGradient);

        BackgroundUtils.setBackground(rightMenuTopShadow, topGradient);
        BackgroundUtils.setBackground(rightMenuBottomShadow, bottomGradient);

    }

    public int getMenuTitleBackgroundColor() {
        return menuTitleBackgroundColor;
    }

    public void setMenuTitleBackgroundColor(int menuTitleBackgroundColor) {
        this.menuTitleBackgroundColor = menuTitleBackgroundColor;
        leftTitle.setBackgroundColor(menuTitleBackgroundColor);
        rightTitle.setBackgroundColor(menuTitleBackgroundColor);
    }

    /**
     * Not stored in a field, so the colour is neither saved in SavedState nor reapplied by
     * applyState.
     */
    public void setTitlesTextColor(int color) {
        centralTitle.setTextColor(color);
        rightTitle.setTextColor(color);
        rightVerticalTitle.setTextColor(color);
        leftTitle.setTextColor(color);
        leftVerticalTitle.setTextColor(color);
    }

    /**
     * Tints the close button's image; like the text colour, it is not kept in saved state.
     */
    public void setCloseButtonColor(int color) {
        closeButton.setColorFilter(color);
    }

    public String getLeftTitleText() {
        return leftTitleText;
    }

    /**
     * Sets the horizontal menu title and the vertical strip together, so both always show the same
     * text.
     */
    public void setLeftTitleText(String leftTitleText) {
        this.leftTitleText = leftTitleText;
        leftTitle.setText(leftTitleText);
        leftVerticalTitle.setText(leftTitleText);
    }

    public String getRightTitleText() {
        return rightTitleText;
    }

    public void setRightTitleText(String rightTitleText) {
        this.rightTitleText = rightTitleText;
        rightTitle.setText(rightTitleText);
        rightVerticalTitle.setText(rightTitleText);
    }

    public String getCentralTitleText() {
        return centralTitleText;
    }

    public void setCentralTitleText(String centralTitleText) {
        this.centralTitleText = centralTitleText;
        centralTitle.setText(centralTitleText);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a disabled button takes no space in the title bar.
     */
    public void setCloseButtonEnabled(boolean closeButtonEnabled) {
        this.closeButtonEnabled = closeButtonEnabled;
        if(closeButtonEnabled) {
            closeButton.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(GONE);
        }
    }

    /**
     * Applies the caps setting to all five title views, vertical strips included.
     */
    public void setTitlesTextCaps(boolean titlesTextCaps) {
        this.titlesTextCaps = titlesTextCaps;
        rightTitle.setAllCaps(titlesTextCaps);
        rightVerticalTitle.setTextAllCaps(titlesTextCaps);
        leftTitle.setAllCaps(titlesTextCaps);
        leftVerticalTitle.setTextAllCaps(titlesTextCaps);
        centralTitle.setAllCaps(titlesTextCaps);
    }

    public View getLeftContainer() {
        return leftContainer;
    }

    public void setOnHideListener(OnHideListener hideListener) {
        this.hideListener = hideListener;
    }

    public void setOnShowListener(OnShowListener listener) {
        this.showListener = listener;
    }

    /**
     * The cast fails unless the context is a FragmentActivity, and any Throwable from the cast
     * or the transaction is swallowed, leaving the container unchanged.
     */
    public void setLeftFragment(Fragment fragment) {
        try {
            FragmentActivity hostActivity = ((FragmentActivity)getContext());
            hostActivity.getSupportFragmentManager().beginTransaction().replace(R.id.cascade_left_container_inner, fragment).commit();
        } catch (Throwable ignored) {

        }
    }

    /**
     * Like setLeftFragment, for the central panel's inner frame. commit only schedules the
     * transaction, so the fragment is attached on a later main-thread pass; a commit after the
     * activity has saved its state throws IllegalStateException, which the catch absorbs.
     */
    public void setCentralFragment(Fragment fragment) {
        try {
            FragmentActivity hostActivity = ((FragmentActivity)getContext());
            hostActivity.getSupportFragmentManager().beginTransaction().replace(R.id.cascade_central_container_inner, fragment).commit();
        } catch (Throwable ignored) {

        }
    }

    /**
     * Same as setCentralFragment, for the right container's inner frame.
     */
    public void setRightFragment(Fragment fragment) {
        try {
            FragmentActivity hostActivity = ((FragmentActivity)getContext());
            hostActivity.getSupportFragmentManager().beginTransaction().replace(R.id.cascade_right_container_inner, fragment).commit();
        } catch (Throwable ignored) {

        }
    }

    /**
     * Notifies the show listener and fades the overlay to full opacity, making it VISIBLE as the
     * fade starts. It then locks the activity to sensor landscape and sends a local
     * CascadeView.VISIBLE broadcast to receivers registered with LocalBroadcastManager in this
     * process.
     */
    public void show() {

        if(showListener != null) showListener.onShow(this);

        ViewAnimator.animateAlpha(
                this,
                1f,
                new ViewAnimator.AnimationCallback() {
                    @Override
                    public void onStart() {
                        setVisibility(VISIBLE);
                    }

                    @Override
                    public void onEnd() {

                    }
                }
        );

        host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        LocalBroadcastManager
                .getInstance(getContext())
                .sendBroadcast(new Intent("CascadeView.VISIBLE"));
    }

    /**
     * Fades to transparent and sets GONE only when the fade ends. The orientation is handed back
     * to the user setting only when AppHelper.isAutoRotateEnabled returns true; otherwise the
     * landscape lock from show stays. The hide listener runs before the fade ends, and no
     * broadcast is sent.
     */
    public void hide() {

        ViewAnimator.animateAlpha(
                this,
                0f,
                new ViewAnimator.AnimationCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onEnd() {
                        setVisibility(GONE);
                    }
                }
        );

        if(AppHelper.isAutoRotateEnabled(getContext())) {
            host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        if(hideListener != null) hideListener.onHide(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * After the standard frame layout, positions only the central panel horizontally; it skips
     * this while animating so it does not override animateLayout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(animating) return;
        int newX;
        int endWidth = (int)getCentralWidth(true);
        switch (menuEnabled) {
            case MENU_BOTH:
            default:
                // Any mode other than cross centres the panel, with integer division truncating,
                // e.g. (1000 - 520) / 2 = 240.
                if(viewMode != VIEW_MODE_CROSS) {
                    newX    = (getWidgetWidth() - endWidth) / 2;
                } else {
                    // Same offsets as animateLayout uses in cross mode: 442 with the left menu
                    // open and 38 with the right one open, for the example sizes.
                    if(openedMenu == MENU_OPENED_LEFT)
                        newX = Math.round(getMenuWidth() - centralContainerShadowSize);
                    else
                        newX = titlesSize - centralContainerShadowSize;
                }
                break;
            case MENU_RIGHT:
                // Starts at minus the shadow so the left shadow lies outside the padded area.
                newX = -centralContainerShadowSize;
                break;
            case MENU_LEFT:
                newX = Math.round(getMenuWidth() - centralContainerShadowSize);
                break;
            case MENU_NONE:
                newX = -centralContainerShadowSize;
        }
        // Every case above is relative to the inner area, so left padding is added once here.
        newX += getPaddingLeft();
        centralContainer.setX(newX);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Takes the given size, or the display size when unconstrained, then writes child layout
     * params from the fields and measures the children with them. setMeasuredDimension must come
     * first, because getWidgetWidth and getWidgetHeight read the measured size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(
                widthMode  == MeasureSpec.UNSPECIFIED ? getContext().getResources().getDisplayMetrics().widthPixels : widthSize,
                heightMode == MeasureSpec.UNSPECIFIED ? getContext().getResources().getDisplayMetrics().heightPixels : heightSize
        );

        int centralContainerWidth;

        // With 1000 px, 0.5, shadow 10 and titles 48, the central width is 520 for both menus, 770
        // for one menu in side mode, 568 for one menu in cross mode, and 1000 + 20 = 1020 for
        // none.
        switch (menuEnabled) {
            case MENU_RIGHT:
            case MENU_LEFT:
                if(viewMode == VIEW_MODE_SIDE) {
                    centralContainerWidth = Math.round(getCentralWidth(true) + getMenuWidth());
                } else {
                    centralContainerWidth = Math.round(getCentralWidth(true) + titlesSize);
                }
                break;
            case MENU_NONE:
                centralContainerWidth = getWidgetWidth() + (centralContainerShadowSize * 2);
                break;
            case MENU_BOTH:
            default:
                centralContainerWidth = Math.round(getCentralWidth(true));
        }

        // Layout params are changed directly without requestLayout; measureChildren at the end of
        // this pass reads them.
        centralContainer.getLayoutParams().width   = centralContainerWidth;
        centralContainer.getLayoutParams().height  = ViewGroup.LayoutParams.MATCH_PARENT;

        int titleHeight = titlesSize;
        centralTitleBar.getLayoutParams().width    = ViewGroup.LayoutParams.MATCH_PARENT;
        centralTitleBar.getLayoutParams().height   = titleHeight;

        // A square close button as tall as the title bar.
        closeButton.getLayoutParams().width        = titleHeight;
        closeButton.getLayoutParams().height       = ViewGroup.LayoutParams.MATCH_PARENT;

        int shadow = innerShadowSize;
        centralTopShadow.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        centralTopShadow.getLayoutParams().height = shadow;

        centralBottomShadow.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        centralBottomShadow.getLayoutParams().height = shadow;

        shadow = innerShadowSize;
        leftMenuTopShadow.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        leftMenuTopShadow.getLayoutParams().height = shadow;

        leftMenuBottomShadow.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        leftMenuBottomShadow.getLayoutParams().height = shadow;

        rightMenuTopShadow.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        rightMenuTopShadow.getLayoutParams().height = shadow;

        rightMenuBottomShadow.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        rightMenuBottomShadow.getLayoutParams().height = shadow;

        // Both menu containers get the same size, e.g. 452 × 540 in cross mode with the example
        // numbers, and both dividers match the menu height.
        int menuWidth  = Math.round(getMenuWidth());
        int menuHeight = Math.round(getMenuHeight());

        leftContainer.getLayoutParams().width   = menuWidth;
        leftContainer.getLayoutParams().height  = menuHeight;

        rightContainer.getLayoutParams().width  = menuWidth;
        rightContainer.getLayoutParams().height = menuHeight;

        leftDivider.getLayoutParams().height  = menuHeight;
        rightDivider.getLayoutParams().height = menuHeight;

        leftTitle.getLayoutParams().width  = ViewGroup.LayoutParams.MATCH_PARENT;
        leftTitle.getLayoutParams().height = titlesSize;

        rightTitle.getLayoutParams().width  = ViewGroup.LayoutParams.MATCH_PARENT;
        rightTitle.getLayoutParams().height = titlesSize;

        // Each vertical strip is one title size wide, which is the width getMenuWidth leaves free
        // in cross mode.
        leftVerticalTitle.getLayoutParams().width  = titlesSize;
        leftVerticalTitle.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        rightVerticalTitle.getLayoutParams().width  = titlesSize;
        rightVerticalTitle.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every event goes to the gesture handler first, whether or not a child later consumes it.
        swipeHandler.onTouch(this, ev);

        // Once a gesture has been recognised, children get a cancel instead of the event
        if(swipeHandler.isGestureHandled()) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * States this view did not create go straight to the superclass. Otherwise all configuration
     * fields are restored and applyState runs; backgroundColor and the text and close-button
     * colours are not part of the state.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        viewMode                      = savedState.viewMode;
        openedMenu                    = savedState.openedMenu;
        cancelable                    = savedState.cancelable;
        centralContainerWidthPercent  = savedState.centralContainerWidthPercent;
        centralContainerShadowSize    = savedState.centralContainerShadowSize;
        titlesSize                    = savedState.titlesSize;
        secondaryMenuHeightPercent    = savedState.secondaryMenuHeightPercent;
        dividerSize                   = savedState.dividerSize;
        innerShadowSize               = savedState.innerShadowSize;
        menuEnabled                   = savedState.menuEnabled;
        centralTitleBackgroundColor   = savedState.centralTitleBackgroundColor;
        centralBackgroundColor        = savedState.centralBackgroundColor;
        titlesPadding                 = savedState.titlesPadding;
        menuBackgroundColor           = savedState.menuBackgroundColor;
        menuTitleBackgroundColor      = savedState.menuTitleBackgroundColor;
        leftTitleText                 = savedState.leftTitleText;
        rightTitleText                = savedState.rightTitleText;
        centralTitleText              = savedState.centralTitleText;
        closeButtonEnabled            = savedState.closeButtonEnabled;
        titlesTextCaps                = savedState.titlesTextCaps;

        // Updates visibility and child views; sizes and the panel's position follow on the next
        // measure and layout.
        applyState();
    }

    /**
     * Android calls this only for views that have an id and have saving enabled; every
     * configuration field is copied into the parcelable state.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.viewMode                      = viewMode;
        ss.openedMenu                    = openedMenu;
        ss.cancelable                    = cancelable;
        ss.centralContainerWidthPercent  = centralContainerWidthPercent;
        ss.centralContainerShadowSize    = centralContainerShadowSize;
        ss.titlesSize                    = titlesSize;
        ss.secondaryMenuHeightPercent    = secondaryMenuHeightPercent;
        ss.dividerSize                   = dividerSize;
        ss.innerShadowSize               = innerShadowSize;
        ss.menuEnabled                   = menuEnabled;
        ss.centralTitleBackgroundColor   = centralTitleBackgroundColor;
        ss.centralBackgroundColor        = centralBackgroundColor;
        ss.titlesPadding                 = titlesPadding;
        ss.menuBackgroundColor           = menuBackgroundColor;
        ss.menuTitleBackgroundColor      = menuTitleBackgroundColor;
        ss.leftTitleText                 = leftTitleText;
        ss.rightTitleText                = rightTitleText;
        ss.centralTitleText              = centralTitleText;
        ss.closeButtonEnabled            = closeButtonEnabled;
        ss.titlesTextCaps                = titlesTextCaps;

        return ss;
    }

    /**
     * Parcelable snapshot of the configuration fields; the Parcel constructor must read in exactly
     * the order writeToParcel writes, or every later field comes from the wrong slot.
     */
    static class SavedState extends BaseSavedState {

        private int viewMode;
        private int openedMenu;
        private boolean cancelable;
        private float centralContainerWidthPercent;
        private int centralContainerShadowSize;
        private int titlesSize;
        private float secondaryMenuHeightPercent;
        private int dividerSize;
        private int innerShadowSize;
        private int menuEnabled;
        private int centralTitleBackgroundColor;
        private int centralBackgroundColor;
        private int titlesPadding;
        private int menuBackgroundColor;
        private int menuTitleBackgroundColor;
        private String leftTitleText;
        private String rightTitleText;
        private String centralTitleText;
        private boolean closeButtonEnabled;
        // Unused slots, still part of the parcel layout
        private int spare1, spare2, spare3, spare4;
        private boolean titlesTextCaps;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);

            viewMode                      = in.readInt();
            openedMenu                    = in.readInt();
            // Booleans travel as ints, 1 for true and 0 for false; any other value reads as false.
            cancelable                    = in.readInt() == 1;
            centralContainerWidthPercent  = in.readFloat();
            centralContainerShadowSize    = in.readInt();
            titlesSize                    = in.readInt();
            secondaryMenuHeightPercent    = in.readFloat();
            dividerSize                   = in.readInt();
            innerShadowSize               = in.readInt();
            menuEnabled                   = in.readInt();
            centralTitleBackgroundColor   = in.readInt();
            centralBackgroundColor        = in.readInt();
            titlesPadding                 = in.readInt();
            menuBackgroundColor           = in.readInt();
            menuTitleBackgroundColor      = in.readInt();
            // readString returns null for a string written as null, so null titles survive the
            // round trip.
            leftTitleText                 = in.readString();
            rightTitleText                = in.readString();
            centralTitleText              = in.readString();
            closeButtonEnabled            = in.readInt() == 1;

            // These four ints sit between closeButtonEnabled and titlesTextCaps in both the read
            // and the write, so removing them from only one side would shift titlesTextCaps.
            spare1 = in.readInt();
            spare2 = in.readInt();
            spare3 = in.readInt();
            spare4 = in.readInt();

            titlesTextCaps                = in.readInt() == 1;

        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeInt(viewMode);
            out.writeInt(openedMenu);
            out.writeInt(cancelable ? 1 : 0);
            out.writeFloat(centralContainerWidthPercent);
            out.writeInt(centralContainerShadowSize);
            out.writeInt(titlesSize);
            out.writeFloat(secondaryMenuHeightPercent);
            out.writeInt(dividerSize);
            out.writeInt(innerShadowSize);
            out.writeInt(menuEnabled);
            out.writeInt(centralTitleBackgroundColor);
            out.writeInt(centralBackgroundColor);
            out.writeInt(titlesPadding);
            out.writeInt(menuBackgroundColor);
            out.writeInt(menuTitleBackgroundColor);
            out.writeString(leftTitleText);
            out.writeString(rightTitleText);
            out.writeString(centralTitleText);
            out.writeInt(closeButtonEnabled ? 1 : 0);

            out.writeInt(spare1);
            out.writeInt(spare2);
            out.writeInt(spare3);
            out.writeInt(spare4);

            out.writeInt(titlesTextCaps ? 1 : 0);

        }

        /**
         * The Parcelable mechanism looks up this static CREATOR field to rebuild SavedState from a
         * parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

}
