/*
 * Single-view-type RecyclerView adapter that keeps its own Faqs instance and renders each entry
 * with a FaqViewHolder inflated from faq_viewholder.
 */
package co.brirelia.tigo.faqs;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.brirelia.tigo.R;

public class FaqsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Faqs mFaqs;

    public FaqsAdapter() {
        mFaqs = new Faqs();
    }

    /**
     * Appends the given items to the existing ones rather than replacing them, so callers clear()
     * first to show a fresh list; null is ignored.
     */
    public void update(Faqs faqs) {
        if (faqs != null) {
            mFaqs.getFaqs().addAll(faqs.getFaqs());
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mFaqs.getFaqs().clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View normalView;
        RecyclerView.ViewHolder viewHolder;

        // attachToRoot is false because the RecyclerView adds the row to itself.
        normalView = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_viewholder, parent, false);
        viewHolder = new FaqViewHolder(normalView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Faq faq;
        FaqViewHolder faqViewHolder;

        faq = mFaqs.getFaqs().get(position);
        // The cast holds because onCreateViewHolder only ever creates FaqViewHolder instances.
        faqViewHolder = (FaqViewHolder) holder;
        faqViewHolder.setupViewHolder(faq);
    }

    @Override
    public int getItemCount() {
        return mFaqs == null ? 0 : mFaqs.getFaqs().size();
    }
}
