/*
 * Holds the single logged-in account and logs in through several provider-specific entry points.
 * Each entry point checks its required arguments, reports BAD_DATA with a null account ID if any
 * is null, and otherwise calls the shared login with a fixed AccountType, an UNKNOWN gender and an
 * empty string for each field it does not use. login sends registerLoginID, and only a returned
 * account whose error code is NONE is stored and reported as complete. The getters read the stored
 * account and return null until a login succeeds.
 */
package com.zalvebex.login;

import com.zalvebex.FuseError;
import com.zalvebex.FuseSDKListener;
import com.zalvebex.api.API;
import com.zalvebex.api.Action;
import com.zalvebex.api.Response;
import com.zalvebex.player.Gender;

public class LoginManager {

    private final API mApi;
    private final FuseSDKListener mListener;

    /**
     * A failed login leaves any earlier account in place, and a later successful login replaces
     * it.
     */
    private Account mLoggedInAccount = null;

    public LoginManager(API api, FuseSDKListener listener) {

        mApi = api;
        mListener = listener;
    }

    public String getLoggedInFuseID() {

        return mLoggedInAccount != null ? mLoggedInAccount.fuseId : null;
    }

    public String getOriginalAccountID() {

        return mLoggedInAccount != null ? mLoggedInAccount.accountId : null;
    }

    public AccountType getOriginalAccountType() {

        return mLoggedInAccount != null ? mLoggedInAccount.accountType : null;
    }

    public String getOriginalAccountAlias() {

        return mLoggedInAccount != null ? mLoggedInAccount.alias : null;
    }

    public void loginWithFacebook(String userID, String alias, String accessToken) {

        if(userID == null || alias == null || accessToken == null) {
            mListener.accountLoginError(null, FuseError.BAD_DATA);
            return;
        }

        // Facebook is the only entry point besides Google Play that passes a real access token.
        login(userID, alias, Gender.UNKNOWN, accessToken, AccountType.FUSE_FACEBOOK);
    }

    public void loginWithTwitter(String userID, String alias) {

        if(userID == null || alias == null) {
            mListener.accountLoginError(null, FuseError.BAD_DATA);
            return;
        }

        login(userID, alias, Gender.UNKNOWN, "", AccountType.FUSE_TWITTER);
    }

    public void loginWithFuse(String userID, String alias) {

        if(userID == null || alias == null) {
            mListener.accountLoginError(null, FuseError.BAD_DATA);
            return;
        }

        login(userID, alias, Gender.UNKNOWN, "", AccountType.FUSE_USER);
    }


    public void loginWithEmail(String userID, String alias) {

        if(userID == null || alias == null) {
            mListener.accountLoginError(null, FuseError.BAD_DATA);
            return;
        }

        login(userID, alias, Gender.UNKNOWN, "", AccountType.FUSE_EMAIL);
    }

    public void loginWithDevice(String deviceID) {

        if(deviceID == null) {
            mListener.accountLoginError(null, FuseError.BAD_DATA);
            return;
        }

        // The device ID travels as the alias while the user ID is empty; for example,
        // loginWithDevice("d1") sends userID "" and alias "d1".
        login("", deviceID, Gender.UNKNOWN, "", AccountType.FUSE_DEVICE_ID);
    }

    public void loginWithGooglePlay(String userToken, String accountID) {

        if(userToken == null || accountID == null) {
            mListener.accountLoginError(null, FuseError.BAD_DATA);
            return;
        }

        // The account ID becomes the alias and the user token becomes the access token.
        login("", accountID, Gender.UNKNOWN, userToken, AccountType.FUSE_GOOGLE_PLAY);
    }

    /**
     * This method is package-private and does no null checks of its own, so its callers must
     * validate the arguments.
     */
    void login(final String userID, final String userAlias, Gender userGender, String accessToken, AccountType acctType) {

        mApi.registerLoginID(userID,
                             acctType.value(),
                             userAlias,
                             userGender.value(),
                             accessToken,
                             new Action.ActionListener<LoginManager>(LoginManager.this) {
                                 @Override
                                 public void onActionRequestCompleted(LoginManager mgr, Response response) {

                                     Account acct = response.userAccount;

                                     // A response with no account is reported as SERVER_ERROR with
                                     // a null account ID.
                                     if (acct == null) {
                                         mListener.accountLoginError(null, FuseError.SERVER_ERROR);
                                     } else if (acct.errorCode == FuseError.NONE) {
                                         // The alias is overwritten with the one sent, so for a
                                         // device login getOriginalAccountAlias returns the device
                                         // ID.
                                         acct.setAlias(userAlias);
                                         // The account is stored before the listener is notified,
                                         // so the getters already work inside that callback.
                                         mgr.setLoggedInAccount(acct);
                                         mListener.accountLoginComplete(acct.accountType.value(), acct.accountId);
                                     } else {
                                         // A server-side error code is reported with the returned
                                         // account ID, and the stored account is left unchanged.
                                         mListener.accountLoginError(acct.accountId, acct.errorCode);
                                     }
                                 }

                                 @Override
                                 public void onActionRequestFailed(LoginManager mgr, FuseError error) {

                                     mListener.accountLoginError(null, error);
                                 }
                             });
    }

    /**
     * No validation is done here, so passing null clears the logged-in state.
     */
    public void setLoggedInAccount(Account acct) {

        mLoggedInAccount = acct;
    }

    public Account getAccount() {
        // Unlike getFriendsList, this returns the stored object itself rather than a copy.
        return mLoggedInAccount;
    }
}
