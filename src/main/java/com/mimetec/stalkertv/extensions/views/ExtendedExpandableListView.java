/*
 * Hides the expandable list and shows either a loading view or an empty-text view in its place,
 * chosen by the loading flag and the adapter's group count. The two companion views are named by
 * resource ids read from XML and looked up in the parent when the view is attached or its state is
 * restored; setters can also hand them in directly. updateVisibility alone decides which of the
 * three is visible. It runs after each setter, after each adapter change and on each data change
 * reported through onDataSetChanged. The ids, text and loading flag are kept in the saved instance
 * state.
 */
package com.mimetec.stalkertv.extensions.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import unnamed.GroupedListAdapter;
import unnamed.R;

/*
 * ExpandableListView, который сам переключает видимость между списком,
 * индикатором загрузки и текстом при отсутствии элементов.
 */

public class ExtendedExpandableListView extends ExpandableListView implements GroupedListAdapter.DataSetListener {

    // Идентификаторы связанных вьюх, заданные в XML
    private int emptyTextViewId;
    private int loadingViewId;

    /**
     * Resolved from the ids by bindViews or given by a setter; either may stay null, and every use
     * below checks for that.
     */
    private TextView emptyTextView;
    private View loadingView;

    // Текст при отсутствии элементов и признак загрузки,
    // сохраняются вместе с состоянием вьюхи
    private CharSequence emptyText;
    private boolean loading;

    public ExtendedExpandableListView(Context context) {
        this(context, null);
    }

