/*
 * Declares paired realmGet$ and realmSet$ accessors for nine fields: four strings, two booleans,
 * one int and two dates.
 */
package io.realm;

import java.util.Date;

public interface BannerRealmProxyInterface {
    public String realmGet$mId();
    public void realmSet$mId(String value);
    public String realmGet$mName();
    public void realmSet$mName(String value);
    public String realmGet$mType();
    public void realmSet$mType(String value);
    public String realmGet$mLink();
    public void realmSet$mLink(String value);
    public boolean realmGet$mViewed();
    public void realmSet$mViewed(boolean value);
    public int realmGet$mLikes();
    public void realmSet$mLikes(int value);
    public boolean realmGet$mDownloaded();
    public void realmSet$mDownloaded(boolean value);
    /**
     * Date and String values are object references and can be null, while the boolean and int
     * fields are primitives that always hold a value.
     */
    public Date realmGet$mInitDate();
    public void realmSet$mInitDate(Date value);
    public Date realmGet$mEndDate();
    public void realmSet$mEndDate(Date value);
}
