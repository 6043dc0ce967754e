/*
 * Wraps the asynchronous friend actions of an API object and reports their results to one
 * FuseSDKListener. Each action method first checks its arguments, and on a null argument it
 * reports INVALID_REQUEST to the listener at once without sending a request. Otherwise it sends
 * the request with an anonymous callback that turns either the response or the failure into
 * exactly one listener call. Only the friends-list update stores state, in mFriends, which the
 * getter hands out as a copy. The two notification methods send with a null callback and return
 * silently on null input, so their outcome is never reported.
 */
package com.zalvebex.login;

import com.zalvebex.FuseError;
import com.zalvebex.FuseSDKListener;
import com.zalvebex.api.API;
import com.zalvebex.api.Action;
import com.zalvebex.api.ActionType;
import com.zalvebex.api.Response;
import com.zalvebex.player.Player;

import java.util.ArrayList;

public class FriendsListManager {

    /**
     * Both dependencies are fixed at construction, and the listener receives every reported result
     * of this class.
     */
    private final API mApi;
    private final FuseSDKListener mListener;

    /**
     * Null until a successful update or a setFriends call; each update replaces the whole list
     * rather than merging into it.
     */
    private ArrayList<Player> mFriends;

    public FriendsListManager(API api, FuseSDKListener listener) {

        this.mApi = api;
        mListener = listener;
    }

    public void updateFriendsList(Account account) {

        // A null account skips the request and reports INVALID_REQUEST synchronously.
        if(account == null) {
            mListener.friendsListError(FuseError.INVALID_REQUEST);
            return;
        }

        // The callback is built with this and gets it back as mgr, so the new list is stored
        // through mgr.
        mApi.getUpdatedFriendsList(account.accountId, account.accountType.value(), new Action.ActionListener<FriendsListManager>(this) {
            @Override
            public void onActionRequestCompleted(FriendsListManager mgr, Response response) {
                // An error keyed by GET_FRIENDS_LIST takes priority over any friends data; errors
                // for other action types are ignored here and fall through to the friends check.
                if (response.errors != null && response.errors.containsKey(ActionType.GET_FRIENDS_LIST)) {
                    mListener.friendsListError(response.errors.get(ActionType.GET_FRIENDS_LIST));
                } else {
                    // With no matching error and no friends field, the result is reported as
                    // SERVER_ERROR and the stored list is left as it was.
                    if(response.friends == null) {
                        mListener.friendsListError(FuseError.SERVER_ERROR);
                    } else {
                        mgr.setFriends(response.friends);
                        // The listener receives a copy, so changes it makes to that list do not
                        // alter mFriends.
                        mListener.friendsListUpdated(mgr.getFriendsList());
                    }
                }
            }

            @Override
            public void onActionRequestFailed(FriendsListManager mgr, FuseError error) {
                // A failed request forwards its error unchanged and keeps the previously stored
                // list.
                mListener.friendsListError(error);
            }
        });
    }

    public ArrayList<Player> getFriendsList() {

        // The copy is shallow, so the Player objects are shared with the stored list. Callers get
        // null, not an empty list, before any list has been stored.
        return mFriends != null ? new ArrayList<Player>(mFriends) : null;
    }

    public void setFriends(ArrayList<Player> friends) {

        // The caller's list is stored by reference, so later changes the caller makes to it show
        // up in getFriendsList.
        mFriends = friends;
    }

    public void addFriend(Account acct, final String friendID) {

        // friendID may itself be null here, so the listener can receive a null ID together with
        // INVALID_REQUEST.
        if(acct == null || friendID == null) {
            mListener.friendAdded(friendID,  FuseError.INVALID_REQUEST);
            return;
        }

        mApi.addFriend(acct.accountId, acct.accountType.value(), friendID, new Action.ActionListener<FriendsListManager>(this) {
            @Override
            public void onActionRequestCompleted(FriendsListManager mgr, Response response) {

                // The first per-friend error whose fuseId equals friendID decides the result, and
                // entries for other IDs are skipped. For example, with errors for "b" and then
                // "a", a request for "a" reports the error for "a".
                if (response.friendActionErrors != null) {
                    for(FriendActionError error : response.friendActionErrors) {
                        if(error.fuseId.equals(friendID)) {
                            mListener.friendAdded(friendID,  error.error);
                            return;
                        }
                    }
                }

                // Success is reported both when the error list is absent and when it has no entry
                // for this friend.
                mListener.friendAdded(friendID,  FuseError.NONE);
            }

            @Override
            public void onActionRequestFailed(FriendsListManager mgr, FuseError error) {
                mListener.friendAdded(friendID,  error);
            }
        });
    }

