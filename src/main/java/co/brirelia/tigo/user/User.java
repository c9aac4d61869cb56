/*
 * The logged user as the Session stores it: server id, phone number and upper-cased country ISO.
 */
package co.brirelia.tigo.user;

public class User {

    private String mId;
    private String mPhone;
    private String mCountryISO;

    public User() {
        mId = "";
        mPhone = "";
        mCountryISO = "";
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getCountryISO() {
        return mCountryISO;
    }

    public void setCountryISO(String countryISO) {
        mCountryISO = countryISO;
    }
}
