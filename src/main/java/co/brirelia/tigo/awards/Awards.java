/*
 * Holds the awards list that the web service fills and the adapter displays; the list starts empty
 * and can be replaced, appended to, or sorted in place.
 */
package co.brirelia.tigo.awards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Awards
{
    private List<Award> mAwards;

    public Awards()
    {
        init();
    }

    private void init()
    {
        mAwards = new ArrayList<>();
    }

    public List<Award> getAwards()
    {
        // Returns the live list, not a copy; the adapter adds to and clears it directly.
        return mAwards;
    }

    public void setAwards(List<Award> awards)
    {
        mAwards = awards;
    }

    public void addAward(Award award)
    {
        mAwards.add(award);
    }

    public void sortAwards()
    {
        // Reverse of the awards' natural order
        Collections.sort(mAwards, new Comparator<Award>()
        {
            @Override
            public int compare(Award o1, Award o2)
            {
                return (o1.compareTo(o2) * -1);
            }
        });
    }
}
