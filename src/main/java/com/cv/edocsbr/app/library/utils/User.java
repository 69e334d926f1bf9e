/*
 * Keeps the signed-in user's profile as string entries plus one boolean flag in the app's default
 * SharedPreferences, so a User built from any Context of the app sees the same values. login
 * writes every field through one editor and applies it. The getters read fields back through get,
 * with "" as the default, and the setters overwrite single fields after a profile edit.
 * clearUserData empties the whole default store, not only the keys written here. Every write uses
 * apply, so readers in this process see the new value at once while the disk write happens later.
 */
package com.cv.edocsbr.app.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The signed-in user, kept in the default SharedPreferences of the given Context (the store Prefs
 * is built on). Every text field reads as "" until it is set; logInState holds from login until
 * clearUserData.
 */
public class User {

    private final SharedPreferences prefs;

    public User(Context context) {
        // getDefaultSharedPreferences resolves to the same per-package file for any Context of the
        // app, so a User made in one activity reads what another stored.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private String get(String key) {
        // A missing key reads as "", so callers cannot tell an unset field from one stored empty.
        return prefs.getString(key, "");
    }

    private void set(String key, String value) {
        // apply returns at once and saves in the background; the new value is already readable
        // through prefs when this returns.
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Positional, as WebAppInterface passes them: 0 login type ("normal" or "fb"), 1 id,
     * 2 fullname, 3 avatar, 4 phone, 5 first name, 6 last name, 7 address, 8 position,
     * 9 citizen id, 10 government, 11 province, 12 checked, 13 gender, 15 user class,
     * 16 authen token; 14 and 17 to 23 are unused.
     */
    public void login(String logInType, String userId, String fullname, String avatar, String phone,
                      String fname, String lname, String address, String position, String citizenId,
                      String government, String province, String checked, String gender, String unused14,
                      String userClass, String authenToken, String unused17, String unused18,
                      String unused19, String unused20, String unused21, String unused22, String unused23) {
        // All keys go through one editor so the login flag and the fields land together. The
        // unused positional arguments are dropped. putString with a null value removes that key,
        // so a null argument later reads back as "".
        prefs.edit()
                .putBoolean("logInState", true)
                .putString("logInType", logInType)
                .putString("userId", userId)
                .putString("userFullname", fullname)
                .putString("userAvatar", avatar)
                .putString("userPhone", phone)
                .putString("userFname", fname)
                .putString("userLname", lname)
                .putString("userAddress", address)
                .putString("userPosition", position)
                .putString("userCitizenID", citizenId)
                .putString("userGovernment", government)
                .putString("userProvince", province)
                .putString("userChecked", checked)
                .putString("userGender", gender)
                .putString("userClass", userClass)
                .putString("userAuthenToken", authenToken)
                .apply();
    }

    public void clearUserData() {
        // clear drops every key in the default store, logInState included, so getLogInState
        // returns false afterwards.
        prefs.edit().clear().apply();
    }

    public boolean getLogInState() {
        // Defaults to false, so a fresh install or a cleared store reads as signed out.
        return prefs.getBoolean("logInState", false);
    }

    public String getLogInType() {
        return get("logInType");
    }

    public String getUserId() {
        return get("userId");
    }

    public String getUserClass() {
        return get("userClass");
    }

    public String getUserAuthenToken() {
        return get("userAuthenToken");
    }

    public String getUserChecked() {
        return get("userChecked");
    }

    public String getUserPhone() {
        return get("userPhone");
    }

    public String getUserFullname() {
        return get("userFullname");
    }

    /**
     * Each setter changes only its own key and leaves logInState alone, so it writes even when
     * nobody is signed in.
     */
    public void setUserFullname(String value) {
        set("userFullname", value);
    }

    public String getUserAvatar() {
        return get("userAvatar");
    }

    public void setUserAvatar(String value) {
        set("userAvatar", value);
    }

    public String getUserFname() {
        return get("userFname");
    }

    public void setUserFname(String value) {
        set("userFname", value);
    }

    public String getUserLname() {
        return get("userLname");
    }

    public void setUserLname(String value) {
        set("userLname", value);
    }

    public String getUserAddress() {
        return get("userAddress");
    }

    public void setUserAddress(String value) {
        set("userAddress", value);
    }

    public String getUserPosition() {
        return get("userPosition");
    }

    public void setUserPosition(String value) {
        set("userPosition", value);
    }

    public String getUserCitizenID() {
        return get("userCitizenID");
    }

    public void setUserCitizenID(String value) {
        set("userCitizenID", value);
    }

    public String getUserGovernment() {
        return get("userGovernment");
    }

    public void setUserGovernment(String value) {
        set("userGovernment", value);
    }

    public String getUserProvince() {
        return get("userProvince");
    }

    public void setUserProvince(String value) {
        set("userProvince", value);
    }

    public String getUserGender() {
        return get("userGender");
    }

    public void setUserGender(String value) {
        set("userGender", value);
    }
}
