/*
 * Attaches one delete-click handler to a RecyclerView and stores it as a view tag, so addTo
 * returns the existing instance instead of creating a second one. Its attach listener gives every
 * AlertViewHolder that comes on screen a shared click listener. When a row's trash button fires,
 * that listener turns the row view into its adapter position and calls the registered
 * OnItemClickListener. removeFrom removes the attach listener and clears the tag.
 */
package co.brirelia.tigo.alerts;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.brirelia.tigo.R;

public class AlertsItemDeleteClickSupport {

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                // The position is read at click time, so it reflects any earlier removals rather
                // than the position the row had when it was bound.
                mOnItemClickListener.onItemClicked(mRecyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private RecyclerView.OnChildAttachStateChangeListener mAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Rows that attached before a listener was set do not get the handler until they
            // detach and attach again.
            if (mOnItemClickListener != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);

                if (holder instanceof AlertViewHolder) {
                    AlertViewHolder alertViewHolder = (AlertViewHolder) holder;
                    alertViewHolder.setOnDeleteClickListener(mOnClickListener);
                }
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    private AlertsItemDeleteClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // The tag lets addTo and removeFrom find this instance from the RecyclerView alone.
        mRecyclerView.setTag(R.id.item_delete_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener);
    }

    public static AlertsItemDeleteClickSupport addTo(RecyclerView view) {
        AlertsItemDeleteClickSupport support = (AlertsItemDeleteClickSupport) view.getTag(R.id.item_delete_click_support);

        if (support == null) {
            support = new AlertsItemDeleteClickSupport(view);
        }

        return support;
    }

    /**
     * Returns the detached instance, or null if none was attached.
     */
    public static AlertsItemDeleteClickSupport removeFrom(RecyclerView view) {
        AlertsItemDeleteClickSupport support = (AlertsItemDeleteClickSupport) view.getTag(R.id.item_delete_click_support);

        if (support != null) {
            support.detach(view);
        }

        return support;
    }

    private void detach(RecyclerView view) {
        view.removeOnChildAttachStateChangeListener(mAttachListener);
        view.setTag(R.id.item_delete_click_support, null);
    }

    public AlertsItemDeleteClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {

        void onItemClicked(RecyclerView recyclerView, int position, View v);

    }

}
