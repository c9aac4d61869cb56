/*
 * Row holder for the level marked as current. LevelsAdapter creates it for the current view type
 * from its own layout, and setupViewHolder fills the level and award texts with the level's name
 * and award string.
 */
package co.brirelia.tigo.levels;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.brirelia.tigo.R;

public class LevelCurrentViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    private Level mLevel;

    private TextView mLevelTxt, mAwardTxt;

    public LevelCurrentViewHolder(View view) {
        super(view);

        mContext = view.getContext();

        mLevelTxt = view.findViewById(R.id.levelTxt);
        mAwardTxt = view.findViewById(R.id.awardTxt);
    }

    /**
     * Setting up view holder with a level.
     * @param level {Level}.
     */
    public void setupViewHolder(Level level) {
        mLevel = level;

        mLevelTxt.setText(level.getName());
        mAwardTxt.setText(level.getAward());
    }

}