    public ExtendedExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.expandableListViewStyle);
    }

    public ExtendedExpandableListView(
            Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // This constructor and the four-argument one each call readAttributes, and the shorter
        // constructors delegate to this one, so attributes are read once per instance.
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    public ExtendedExpandableListView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /*
     * Чтение значений атрибутов из XML
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray customAttrs = context.obtainStyledAttributes(
                attrs, R.styleable.ExtendedExpandableListView, defStyleAttr, defStyleRes
        );

        // The fallback is the field's current value, still 0 during construction, and an id of 0
        // makes bindViews skip that lookup.
        emptyTextViewId = customAttrs.getResourceId(R.styleable.ExtendedExpandableListView_emptyTextView, emptyTextViewId);
        loadingViewId = customAttrs.getResourceId(R.styleable.ExtendedExpandableListView_loadingView, loadingViewId);

        // An absent attribute leaves emptyText null, so the empty view is then given null text.
        emptyText = customAttrs.getString(R.styleable.ExtendedExpandableListView_emptyText);
        loading = customAttrs.getBoolean(R.styleable.ExtendedExpandableListView_loading, loading);

        // The TypedArray is recycled only after all four reads, since it must not be read
        // afterwards.
        customAttrs.recycle();

        // Отключение стандартного разделителя
        setDivider(null);
        setDividerHeight(0);
    }

    /*
     * Метод производит начальную инициализация связов,
     * которые были начитаны из XML-а
     */
    private void bindViews() {
        // getParent is null until the view sits in a hierarchy, and then neither lookup runs and
        // the fields keep their current references.
        ViewGroup parent = (ViewGroup)getParent();

        // The search covers the parent's subtree; a positive id that is not found there leaves the
        // field null, replacing any view passed to a setter.
        if (emptyTextViewId > 0 && parent != null) {
            emptyTextView = (TextView)parent.findViewById(emptyTextViewId);
        }

        if (loadingViewId > 0 && parent != null) {
            loadingView = parent.findViewById(loadingViewId);
        }

        // Устанавливаем текст по умолчанию
        if (emptyTextView != null) {
            emptyTextView.setText(emptyText);
        }

        // Runs last so the views just found get their visibility at once.
        updateVisibility();
    }

    /*
     * Задаёт видимость вьюшек в зависимости от количества элементов
     */
    protected void updateVisibility() {
        // Loading takes priority: the list and empty text stay hidden even if the adapter has
        // groups.
        if (loading) {
            setVisibility(GONE);

            if (loadingView != null) {
                loadingView.setVisibility(VISIBLE);
            }

            if (emptyTextView != null) {
                emptyTextView.setVisibility(GONE);
            }
        } else {
            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }

            ExpandableListAdapter adapter = getExpandableListAdapter();

            // Example: an adapter with 3 groups shows the list and hides the empty text; 0 groups,
            // or no adapter at all, hides the list and shows the empty text.
            if (getAdapter() != null && adapter.getGroupCount() > 0) {
                setVisibility(VISIBLE);

                if (emptyTextView != null) {
                    emptyTextView.setVisibility(GONE);
                }
            } else {
                setVisibility(GONE);

                if (emptyTextView != null) {
                    emptyTextView.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Назначает местному хранилищу значение
     * описания при отсутствии наполнения
     *
     * @param emptyText текст, показываемый в случае, когда отсутствует
     *                  наполнение
     */
    public void setEmptyText(CharSequence emptyText) {
        // Only the text changes here; visibility is not recomputed because it does not depend on
        // the text.
        this.emptyText = emptyText;

        if (emptyTextView != null) {
            emptyTextView.setText(emptyText);
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;

        updateVisibility();
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
        // The id is kept for the saved state and for bindViews, which will look it up again under
        // the parent when it is positive.
        this.loadingViewId = loadingView == null ? 0 : loadingView.getId();

        updateVisibility();
    }

    public void setEmptyTextView(TextView emptyTextView) {
        this.emptyTextView = emptyTextView;
        this.emptyTextViewId = emptyTextView == null ? 0 : emptyTextView.getId();

        // The stored text is pushed to the new view so it matches setEmptyText calls made before
        // the view was set.
        if (emptyTextView != null) {
            emptyTextView.setText(emptyText);
        }

        updateVisibility();
    }

    /*
     * Обработчики состояний
     */

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The parent is known only once the view is attached, so the companion views are resolved
        // here.
        bindViews();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superParcelable = super.onSaveInstanceState();

        ExpandableListSavedState state = new ExpandableListSavedState(superParcelable);

        // Only ids are saved, not views; bindViews looks them up again after restore.
        state.emptyTextViewId = this.emptyTextViewId;
        state.loadingViewId = this.loadingViewId;
        state.emptyText = this.emptyText;
        state.loading = this.loading;

        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State not written by this class goes to the superclass unchanged and leaves these fields
        // as they were.
        if (!(state instanceof ExpandableListSavedState)) {
            super.onRestoreInstanceState(state);

            return;
        }

        ExpandableListSavedState savedState = (ExpandableListSavedState)state;
        // The superclass gets its own nested state, unwrapped first, before the fields are copied
        // back.
        super.onRestoreInstanceState(savedState.getSuperState());

        this.emptyTextViewId = savedState.emptyTextViewId;
        this.loadingViewId = savedState.loadingViewId;
        this.emptyText = savedState.emptyText;
        this.loading = savedState.loading;

        // Rebinding reapplies the restored text and visibility to the views found under the
        // parent.
        bindViews();
    }

    /*
     * Обработчики событий
     */

    @Override
    public void onDataSetChanged() {
        // Reached when a GroupedListAdapter reports a change to this view as its data-set
        // listener.
        updateVisibility();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        ListAdapter oldAdapter = getAdapter();

        if (oldAdapter != null && oldAdapter instanceof GroupedListAdapter) {
            ((GroupedListAdapter)oldAdapter).setDataSetListener(null);
        }

        super.setAdapter(adapter);

        // A GroupedListAdapter gets this view as its listener; other adapters report nothing here,
        // so visibility then changes only through setters and setAdapter.
        if (adapter != null && adapter instanceof GroupedListAdapter) {
            ((GroupedListAdapter)adapter).setDataSetListener(this);
        }

        // Recomputed at once because a new adapter can change the group count without any data
        // event.
        updateVisibility();
    }

    /*
     * Класс для проксирования состояния объекта
     */
    static class ExpandableListSavedState extends BaseSavedState {
        /**
         * The Parcel constructor reads these in the order writeToParcel writes them: two ids, the
         * text, the flag.
         */
        private int emptyTextViewId;
        private int loadingViewId;
        private CharSequence emptyText;
        private boolean loading;

        public ExpandableListSavedState(Parcel source) {
            super(source);

            this.emptyTextViewId = source.readInt();
            this.loadingViewId = source.readInt();

            // The text comes back as a plain String; any styling in the original CharSequence is
            // lost by the toString in writeToParcel.
            this.emptyText = source.readString();
            // The flag travels as an int, with 1 read as true and any other value as false.
            this.loading = source.readInt() == 1;
        }

        public ExpandableListSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeInt(emptyTextViewId);
            out.writeInt(loadingViewId);

            out.writeString(emptyText == null ? null : emptyText.toString());
            out.writeInt(loading ? 1 : 0);
        }

        /**
         * Rebuilds the state from a parcel through the Parcel constructor.
         */
        public static final Creator CREATOR = new Creator() {
            @Override
            public ExpandableListSavedState createFromParcel(Parcel source) {
                return new ExpandableListSavedState(source);
            }

            @Override
            public ExpandableListSavedState[] newArray(int size) {
                return new ExpandableListSavedState[size];
            }
        };
    }
}
