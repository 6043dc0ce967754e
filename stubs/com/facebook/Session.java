/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.Session): a session with the sign-in
 * service. Opening it signs in the graph's one local user (LocalGraph) at once, with no login
 * screen; publish permissions are granted when asked. Each change of state is reported to the
 * status callbacks on the main thread. A session keeps its token only in the saved-state Bundle
 * (saveSession / restoreSession).
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session
{
	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest
	{
		private StatusCallback mCallback;

		public OpenRequest(Activity activity)
		{
		}

		public OpenRequest setCallback(StatusCallback callback)
		{
			mCallback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest
	{
		private final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions)
		{
			mPermissions = new ArrayList<String>(permissions);
		}

		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience)
		{
			return this;
		}

		public NewPermissionsRequest setRequestCode(int requestCode)
		{
			return this;
		}
	}

	private static final String SAVED_KEY = "com.facebook.Session.saved";

	private static Session sActiveSession;

	private SessionState mState = SessionState.CREATED;
	private final List<String> mPermissions = new ArrayList<String>();
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public Session(Context context)
	{
	}

	public static synchronized Session getActiveSession()
	{
		return sActiveSession;
	}

	public static synchronized void setActiveSession(Session session)
	{
		sActiveSession = session;
	}

	/** Makes a new session the active one and opens it. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public static void saveSession(Session session, Bundle bundle)
	{
		if (session == null || bundle == null)
			return;
		Bundle saved = new Bundle();
		saved.putBoolean("token", session.isOpened());
		saved.putStringArrayList("permissions", new ArrayList<String>(session.mPermissions));
		bundle.putBundle(SAVED_KEY, saved);
	}

	/** Null when the bundle holds no saved session; a saved open one comes back with its token loaded. */
	public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy, StatusCallback callback, Bundle bundle)
	{
		Bundle saved = bundle == null ? null : bundle.getBundle(SAVED_KEY);
		if (saved == null)
			return null;
		Session session = new Session(context);
		if (saved.getBoolean("token"))
		{
			session.mState = SessionState.CREATED_TOKEN_LOADED;
			session.mPermissions.addAll(saved.getStringArrayList("permissions"));
		}
		session.addCallback(callback);
		return session;
	}

	public synchronized SessionState getState()
	{
		return mState;
	}

	public boolean isOpened()
	{
		return getState().isOpened();
	}

	public boolean isClosed()
	{
		return getState().isClosed();
	}

	public synchronized List<String> getPermissions()
	{
		return new ArrayList<String>(mPermissions);
	}

	public synchronized void addCallback(StatusCallback callback)
	{
		if (callback != null && !mCallbacks.contains(callback))
			mCallbacks.add(callback);
	}

	public synchronized void removeCallback(StatusCallback callback)
	{
		mCallbacks.remove(callback);
	}

	/** Signs in the local user. Only a session that was never opened can be opened. */
	public void openForRead(OpenRequest openRequest)
	{
		synchronized (this)
		{
			if (mState != SessionState.CREATED && mState != SessionState.CREATED_TOKEN_LOADED)
				throw new UnsupportedOperationException("Only a new session can be opened");
			if (openRequest != null)
				addCallback(openRequest.mCallback);
		}
		setState(SessionState.OPENED);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest)
	{
		synchronized (this)
		{
			if (!mState.isOpened())
				throw new UnsupportedOperationException("Permissions can only be asked for on an open session");
			for (String permission : newPermissionsRequest.mPermissions)
				if (!mPermissions.contains(permission))
					mPermissions.add(permission);
		}
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	/** No login screen or permission screen is ever started, so no result belongs to the session. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public void closeAndClearTokenInformation()
	{
		synchronized (this)
		{
			mPermissions.clear();
		}
		setState(SessionState.CLOSED);
	}

	private void setState(final SessionState state)
	{
		final List<StatusCallback> callbacks;
		synchronized (this)
		{
			mState = state;
			callbacks = new ArrayList<StatusCallback>(mCallbacks);
		}
		mHandler.post(new Runnable()
		{
			public void run()
			{
				for (StatusCallback callback : callbacks)
					callback.call(Session.this, state, null);
			}
		});
	}
}
