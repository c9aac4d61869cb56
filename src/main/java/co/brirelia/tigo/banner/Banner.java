/*
 * Stores a banner as a Realm object and wraps every read and write of banners. The static queries
 * return banners that have a downloaded picture, whose init and end dates surround the current
 * time, and whose type passes the filter that bannerTypes builds from three category flags. Each
 * static update helper runs its setter inside executeTransaction, because a managed object may
 * only change during a Realm write transaction. setLikes keeps the like count within fixed bounds.
 */
package co.brirelia.tigo.banner;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Banner extends RealmObject {
    @Ignore public static final String DEFAULT_ID = "-K14yDd9zYQsPWmNDW1A";
    @Ignore public static final String DEFAULT_LINK = "http://www.telco.example";

    /**
     * Type codes stored in mType. TYPE_NONE is the only type matched when the caller enables none
     * of the three categories.
     */
    @Ignore public static final String TYPE_NONE = "0";
    @Ignore public static final String TYPE_FACT = "1";
    @Ignore public static final String TYPE_FUN_FACT = "2";
    @Ignore public static final String TYPE_NEWS = "3";

    /**
     * Inclusive bounds that setLikes clamps the like count to.
     */
    @Ignore private static final int MIN_LIKES = -100;
    @Ignore private static final int MAX_LIKES = 100;

    @PrimaryKey
    protected String mId;

    protected String mName;
    protected String mLink;

    @Index
    protected String mType;

    /**
     * Realm ignores this field, so it is never persisted and is empty on any banner loaded from a
     * query.
     */
    @Ignore
    protected String mPicture;

    /**
     * Set through updateDownloaded. Only banners with this flag set are returned by
     * getAllNotDisplayed and getAllToDisplay.
     */
    @Index
    protected boolean mDownloaded; // picture

    @Index
    protected boolean mViewed;

    protected int mLikes;

    @Index
    protected Date mInitDate;

    @Index
    protected Date mEndDate;

    public Banner() {
        super();
        init();
    }

    /**
     * Every string starts empty rather than null, and both dates start null.
     */
    private void init() {
        mId = "";
        mName = "";
        mPicture = "";
        mLink = "";
        mType = "";
        mDownloaded = false;
        mViewed = false;
        mLikes = 0;
        mInitDate = null;
        mEndDate = null;
    }

    /**
     * Returns null when no stored banner has this primary key.
     */
    public static Banner findById(String id, Realm realm) {
        return realm.where(Banner.class).equalTo("mId", id).findFirst();
    }

    public static RealmResults<Banner> getAll(Realm realm) {
        return realm.where(Banner.class).findAll();
    }

    public static RealmResults<Banner> getAllNoDownloaded(Realm realm) {
        return realm.where(Banner.class).equalTo("mDownloaded", false).findAll();
    }

    /**
     * Finds banners that are downloaded, not yet viewed, and have mInitDate <= now <= mEndDate,
     * with both ends inclusive, narrowed to the enabled types.
     */
    public static RealmResults<Banner> getAllNotDisplayed(Realm realm, boolean bannerTypeFacts, boolean bannerTypeFunFacts,
        boolean bannerTypeNews) {

        RealmQuery<Banner> query = realm.where(Banner.class)
            .equalTo("mDownloaded", true)
            .equalTo("mViewed", false)
            .lessThanOrEqualTo("mInitDate", new Date())
            .greaterThanOrEqualTo("mEndDate", new Date());

        query = bannerTypes(query, bannerTypeFacts, bannerTypeFunFacts, bannerTypeNews);

        return query.findAll();
    }

    /**
     * Adds a type filter to the given query in place and returns the same query. The or() calls go
     * only between conditions that are actually added. For example, facts=true, funFacts=false,
     * news=true gives (type=="1" OR type=="3"), and funFacts=true, news=true gives (type=="2" OR
     * type=="3"). With all three flags false, only TYPE_NONE banners match.
     */
    private static RealmQuery<Banner> bannerTypes(RealmQuery<Banner> query, boolean bannerTypeFacts, boolean bannerTypeFunFacts,
        boolean bannerTypeNews) {

        if (bannerTypeFacts || bannerTypeFunFacts || bannerTypeNews) {
            query.beginGroup();

            if (bannerTypeFacts)
                query.equalTo("mType", Banner.TYPE_FACT);

            if (bannerTypeFacts && (bannerTypeFunFacts || bannerTypeNews))
                query.or();

            if (bannerTypeFunFacts)
                query.equalTo("mType", Banner.TYPE_FUN_FACT);

            if (bannerTypeFunFacts && bannerTypeNews)
                query.or();

            if (bannerTypeNews)
                query.equalTo("mType", Banner.TYPE_NEWS);

            query.endGroup();
        } else {
            query.equalTo("mType", Banner.TYPE_NONE);
        }

        return query;
    }

    /**
     * Uses the same filters as getAllNotDisplayed but also includes viewed banners. sort returns
     * new results ordered from most to fewest likes, which is why result is reassigned.
     */
    public static RealmResults<Banner> getAllToDisplay(Realm realm, boolean bannerTypeFacts, boolean bannerTypeFunFacts,
        boolean bannerTypeNews) {

        RealmQuery<Banner> query = realm.where(Banner.class)
            .equalTo("mDownloaded", true)
            .lessThanOrEqualTo("mInitDate", new Date())
            .greaterThanOrEqualTo("mEndDate", new Date());

        query = bannerTypes(query, bannerTypeFacts, bannerTypeFunFacts, bannerTypeNews);

        RealmResults<Banner> result = query.findAll();
        result = result.sort("mLikes", Sort.DESCENDING);

        return result;
    }

    /**
     * Copies only the name, link, type and dates onto the stored banner. The id, downloaded and
     * viewed flags and likes of bannerOld stay unchanged, and bannerNew may be unmanaged.
     */
    public static void updateItem(final Banner bannerOld, final Banner bannerNew, Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                bannerOld.setName(bannerNew.getName());
                bannerOld.setLink(bannerNew.getLink());
                bannerOld.setType(bannerNew.getType());
                bannerOld.setInitDate(bannerNew.getInitDate());
                bannerOld.setEndDate(bannerNew.getEndDate());
            }
        });
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public Date getInitDate() {
        return mInitDate;
    }

    public void setInitDate(Date initDate) {
        mInitDate = initDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public void setEndDate(Date endDate) {
        this.mEndDate = endDate;
    }

    public static void updateDownloaded(final boolean downloaded, final Banner banner, Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                banner.setDownloaded(downloaded);
            }
        });
    }

    public static void updateViewed(final boolean viewed, final Banner banner, Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                banner.setViewed(viewed);
            }
        });
    }

    /**
     * Goes through setLikes, so the stored value is clamped even when the caller passes an
     * out-of-range count.
     */
    public static void updateLikes(final int likes, final Banner banner, Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                banner.setLikes(likes);
            }
        });
    }

    public static void deleteItem(final Banner banner, Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                banner.deleteFromRealm();
            }
        });
    }

    /**
     * copyToRealm stores the unmanaged banner. Realm rejects it when a banner with the same mId
     * already exists.
     */
    public static void insertItem(final Banner banner, Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealm(banner);
            }
        });
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getPicture() {
        return mPicture;
    }

    public void setPicture(String picture) {
        mPicture = picture;
    }

    public boolean isDownloaded() {
        return mDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        mDownloaded = downloaded;
    }

    public boolean isViewed() {
        return mViewed;
    }

    public void setViewed(boolean viewed) {
        mViewed = viewed;
    }

    public int getLikes() {
        return mLikes;
    }

    /**
     * Clamps before storing. For example, 101 becomes 100, -150 becomes -100, and 42 stays 42.
     */
    public void setLikes(int likes) {
        if (likes < MIN_LIKES)
            likes = MIN_LIKES;
        else if (likes > MAX_LIKES)
            likes = MAX_LIKES;

        this.mLikes = likes;
    }

}
