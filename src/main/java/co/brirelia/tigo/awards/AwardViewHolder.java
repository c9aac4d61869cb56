/*
 * Binds one award row: the constructor looks up the row's text views and level container once, and
 * setupViewHolder, which the adapter calls on each bind, stores the award and then fills the week
 * label, the level number with its circle background, and the message. Because holders are
 * recycled, every call rewrites all three texts and the background, so nothing from a previous
 * award survives.
 */
package co.brirelia.tigo.awards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.brirelia.tigo.R;
import co.brirelia.tigo.utils.DateUtils;
import co.brirelia.tigo.utils.ResourceUtils;

public class AwardViewHolder extends RecyclerView.ViewHolder
{
    private Context mContext;
    private Award mAward;
    private TextView mWeekTxt;
    private ViewGroup mLevelContainer;
    private TextView mLevelTxt;
    private TextView mMessageTxt;

    public AwardViewHolder(View itemView)
    {
        super(itemView);
        mContext = itemView.getContext();
        mWeekTxt = itemView.findViewById(R.id.weekTxt);
        mLevelContainer = itemView.findViewById(R.id.levelContainer);
        mLevelTxt = itemView.findViewById(R.id.levelTxt);
        mMessageTxt = itemView.findViewById(R.id.messageTxt);
    }

    public void setupViewHolder(Award award)
    {
        mAward = award;
        setupWeek();
        setupLevel();
        mMessageTxt.setText(mAward.getMessage());
    }

    private void setupWeek()
    {
        String week = mAward.getWeek();
        // The stored week key is turned into display text by DateUtils, and only the converted
        // value is shown.
        week = DateUtils.getDateFromWeekNumber(week);
        mWeekTxt.setText(week);
    }

    /**
     * Levels 4 and below get the layout's gray background back; each later branch applies only
     * when every higher threshold failed.
     */
    private void setupLevel()
    {
        // The level name carries a "nivel" prefix followed by the number
        String level = mAward.getName();
        // Lower-casing first lets every "nivel" occurrence be stripped, so "Nivel 13" becomes "
        // 13" and then "13" after trim.
        level = level.toLowerCase().replace("nivel", "").trim();
        mLevelTxt.setText(level);
        // Integer.parseInt throws NumberFormatException if anything but an integer is left, for
        // example an empty level string.
        int levelNum = Integer.parseInt(level);

        // Thresholds are checked from highest down: 13 fails here but passes the next test and
        // gets the orange circle, while 5 to 8 end up with green.
        if (levelNum > 16)
        {
            Drawable fucsia = ResourceUtils.getDrawable(mContext, R.drawable.circle_shape_color_fucsia);
            mLevelContainer.setBackground(fucsia);
        }
        else if (levelNum > 12)
        {
            Drawable orange = ResourceUtils.getDrawable(mContext, R.drawable.circle_shape_color_orange);
            mLevelContainer.setBackground(orange);
        }
        else if (levelNum > 8)
        {
            Drawable purple = ResourceUtils.getDrawable(mContext, R.drawable.circle_shape_color_purple);
            mLevelContainer.setBackground(purple);
        }
        else if (levelNum > 4)
        {
            Drawable green = ResourceUtils.getDrawable(mContext, R.drawable.circle_shape_color_green);
            mLevelContainer.setBackground(green);
        }
        else
        {
            mLevelContainer.setBackgroundResource(R.color.gray);
        }
    }
}
