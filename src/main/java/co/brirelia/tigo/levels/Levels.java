/*
 * Holds a levels reply: the user's view count, the index of the current level and the level list.
 * setCurrent only accepts an index inside the list, so levels must be added before the current
 * index is set. sortLevels orders the list by minimum impressions and keeps the current index on
 * the same level by finding it again by id.
 */
package co.brirelia.tigo.levels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Levels {

    private int mViews;
    private Integer mCurrent;
    private List<Level> mLevels;

    public Levels() {
        init();
    }

    /**
     * Initializing object data.
     */
    private void init() {
        mViews = 0;
        mCurrent = null;
        mLevels = new ArrayList<>();
    }

    public int getViews() {
        return mViews;
    }

    public void setViews(int views) {
        // Negative counts are ignored and leave the previous value.
        if (views >= 0) {
            mViews = views;
        }
    }

    public Integer getCurrent() {
        return mCurrent;
    }

    public void setCurrent(int current) {
        if ((current >= 0) && (current < mLevels.size())) {
            mCurrent = current;
        }
    }

    public List<Level> getLevels() {
        return mLevels;
    }

    public void setLevels(List<Level> levels) {
        // Stores the given list itself, so later changes the caller makes to that list show here.
        mLevels = levels;
    }

    public void addLevel(Level level) {
        mLevels.add(level);
    }

    public void sortLevels() {
        String positionId = "";

        if (mCurrent != null) {
            positionId = mLevels.get(mCurrent).getId();
        }

        Collections.sort(
                mLevels,
                new Comparator<Level>() {
                    @Override
                    public int compare(Level o1, Level o2) {
                        return o1.compareTo(o2);
                    }
                }
        );

        // For example, [B (min 100), A (min 0)] with current 0 on B becomes [A, B] with current 1.
        // With no current, or a current level whose id is empty, the index is left as it was.
        if (!positionId.isEmpty()) {
            mCurrent = getLevelPosition(positionId);
        }
    }

    /**
     * Getting level position.
     * @param levelId {String}.
     * @return {Integer}.
     */
    public Integer getLevelPosition(String levelId) {
        // The match ignores case, the first match wins when ids repeat, and null means no match.
        Integer position = null;

        for (int i = 0; i < mLevels.size(); i++) {
            if (mLevels.get(i).getId().equalsIgnoreCase(levelId)) {
                position = i;
                break;
            }
        }

        return position;
    }

}
