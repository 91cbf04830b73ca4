/*
 * Hides the list while it is loading or while its adapter has no items, showing a progress bar or
 * an empty-text view in its place, and clamps its measured height between optional minimum and
 * maximum values. Attributes are read in the constructor and applied through applyState, which
 * also runs after state is restored. The progress bar and empty-text view are not looked up by id;
 * they must be passed to their setters. updateVisibility runs after each setter except
 * setEmptyText, after each adapter change and on each change reported to the registered
 * DataSetObserver.
 */
package com.mimetec.stalkertv.extensions.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.R;

/*
 * Список с инициализацией из XML-разметки. Когда в списке отсутствует
 * содержимое, список скрывается, а его место занимает текст, который
 * сообщает пользователю об отсутствии информации. Во время загрузки
 * вместо списка отображается ProgressBar.
 */
public class ExtendedListView extends ListView {
    private boolean loading;
    /**
     * A value of 0 or below turns the matching bound off in onMeasure.
     */
    private int minHeight;
    private int maxHeight;

    // Хранит входящий текст при отсутствии содержимого
    private String emptyText;

    private ProgressBar progressBar;
    private TextView emptyTextView;

    /**
     * A single observer instance is kept, so the same reference can be unregistered from the old
     * adapter when the adapter changes.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateVisibility();
        }
    };

    public ExtendedListView(
            Context context, AttributeSet attrs, int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        // Only the three- and four-argument constructors read attributes; the shorter ones
        // delegate to the three-argument one with the list view style.
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    public ExtendedListView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes
    ) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    public ExtendedListView(Context context) {
        this(context, null);
    }

    public ExtendedListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    /*
     * Чтение значений аттрибутов из XML
     */
    private void readAttributes(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes
    ) {
        TypedArray customAttrs = context.obtainStyledAttributes(
                attrs, R.styleable.ExtendedListView, defStyleAttr, defStyleRes
        );

        // Each default is the field's current value, which is false or 0 during construction; an
        // absent text attribute gives null.
        loading = customAttrs.getBoolean(R.styleable.ExtendedListView_loading, loading);

        minHeight = customAttrs.getDimensionPixelSize(R.styleable.ExtendedListView_minHeight, minHeight);
        maxHeight = customAttrs.getDimensionPixelSize(R.styleable.ExtendedListView_maxHeight, maxHeight);

        emptyText = customAttrs.getString(R.styleable.ExtendedListView_emptyText);

        customAttrs.recycle();

        // Отключение стандартного разделителя
        setDivider(null);
        setDividerHeight(0);

        // No adapter is set yet, so the list ends up hidden either way: GONE while loading, and
        // GONE with a count of 0 otherwise.
        applyState();
    }

    /*
     * Начальная инициализация вьюх исходя из сохранённых ранее состояний
     */
    private void applyState() {
        // Goes through the setters so the stored values reach any companion views already present
        // and visibility is recomputed.
        setLoading(loading);
        setEmptyText(emptyText);
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;

        updateVisibility();
    }

    public void setEmptyTextView(TextView emptyTextView) {
        this.emptyTextView = emptyTextView;

        // A null view clears the reference, and the stored text is applied only to a non-null
        // view.
        if (this.emptyTextView != null) {
            this.emptyTextView.setText(emptyText);
        }

        updateVisibility();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;

        updateVisibility();
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;

        // onMeasure reads the field, so the new bound takes effect only in the layout pass
        // requested here.
        requestLayout();
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;

        requestLayout();
    }

    public String getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;

        if (this.emptyTextView != null) {
            this.emptyTextView.setText(emptyText);
        }
    }

    public void setEmptyText(int resId) {
        // An id of 0 or below is stored as null text instead of being resolved.
        setEmptyText(resId > 0 ? getContext().getString(resId) : null);
    }

    /*
     * Задаёт видимость вьюшек в зависимости от наполнения
     */
    public void updateVisibility() {
        // Loading takes priority over content.
        if (loading) {
            setVisibility(GONE);

            if (progressBar != null) {
                progressBar.setVisibility(VISIBLE);
            }

            if (emptyTextView != null) {
                emptyTextView.setVisibility(GONE);
            }
        } else {
            // Список виден только при наличии элементов,
            // иначе вместо него показывается текст

            int count = 0;

            // No adapter counts as 0 items, so the empty text is shown.
            if (getAdapter() != null) {
                count = getAdapter().getCount();
            }

            // Example: an adapter with 0 items hides the list and shows the empty text; one with 5
            // items shows the list and hides both companions.
            if (count == 0) {
                setVisibility(GONE);

                if (progressBar != null) {
                    progressBar.setVisibility(GONE);
                }

                if (emptyTextView != null) {
                    emptyTextView.setVisibility(VISIBLE);
                }
            } else {
                setVisibility(VISIBLE);

                if (progressBar != null) {
                    progressBar.setVisibility(GONE);
                }

                if (emptyTextView != null) {
                    emptyTextView.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter oldAdapter = getAdapter();

        if (oldAdapter != null) {
            // Unregistering from the old adapter stops its changes from triggering
            // updateVisibility for a list that no longer shows it.
            oldAdapter.unregisterDataSetObserver(dataObserver);
        }

        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }

        // Recomputed at once because the new adapter's count may differ from the old one.
        updateVisibility();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The bounds apply to the height the superclass measured; the width is left as measured.
        int height = getMeasuredHeight();

        if (minHeight > 0) {
            height = Math.max(height, minHeight);
        }

        // The maximum is applied last, so it wins on a conflict: min 600, max 400 and a measured
        // 300 give max(300, 600) = 600, then min(600, 400) = 400.
        if (maxHeight > 0) {
            height = Math.min(height, maxHeight);
        }

        setMeasuredDimension(getMeasuredWidth(), height);
    }

    /*
     * Состояния
     */

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superParcelable = super.onSaveInstanceState();

        ListSavedState state = new ListSavedState(superParcelable);

        // Companion views are not saved; after a restore they keep whatever the setters gave them.
        state.loading = this.loading;
        state.minHeight = this.minHeight;
        state.maxHeight = this.maxHeight;
        state.emptyText = this.emptyText;

        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof ListSavedState)) {
            super.onRestoreInstanceState(state);

            return;
        }

        ListSavedState savedState = (ListSavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());

        this.loading = savedState.loading;
        this.minHeight = savedState.minHeight;
        this.maxHeight = savedState.maxHeight;
        this.emptyText = savedState.emptyText;

        // Pushes the restored values into the companion views and recomputes visibility; the
        // restored heights take effect on the next measure pass.
        applyState();
    }

    /*
     * Проксирование сохранения состояний объекта
     */
    static class ListSavedState extends BaseSavedState {
        private boolean loading;
        private int minHeight;
        private int maxHeight;
        private String emptyText;

        public ListSavedState(Parcel source) {
            super(source);

            // Read order matches writeToParcel: flag, minimum, maximum, text.
            this.loading = source.readInt() == 1;
            this.minHeight = source.readInt();
            this.maxHeight = source.readInt();
            this.emptyText = source.readString();
        }

        public ListSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeInt(loading ? 1 : 0);
            out.writeInt(minHeight);
            out.writeInt(maxHeight);
            out.writeString(emptyText);
        }

        public static final Creator<ListSavedState> CREATOR = new Creator<ListSavedState>() {
            @Override
            public ListSavedState createFromParcel(Parcel source) {
                return new ListSavedState(source);
            }

            @Override
            public ListSavedState[] newArray(int size) {
                return new ListSavedState[size];
            }
        };
    }
}
