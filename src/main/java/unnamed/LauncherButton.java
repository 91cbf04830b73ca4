/*
 * Square, focusable launcher tile built from an inflated layout holding a label, an icon inside a
 * padded frame, a gradient background and a counter badge. Each setter stores its value in a field
 * and pushes it to the matching child view. init, onRestoreInstanceState and callers all go
 * through those same setters. onMeasure turns any parent constraints into one exact square edge.
 * onSaveInstanceState packs the five stored values into SavedState, and the restore path replays
 * them. init must run before any setter, because the setters use the child views and the context
 * that it assigns.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimetec.stalkertv.R;

public class LauncherButton extends FrameLayout {

    /**
     * Fallback edge length for onMeasure when the parent gives no bound: 100 dp in pixels, for
     * example 200 px at a density of 2.0. It is computed during field initialisation, so
     * getResources() is read while the view is being constructed.
     */
    private final int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

    private Context              context;
    private TextView             titleView;
    private ImageView            iconView;
    private View                 iconFrame;
    private View                 buttonBackground;
    private View                 counterContainer;
    private TextView             counterText;
    private String               title;
    private int                  counter;
    private int                  iconResource;
    private int                  buttonColor;
    private int                  padding;


    public LauncherButton(Context context) {
        super(context);
        // This is the only constructor, so attrs is null and init skips the styled-attribute
        // branch; callers configure the tile through the setters instead.
        init(null);
    }


    private void init(AttributeSet attrs) {
        // Cached for setTitleText(int), which reads this field; that overload works only after
        // init has run.
        context = getContext();

        inflate(context, R.layout.widget_launcher_button, this);

        // Draws the whole tile at 90% of its size around its pivot; scaling affects only
        // rendering, so the measured square keeps its full size.
        setScaleX(0.9f);
        setScaleY(0.9f);

        titleView        = (TextView) findViewById(R.id.layout_launcher_button_icon_label);
        iconView         = (ImageView) findViewById(R.id.layout_launcher_button_icon);
        iconFrame        = findViewById(R.id.layout_launcher_button_icon_view_container);

        counterContainer = findViewById(R.id.layout_launcher_button_counter_container);
        counterText      = (TextView) findViewById(R.id.layout_launcher_button_counter);

        buttonBackground = findViewById(R.id.button_border);

        setFocusable(true);

        // Each attribute falls back to the current field value (0 on a new view) and is then
        // pushed through the same setters used at runtime, so the fields and the views agree.
        if (attrs != null) {
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.LauncherButton);

            title        = styledAttributes.getString(R.styleable.LauncherButton_title);
            iconResource = styledAttributes.getResourceId(R.styleable.LauncherButton_icon, iconResource);
            buttonColor  = styledAttributes.getColor(R.styleable.LauncherButton_backgroundColor, buttonColor);
            padding      = styledAttributes.getDimensionPixelSize(R.styleable.LauncherButton_padding, padding);

            styledAttributes.recycle();

            setTitleText(title);
            setIconResource(iconResource);
            setButtonColor(buttonColor);
            setButtonPadding(padding);
        }
    }


    /**
     * Darkens a colour by multiplying each RGB channel by 1 - percentage and truncating, while
     * alpha is kept. For 0xFF812010 at 0.5: red 129 becomes 64, green 32 becomes 16 and blue 16
     * becomes 8, giving 0xFF401008.
     */
    private int shadeColor(int color, float percentage) {
        int alpha = Color.alpha(color);
        int red   = Color.red(color);
        int green = Color.green(color);
        int blue  = Color.blue(color);
        float div = 1.0f - percentage;

        return Color.argb(alpha, (int) ((float) red * div), (int) ((float) green * div), (int) ((float) blue * div));
    }


    public void setTitleText(String text) {
        title = text;
        // A null title and an empty title both hide the label with GONE, so it takes no space in
        // the layout.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        }
        else {
            titleView.setText(title);
            titleView.setVisibility(VISIBLE);
        }
    }


    public void setTitleText(int titleResource) {
        // Resolves the string resource, then applies the same hide-or-show rule as the String
        // overload.
        title = context.getString(titleResource);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        }
        else {
            titleView.setText(title);
            titleView.setVisibility(VISIBLE);
        }
    }


    public void setIconResource(int resource) {
        iconResource = resource;
        Drawable drawable = null;
        // Zero or negative ids mean no icon: the image is cleared with a null drawable and nothing
        // is loaded.
        if (iconResource > 0) {
            drawable = AppHelper.loadDrawable(getContext(), iconResource);
        }

        iconView.setImageDrawable(drawable);
    }


    public void setButtonColor(int color) {
        buttonColor = color;

        // The gradient runs from top to bottom, from the chosen colour to the same colour at half
        // brightness.
        int[] colors = {
                buttonColor,
                shadeColor(buttonColor, .5f),
        };
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        BackgroundUtils.setBackground(buttonBackground, drawable);
    }


    /**
     * The value is used directly as a margin in pixels; negative input is clamped to 0.
     */
    public void setButtonPadding(int pixels) {
        if (pixels < 0) {
            pixels = 0;
        }
        padding = pixels;
        // The cast needs iconFrame's parent to supply FrameLayout.LayoutParams; the same value
        // goes on all four margins, and requestLayout makes it take effect.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iconFrame.getLayoutParams();
        lp.leftMargin = padding;
        lp.rightMargin = padding;
        lp.topMargin = padding;
        lp.bottomMargin = padding;
        iconFrame.requestLayout();
    }


    public void setCounter(int counter) {
        this.counter = counter;
        // Zero and negative counts hide the badge; positive counts show the number as plain
        // decimal text.
        if (this.counter <= 0) {
            counterContainer.setVisibility(GONE);
        }
        else {
            counterContainer.setVisibility(VISIBLE);
            counterText.setText(String.valueOf(counter));
        }
    }


    public void setSize(int size) {
        // Records size as both measured dimensions and asks for a new layout; the next onMeasure
        // pass replaces them with its own square result.
        setMeasuredDimension(size, size);
        requestLayout();
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight;
        int maxWidth;
        int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int specWidthMode  = MeasureSpec.getMode(widthMeasureSpec);

        // The height bound comes from the spec unless the spec is UNSPECIFIED, and then
        // defaultSize is used; the width is the smaller of its own bound and that height. Example:
        // width AT_MOST 300 with height EXACTLY 200 gives an exact edge of 200 for both sides.
        if (specHeightMode != MeasureSpec.UNSPECIFIED) {
            maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        else {
            maxHeight = defaultSize;
        }

        if (specWidthMode != MeasureSpec.UNSPECIFIED) {
            maxWidth = Math.min(MeasureSpec.getSize(widthMeasureSpec), maxHeight);
        }
        else {
            maxWidth = Math.min(defaultSize, maxHeight);
        }

        // The button is always square
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
        int newWidthMeasureSpec  = newHeightMeasureSpec;

        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        // The five setter-backed fields are copied into a SavedState that wraps the parent's
        // state.
        Parcelable superState    = super.onSaveInstanceState();
        SavedState currentState = new SavedState(superState);
        currentState.title = title;
        currentState.iconResource = iconResource;
        currentState.buttonColor = buttonColor;
        currentState.padding = padding;
        currentState.counter = counter;

        return currentState;
    }


    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // States that onSaveInstanceState did not produce go straight to FrameLayout unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState currentState = (SavedState) state;

        // The parent's state is restored first; then each saved value goes through its setter, so
        // the child views update as well as the fields.
        super.onRestoreInstanceState(currentState.getSuperState());

        setTitleText(currentState.title);
        setIconResource(currentState.iconResource);
        setButtonColor(currentState.buttonColor);
        setButtonPadding(currentState.padding);
        setCounter(currentState.counter);
    }


    /**
     * Parcelable holder for the tile's values; CREATOR rebuilds it through the Parcel constructor.
     */
    static final class SavedState extends BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }


            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private String  title;
        private int     counter;
        private int     iconResource;
        private int     buttonColor;
        private int     padding;


        public SavedState(Parcelable superState) {
            super(superState);
        }


        /**
         * Fields are read in exactly the order writeToParcel writes them: icon, title, colour,
         * padding, counter. Changing one order without the other mixes the values up.
         */
        public SavedState(Parcel in) {
            super(in);
            iconResource = in.readInt();
            title        = in.readString();
            buttonColor  = in.readInt();
            padding      = in.readInt();
            counter      = in.readInt();
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(iconResource);
            dest.writeString(title);
            dest.writeInt(buttonColor);
            dest.writeInt(padding);
            dest.writeInt(counter);
        }

    }

}
