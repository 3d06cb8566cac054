/*
 * A generic RecyclerView adapter over a list, where subclasses pick a layout for each view type
 * and bind each item. onCreateViewHolder inflates the layout returned by getItemLayout into a
 * SparseViewHolder. onBindViewHolder then takes the item at that position and passes it, with the
 * holder, to bindItem. The holder caches child views by id, so repeated binds skip findViewById.
 */
package com.pririto.custom.view;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.SparseViewHolder> {

    public abstract int getItemLayout(int viewType);

    /**
     * The list is stored by reference, not copied, so later changes to it show up in getItemCount
     * and binding; the adapter sends no change notifications itself.
     */
    private List<T> items;

    public BaseRecyclerAdapter(List<T> items) {
        super();
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull SparseViewHolder holder, int position) {
        bindItem(holder, this.items.get(position), position);
    }

    @Override
    @NonNull
    public SparseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        return SparseViewHolder.create(parent, getItemLayout(type));
    }

    public abstract void bindItem(SparseViewHolder holder, T item, int position);

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    static class SparseViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private SparseArray<View> viewCache;

        private SparseViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.viewCache = new SparseArray<>();
        }

        public static SparseViewHolder create(ViewGroup parent, int resId) {
            // The parent is passed so the layout params resolve against it, but attachToRoot is
            // false because RecyclerView adds the view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
            return new SparseViewHolder(itemView);
        }

        // Looks up a child view once and caches it by id
        public <T extends View> T findView(int id) {
            View va = this.viewCache.get(id);
            // A missing id stores null, so the next call for that id searches the tree again.
            if (va == null) {
                va = this.rootView.findViewById(id);
                this.viewCache.put(id, va);
            }
            return (T) va;
        }

        public void setText2(int id, String text) {
            TextView tv = findView(id);
            tv.setText(text);
        }

    }

}
