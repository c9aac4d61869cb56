/*
 * Row holder for every level other than the current one. LevelsAdapter creates it from the normal
 * row layout, and setupViewHolder shows the level's name and award string in its two texts.
 */
package co.brirelia.tigo.levels;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.brirelia.tigo.R;

public class LevelViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    private Level mLevel;

    private TextView mLevelTxt, mAwardTxt;

    public LevelViewHolder(View view) {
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
