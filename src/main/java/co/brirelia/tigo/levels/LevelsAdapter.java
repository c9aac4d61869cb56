/*
 * Backs the levels list with its own Levels instance, which update fills and clear empties. The
 * row at the current index gets a separate view type, so it gets a distinct layout and holder.
 */
package co.brirelia.tigo.levels;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.brirelia.tigo.R;

public class LevelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids: CURRENT goes to the single row at the current index and NORMAL to all others.
     */
    private final int NORMAL = 0;
    private final int CURRENT = 1;

    private Levels mLevels;

    public LevelsAdapter() {
        mLevels = new Levels();
    }

    /**
     * Update view adapter with other data.
     * @param levels {Levels}.
     */
    public void update(Levels levels) {
        if (levels != null) {
            mLevels.setViews(levels.getViews());
            // Appends rather than replaces, so callers clear first to avoid duplicate rows.
            mLevels.getLevels().addAll(levels.getLevels());
            // Set after the levels are appended because setCurrent rejects an index beyond the
            // list size. A reply without a current level sets none.
            if (levels.getCurrent() != null) {
                mLevels.setCurrent(levels.getCurrent());
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Clears adapter data.
     */
    public void clear() {
        // setCurrent(0) runs while the old rows are still present. With rows it resets current to
        // 0; with an empty list it is rejected and the previous current stays. Current is never
        // returned to null here.
        mLevels.setViews(0);
        mLevels.setCurrent(0);
        mLevels.getLevels().clear();

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        // With no current level set, every row is a normal one.
        if (mLevels.getCurrent() != null && position == mLevels.getCurrent()) {
            viewType = CURRENT;
        } else {
            viewType = NORMAL;
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        View view;

        switch (viewType) {
            case CURRENT:
                view = layoutInflater.inflate(R.layout.level_current_viewholder, parent, false);
                viewHolder = new LevelCurrentViewHolder(view);
                break;
            default:
                view = layoutInflater.inflate(R.layout.level_viewholder, parent, false);
                viewHolder = new LevelViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Level level = mLevels.getLevels().get(position);

        // The holder's own view type matches the one it was created with, so the cast agrees with
        // onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case CURRENT:
                LevelCurrentViewHolder levelCurrentViewHolder = (LevelCurrentViewHolder) holder;
                levelCurrentViewHolder.setupViewHolder(level);
                break;
            default:
                LevelViewHolder levelViewHolder = (LevelViewHolder) holder;
                levelViewHolder.setupViewHolder(level);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mLevels == null ? 0 : mLevels.getLevels().size();
    }

}
