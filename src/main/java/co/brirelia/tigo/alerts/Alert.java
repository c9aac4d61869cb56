/*
 * One alert (notification) from the server: id, title, text, state (1 is shown as read) and its
 * creation date. The natural order is by creation date, so Alerts.sortAlerts puts the newest first.
 */
package co.brirelia.tigo.alerts;

import java.util.Date;

public class Alert implements Comparable<Alert> {

    private String mId;
    private String mTitle;
    private String mText;
    private int mState;
    private Date mCreated;

    public Alert() {
        mId = "";
        mTitle = "";
        mText = "";
        mState = 0;
        mCreated = new Date(0);
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public Date getCreated() {
        return mCreated;
    }

    public void setCreated(Date created) {
        mCreated = created;
    }

    @Override
    public int compareTo(Alert alert) {
        return mCreated.compareTo(alert.getCreated());
    }
}
