/*
 * Generic RecyclerView holder that keeps the item it was last configured with, for subclasses to
 * read.
 */
package org.cylelio.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    protected T item;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void configureViews(T item) {
        this.item = item;
    }
}
