// Working replacement for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (2.x API), written for this
// project: one row layout or several through a MultiTypeDelegate, an optional header and footer (each a
// LinearLayout holding the added views, shown as one full-width row), an empty view shown while there is
// no data (below the header when headerAndEmpty), load-more (the listener is asked, posted on the
// RecyclerView, when the last data row comes into view, until loadMoreEnd; setNewData, loadMoreComplete and
// loadMoreFail allow the next request), item and child clicks, and grid span sizes.
// Positions given to listeners and getItem are data indexes (header excluded).
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Turns a data list into RecyclerView rows, with optional header, footer and empty rows.
 * getItemViewType maps each adapter position to one of three fixed types or to a data type.
 * onCreateViewHolder moves the single header, footer or empty layout into the new holder.
 * onViewAttachedToWindow starts load-more when the last data row appears. Unlike the library, no
 * load-more row is ever shown for loading, failure or end. Fixed rows in a staggered grid are not
 * made full-span.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int HEADER_VIEW = 0x10000111;
    private static final int FOOTER_VIEW = 0x10000333;
    private static final int EMPTY_VIEW = 0x10000555;

    private final int layoutResId;
    private List<T> data;
    private MultiTypeDelegate<T> multiTypeDelegate;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private FrameLayout emptyLayout;
    private boolean headerAndEmpty;
    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private boolean loading;
    private boolean loadMoreEnd;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private SpanSizeLookup spanSizeLookup;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface SpanSizeLookup {
        int getSpanSize(GridLayoutManager gridLayoutManager, int position);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        // The given list is copied, unlike the library, which keeps the caller's list. Later edits
        // to the caller's list therefore never reach the adapter; edit getData() instead, which
        // returns the copy.
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setNewData(List<T> newData) {
        // As in the constructor, the new list is copied rather than kept as the library keeps it.
        data = newData == null ? new ArrayList<T>() : new ArrayList<T>(newData);
        loading = false;
        loadMoreEnd = false;
        notifyDataSetChanged();
    }

    public void addData(T item) {
        data.add(item);
        notifyAdded(data.size() - 1, 1);
    }

    public void addData(Collection<? extends T> items) {
        int oldSize = data.size();
        data.addAll(items);
        notifyAdded(oldSize, items.size());
    }

    private void notifyAdded(int oldSize, int count) {
        if (oldSize == 0 && hasEmptyView()) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(getHeaderLayoutCount() + oldSize, count);
        }
    }

    public MultiTypeDelegate<T> getMultiTypeDelegate() {
        return multiTypeDelegate;
    }

    public void setMultiTypeDelegate(MultiTypeDelegate<T> multiTypeDelegate) {
        this.multiTypeDelegate = multiTypeDelegate;
    }

    // ---- header, footer, empty view ----

    public LinearLayout getHeaderLayout() {
        return headerLayout;
    }

    public LinearLayout getFooterLayout() {
        return footerLayout;
    }

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = newRowLayout(header);
        }
        headerLayout.addView(header);
        if (headerLayout.getChildCount() == 1) {
            notifyDataSetChanged();
        }
    }

    public void addFooterView(View footer) {
        if (footerLayout == null) {
            footerLayout = newRowLayout(footer);
        }
        footerLayout.addView(footer);
        if (footerLayout.getChildCount() == 1) {
            notifyDataSetChanged();
        }
    }

    private static LinearLayout newRowLayout(View child) {
        LinearLayout layout = new LinearLayout(child.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public void setEmptyView(int layoutResId, ViewGroup viewGroup) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(viewGroup.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyLayout.removeAllViews();
        emptyLayout.addView(LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false));
        if (data.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    public boolean isHeaderAndEmpty() {
        return headerAndEmpty;
    }

    public void setHeaderAndEmpty(boolean headerAndEmpty) {
        this.headerAndEmpty = headerAndEmpty;
        notifyDataSetChanged();
    }

    private boolean hasEmptyView() {
        return emptyLayout != null && emptyLayout.getChildCount() > 0;
    }

    private boolean showingEmpty() {
        return data.isEmpty() && hasEmptyView();
    }

    private int getHeaderLayoutCount() {
        return headerLayout != null && headerLayout.getChildCount() > 0 ? 1 : 0;
    }

    private int getFooterLayoutCount() {
        return footerLayout != null && footerLayout.getChildCount() > 0 ? 1 : 0;
    }

    // ---- load more ----

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.recyclerView = recyclerView;
    }

    public void loadMoreComplete() {
        loading = false;
    }

    public void loadMoreFail() {
        // Only the loading flag is cleared here. The library also shows a fail row that retries
        // when tapped. Here the next request comes only when the last data row is attached again.
        loading = false;
    }

    public void loadMoreEnd() {
        loading = false;
        loadMoreEnd = true;
    }

    private void requestLoadMore() {
        if (loadMoreListener == null || loading || loadMoreEnd) {
            return;
        }
        loading = true;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                loadMoreListener.onLoadMoreRequested();
            }
        });
    }

    // ---- listeners ----

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    void onChildClick(BaseViewHolder holder, View view) {
        if (onItemChildClickListener != null) {
            onItemChildClickListener.onItemChildClick(this, view, holder.getBindingAdapterPosition() - getHeaderLayoutCount());
        }
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        if (showingEmpty()) {
            return (headerAndEmpty ? getHeaderLayoutCount() : 0) + 1;
        }
        return getHeaderLayoutCount() + data.size() + getFooterLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (showingEmpty()) {
            return headerAndEmpty && getHeaderLayoutCount() == 1 && position == 0 ? HEADER_VIEW : EMPTY_VIEW;
        }
        int index = position - getHeaderLayoutCount();
        if (index < 0) {
            return HEADER_VIEW;
        }
        if (index >= data.size()) {
            return FOOTER_VIEW;
        }
        return multiTypeDelegate == null ? 0 : multiTypeDelegate.getItemType(data.get(index));
    }

    private static boolean isFixedViewType(int type) {
        return type == HEADER_VIEW || type == FOOTER_VIEW || type == EMPTY_VIEW;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == HEADER_VIEW) {
            view = detached(headerLayout);
        } else if (viewType == FOOTER_VIEW) {
            view = detached(footerLayout);
        } else if (viewType == EMPTY_VIEW) {
            view = detached(emptyLayout);
        } else {
            int layout = multiTypeDelegate == null ? layoutResId : multiTypeDelegate.getLayoutId(viewType);
            view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
        final BaseViewHolder holder = new BaseViewHolder(view);
        holder.adapter = this;
        if (!isFixedViewType(viewType)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(BaseQuickAdapter.this, v, holder.getBindingAdapterPosition() - getHeaderLayoutCount());
                    }
                }
            });
        }
        return (K) holder;
    }

    private static View detached(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (isFixedViewType(holder.getItemViewType())) {
            return;
        }
        int index = position - getHeaderLayoutCount();
        convert(holder, data.get(index));
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        if (!isFixedViewType(holder.getItemViewType())
                && holder.getAdapterPosition() - getHeaderLayoutCount() == data.size() - 1) {
            requestLoadMore();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isFixedViewType(getItemViewType(position))) {
                        return gridManager.getSpanCount();
                    }
                    return spanSizeLookup == null ? 1 : spanSizeLookup.getSpanSize(gridManager, position);
                }
            });
        }
    }
}
