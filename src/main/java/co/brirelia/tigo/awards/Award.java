/*
 * One weekly award: the week label (yyyy-ww), the level name reached ("Nivel N") and its message.
 * The natural order is by week, year first, so Awards.sortAwards puts the newest week first.
 */
package co.brirelia.tigo.awards;

public class Award implements Comparable<Award>
{
    private String mWeek;
    private String mName;
    private String mMessage;

    public Award()
    {
        mWeek = "";
        mName = "";
        mMessage = "";
    }

    public String getWeek()
    {
        return mWeek;
    }

    public void setWeek(String week)
    {
        mWeek = week;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public void setMessage(String message)
    {
        mMessage = message;
    }

    /**
     * Compares year, then week number, as numbers; a label that does not parse counts as week 0.
     */
    @Override
    public int compareTo(Award award)
    {
        return Long.compare(weekValue(mWeek), weekValue(award.getWeek()));
    }

    private static long weekValue(String week)
    {
        String[] yearAndWeek = week.split("-");
        try
        {
            return Long.parseLong(yearAndWeek[0]) * 100 + Long.parseLong(yearAndWeek[1]);
        }
        catch (RuntimeException e)
        {
            return 0;
        }
    }
}
