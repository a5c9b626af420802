// Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in Google account's details. There
// is no Google account here; a test makes one with the public constructor and hands it to
// GoogleSignIn.setTestAccount. The account also carries the birthday the People service holds for
// it (any part may be null), which AndroidHttp's stand-in transport answers with.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String idToken;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final Integer birthDay;
    private final Integer birthMonth;
    private final Integer birthYear;

    /** For tests: an account, and its People birthday (day 1-31, month 1-12, year; each may be null). */
    public GoogleSignInAccount(String id, String email, String idToken, String displayName,
                               String givenName, String familyName,
                               Integer birthDay, Integer birthMonth, Integer birthYear) {
        this.id = id;
        this.email = email;
        this.idToken = idToken;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.birthDay = birthDay;
        this.birthMonth = birthMonth;
        this.birthYear = birthYear;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    /** Stand-in only (read by the People transport): the birthday the People service holds. */
    public Integer getPeopleBirthDay() {
        return birthDay;
    }

    public Integer getPeopleBirthMonth() {
        return birthMonth;
    }

    public Integer getPeopleBirthYear() {
        return birthYear;
    }
}
