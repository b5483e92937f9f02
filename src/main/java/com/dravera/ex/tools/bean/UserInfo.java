/*
 * Holds the signed-in user's account profile and security settings, and stores or removes it
 * locally in Hawk under the "local_info" key. Saving also sets the Sentry user id from the string
 * id, and deleting clears it, so error reports follow the stored login. Integer flag fields count
 * as on only when they equal 1. Google, phone and email verification are checked by searching
 * user_securities for a matching type, not through the *_open fields.
 */
package com.dravera.ex.tools.bean;

import android.text.TextUtils;

import com.dravera.ex.data.SecurityData;
import com.orhanobut.hawk.Hawk;

import io.sentry.Sentry;
import io.sentry.protocol.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class UserInfo implements Serializable {
    public int ID;
    public String id;
    public int bank_card_bound;
    public String country_code;
    public String email;
    public int email_bound;
    public int email_open;
    public int two_step_set;
    public int two_step_open;
    public int phone_bound;
    public String last_ip;
    public int phone_open;
    public String token;
    public String email_origin;
    public String phone_origin;
    public long token_expire;
    public String phone;
    public int withdraw_password_set;
    public boolean is_otc_user;
    public String Username;
    private int country_id;
    private Boolean is_korean_white; // nullable
    private boolean withdraw_unlimited;
    /**
     * Private and never reassigned. In this class only getVerificationIsOpen reads it, so while it
     * is empty all three verification checks return false.
     */
    private final List<SecurityData> user_securities = new ArrayList<>();
    //防钓鱼码
    private String anti_phishing_code;
    /**
     * Only the value 1 means the new address lock is enabled; 0 or any other value means off.
     */
    private int lock_address_bound;
    //新地址锁
    public boolean newAddressLockIsEnable() {
        return lock_address_bound == 1;
    }

    /**
     * A linear search: a type counts as open if any entry has it, duplicates change nothing, and
     * an empty list gives false.
     */
    private boolean getVerificationIsOpen(int type) {
        for (SecurityData data : user_securities) {
            if (data.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the raw flag, whereas isStepOpen compares the same field to 1.
     */
    public int getTwoStepOpen() {
        return two_step_open;
    }

    // security type 2: Google authenticator
    public boolean googleIsOpen() {
        return getVerificationIsOpen(2);
    }

    // security type 1: phone
    public boolean phoneIsOpen() {
        return getVerificationIsOpen(1);
    }

    // security type 0: email
    public boolean emailIsOpen() {
        return getVerificationIsOpen(0);
    }

    public int getCountryId() {
        return country_id;
    }

    public boolean isBindCard() {
        return bank_card_bound == 1;
    }

    public boolean isStepSet() {
        return two_step_set == 1;
    }

    public boolean isStepOpen() {
        return two_step_open == 1;
    }

    public boolean isEmailOpen() {
        return email_open == 1;
    }

    public boolean isPhoneOpen() {
        return phone_open == 1;
    }

    public boolean isSetWithdrawPwd() {
        return withdraw_password_set == 1;
    }

    public boolean isBindEmail() {
        return email_bound == 1;
    }

    public boolean isBindPhone() {
        return phone_bound == 1;
    }

    /**
     * Phone takes priority: when both phone and email are bound the phone is returned, and with
     * neither bound the result is "".
     */
    public String getBindNum() {
        if (phone_bound == 1)
            return phone;
        else if (email_bound == 1)
            return email;
        else
            return "";
    }

    /**
     * Uses the same phone-first priority as getBindNum but returns the origin forms.
     */
    public String getBindOriginNum() {
        if (phone_bound == 1)
            return phone_origin;
        else if (email_bound == 1)
            return email_origin;
        else
            return "";
    }

    public int getBank_card_bound() {
        return bank_card_bound;
    }

    public void setBank_card_bound(int bank_card_bound) {
        this.bank_card_bound = bank_card_bound;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getEmail_bound() {
        return email_bound;
    }

    public void setEmail_bound(int email_bound) {
        this.email_bound = email_bound;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLast_ip() {
        return last_ip;
    }

    public void setLast_ip(String last_ip) {
        this.last_ip = last_ip;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPhone_bound() {
        return phone_bound;
    }

    public void setPhone_bound(int phone_bound) {
        this.phone_bound = phone_bound;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail_origin() {
        return email_origin;
    }

    public void setEmail_origin(String email_origin) {
        this.email_origin = email_origin;
    }

    public String getPhone_origin() {
        return phone_origin;
    }

    public void setPhone_origin(String phone_origin) {
        this.phone_origin = phone_origin;
    }

    public long getToken_expire() {
        return token_expire;
    }

    public void setToken_expire(long token_expire) {
        this.token_expire = token_expire;
    }

    public int getTwo_step_set() {
        return two_step_set;
    }

    public void setTwo_step_set(int two_step_set) {
        this.two_step_set = two_step_set;
    }

    public int getWithdraw_password_set() {
        return withdraw_password_set;
    }

    public void setWithdraw_password_set(int withdraw_password_set) {
        this.withdraw_password_set = withdraw_password_set;
    }

    public boolean isIs_otc_user() {
        return is_otc_user;
    }

    public void setIs_otc_user(boolean is_otc_user) {
        this.is_otc_user = is_otc_user;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public boolean isWithdraw_unlimited() {
        return withdraw_unlimited;
    }

    public void setWithdraw_unlimited(boolean withdraw_unlimited) {
        this.withdraw_unlimited = withdraw_unlimited;
    }

    public String getAnti_phishing_code() {
        return anti_phishing_code;
    }

    public void setAnti_phishing_code(String anti_phishing_code) {
        this.anti_phishing_code = anti_phishing_code;
    }

    public Boolean isKoreanWhite() {
        // A missing value maps to false, so callers always get a non-null Boolean.
        return Objects.requireNonNullElse(is_korean_white, false);
    }

    public boolean isSetAntiPhishingCode() {
        // A null code and an empty code both count as not set.
        return !TextUtils.isEmpty(anti_phishing_code);
    }

    public static UserInfo getLocalUser() {
        // Returns whatever Hawk holds under "local_info", or null when nothing has been stored.
        return Hawk.get("local_info");
    }

    public static void putLocalUser(UserInfo userInfo) {
        // Only the string id is sent to Sentry; the email, phone and token are not.
        User user = new User();
        // userInfo must be non-null: getId is called here before anything is stored, so a null
        // argument throws before Hawk is touched.
        user.setId(userInfo.getId());
        Sentry.setUser(user);
        Hawk.put("local_info", userInfo);
    }

    public static void deleteLocalUser() {
        // Clears the Sentry user first, so later error reports are not tied to the removed
        // account.
        Sentry.setUser(null);
        Hawk.delete("local_info");
    }


}
