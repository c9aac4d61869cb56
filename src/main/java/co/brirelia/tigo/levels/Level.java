/*
 * Plain data holder for one level: its id, code, display name, impression range, numeric prize and
 * award text. It also defines an ordering by minimum impressions, which Levels uses when sorting
 * its list.
 */
package co.brirelia.tigo.levels;

public class Level {

    private String mId;
    private int mCode;
    private String mName;
    private int mMinImpressions;
    private int mMaxImpressions;
    private double mPrize;
    private String mAward;

    /**
     * Starts with empty strings and zeros, so the getters return non-null values until a setter
     * stores null.
     */
    public Level() {
        init();
    }

    /**
     * Initializing object data.
     */
    private void init() {
        mId = "";
        mCode = 0;
        mName = "";
        mMinImpressions = 0;
        mMaxImpressions = 0;
        mPrize = 0;
        mAward = "";
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getMaxImpressions() {
        return mMaxImpressions;
    }

    public void setMaxImpressions(int maxImpressions) {
        mMaxImpressions = maxImpressions;
    }

    public double getPrize() {
        return mPrize;
    }

    public void setPrize(double prize) {
        mPrize = prize;
    }

    public String getAward() {
        return mAward;
    }

    public void setAward(String award) {
        mAward = award;
    }

    /**
     * Comparing another level.
     * @param compare {Level}.
     * @return {int}.
     */
    public int compareTo(Level compare) {
        // Returns the difference of minimum impressions: negative when this level needs fewer,
        // zero when equal and positive otherwise, so 100 against 250 gives -150. The sign is right
        // only while the difference fits in an int.
        return mMinImpressions - compare.getMinImpressions();
    }

    public int getMinImpressions() {
        return mMinImpressions;
    }

    public void setMinImpressions(int minImpressions) {
        mMinImpressions = minImpressions;
    }

}
