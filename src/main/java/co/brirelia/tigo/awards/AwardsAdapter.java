/*
 * Feeds award rows to a RecyclerView from one Awards holder created with the adapter; callers
 * clear and then update it, and each change triggers a full redraw through notifyDataSetChanged.
 */
package co.brirelia.tigo.awards;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.brirelia.tigo.R;

public class AwardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Awards mAwards;

    public AwardsAdapter()
    {
        mAwards = new Awards();
    }

    public void update(Awards awards)
    {
        if (awards != null)
        {
            // Appends rather than replaces, so callers clear first to avoid duplicate rows; a null
            // argument changes nothing.
            mAwards.getAwards().addAll(awards.getAwards());
            notifyDataSetChanged();
        }
    }

    public void clear()
    {
        mAwards.getAwards().clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final View normalView = LayoutInflater.from(parent.getContext()).inflate(R.layout.award_viewholder, parent, false);
        return new AwardViewHolder(normalView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        Award award = mAwards.getAwards().get(position);
        // Only one layout is ever inflated, so every holder reaching this method is an
        // AwardViewHolder.
        AwardViewHolder awardViewHolder = (AwardViewHolder) holder;
        awardViewHolder.setupViewHolder(award);
    }

    @Override
    public int getItemCount()
    {
        return (mAwards == null ? 0 : mAwards.getAwards().size());
    }
}