    public void removeFriend(Account acct, final String friendID) {

        if(acct == null || friendID == null) {
            // The null checks and error matching follow the same scheme as addFriend.
            mListener.friendRemoved(friendID,  FuseError.INVALID_REQUEST);
            return;
        }

        mApi.removeFriend(acct.accountId, acct.accountType.value(), friendID, new Action.ActionListener<FriendsListManager>(this) {
            @Override
            public void onActionRequestCompleted(FriendsListManager mgr, Response response) {
                if (response.friendActionErrors != null) {
                    for(FriendActionError error : response.friendActionErrors) {
                        if(error.fuseId.equals(friendID)) {
                            mListener.friendRemoved(friendID,  error.error);
                            return;
                        }
                    }
                }

                mListener.friendRemoved(friendID, FuseError.NONE);
            }

            @Override
            public void onActionRequestFailed(FriendsListManager mgr, FuseError error) {
                mListener.friendRemoved(friendID, error);
            }
        });
    }

    public void acceptFriend(Account acct, final String friendID) {

        if(acct == null || friendID == null) {
            // Same checks as addFriend, reported through friendAccepted.
            mListener.friendAccepted(friendID,  FuseError.INVALID_REQUEST);
            return;
        }

        mApi.acceptFriend(acct.accountId, acct.accountType.value(), friendID, new Action.ActionListener<FriendsListManager>(this) {
            @Override
            public void onActionRequestCompleted(FriendsListManager mgr, Response response) {
                if (response.friendActionErrors != null) {
                    for(FriendActionError error : response.friendActionErrors) {
                        if(error.fuseId.equals(friendID)) {
                            mListener.friendAccepted(friendID,  error.error);
                            return;
                        }
                    }
                }

                mListener.friendAccepted(friendID, FuseError.NONE);
            }

            @Override
            public void onActionRequestFailed(FriendsListManager mgr, FuseError error) {
                mListener.friendAccepted(friendID,  error);
            }
        });
    }

    public void rejectFriend(Account acct, final String friendID) {

        if(acct == null || friendID == null) {
            // Same checks as addFriend, reported through friendRejected.
            mListener.friendRejected(friendID,  FuseError.INVALID_REQUEST);
            return;
        }

        mApi.rejectFriend(acct.accountId, acct.accountType.value(), friendID, new Action.ActionListener<FriendsListManager>(this) {
            @Override
            public void onActionRequestCompleted(FriendsListManager mgr, Response response) {
                if (response.friendActionErrors != null) {
                    for(FriendActionError error : response.friendActionErrors) {
                        if(error.fuseId.equals(friendID)) {
                            mListener.friendRejected(friendID,  error.error);
                            return;
                        }
                    }
                }

                mListener.friendRejected(friendID, FuseError.NONE);
            }

            @Override
            public void onActionRequestFailed(FriendsListManager mgr, FuseError error) {
                mListener.friendRejected(friendID,  error);
            }
        });
    }

    public void migrateFriends(Account acct, final String fuseID) {

        if(acct == null || fuseID == null) {
            mListener.friendsMigrated(fuseID,  FuseError.INVALID_REQUEST);
            return;
        }

        mApi.migrateFriends(acct.accountId, acct.accountType.value(), fuseID, new Action.ActionListener<FriendsListManager>(this) {
            @Override
            public void onActionRequestCompleted(FriendsListManager mgr, Response response) {
                if (response.friendActionErrors != null) {
                    for(FriendActionError error : response.friendActionErrors) {
                        // Errors are matched against the fuseID argument, not against the
                        // account's own ID.
                        if(error.fuseId.equals(fuseID)) {
                            mListener.friendsMigrated(fuseID,  error.error);
                            return;
                        }
                    }
                }

                mListener.friendsMigrated(fuseID,  FuseError.NONE);
            }

            @Override
            public void onActionRequestFailed(FriendsListManager mgr, FuseError error) {
                mListener.friendsMigrated(fuseID, error);
            }
        });
    }

    public void sendNotificationToFriend(Account acct, String friendID, String notification) {

        // Notifications have no listener callback, so invalid input is dropped without any report.
        if(acct == null || friendID == null || notification == null) {
            return;
        }

        // With a null callback, the outcome of the send is not observed by this class.
        mApi.sendPushNotificationToFriend(acct.accountId, acct.accountType.value(), friendID, notification, null);
    }

    public void sendNotificationToAllFriends(Account acct, String notification) {

        if(acct == null || notification == null) {
            return;
        }

        // Same as the single-friend notification, but sent to every friend of the account.
        mApi.sendPushNotificationToAllFriends(acct.accountId, acct.accountType.value(), notification, null);
    }
}
