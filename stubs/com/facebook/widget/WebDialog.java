/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.widget.WebDialog): the sign-in
 * service's dialog. For "apprequests" it shows the message and offers the friends of the
 * in-memory graph (LocalGraph), one check box each (tagged with the friend's id); "Send"
 * (tag "send") completes with a "request" id and the chosen ids as to[0], to[1] ...; "Cancel"
 * (tag "cancel") or backing out completes with an error. Without an open session, or for another
 * action, showing it completes with an error at once.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.LocalGraph;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class WebDialog extends Dialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder
	{
		private final Context mContext;
		private final Session mSession;
		private final String mAction;
		private final Bundle mParameters;
		private OnCompleteListener mListener;

		public Builder(Context context, Session session, String action, Bundle parameters)
		{
			mContext = context;
			mSession = session;
			mAction = action;
			mParameters = parameters == null ? new Bundle() : parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener)
		{
			mListener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(this);
		}
	}

	private static int sLastRequestId = 0;

	private final Builder mBuilder;
	private final List<CheckBox> mChoices = new ArrayList<CheckBox>();
	private boolean mCompleted = false;

	private WebDialog(Builder builder)
	{
		super(builder.mContext);
		mBuilder = builder;

		LinearLayout layout = new LinearLayout(builder.mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(builder.mContext);
		message.setText(builder.mParameters.getString("message", ""));
		layout.addView(message);
		for (GraphUser friend : LocalGraph.getFriends())
		{
			CheckBox choice = new CheckBox(builder.mContext);
			choice.setText(friend.getFirstName() + " " + friend.getLastName());
			choice.setTag(friend.getId());
			mChoices.add(choice);
			layout.addView(choice);
		}
		layout.addView(button("Send", "send", new View.OnClickListener()
		{
			public void onClick(View v)
			{
				send();
			}
		}));
		layout.addView(button("Cancel", "cancel", new View.OnClickListener()
		{
			public void onClick(View v)
			{
				cancel();
			}
		}));
		setContentView(layout);

		setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				complete(null, new FacebookException("User canceled the dialog"));
			}
		});
	}

	private Button button(String text, String tag, View.OnClickListener listener)
	{
		Button button = new Button(mBuilder.mContext);
		button.setText(text);
		button.setTag(tag);
		button.setOnClickListener(listener);
		return button;
	}

	@Override
	public void show()
	{
		if (mBuilder.mSession == null || !mBuilder.mSession.isOpened())
			complete(null, new FacebookException("No open session for the dialog"));
		else if (!"apprequests".equals(mBuilder.mAction))
			complete(null, new FacebookException("Unsupported dialog: " + mBuilder.mAction));
		else
			super.show();
	}

	private void send()
	{
		Bundle values = new Bundle();
		synchronized (WebDialog.class)
		{
			values.putString("request", Integer.toString(++sLastRequestId));
		}
		int i = 0;
		for (CheckBox choice : mChoices)
			if (choice.isChecked())
				values.putString("to[" + i++ + "]", (String) choice.getTag());
		complete(values, null);
		dismiss();
	}

	private void complete(Bundle values, FacebookException error)
	{
		if (mCompleted)
			return;
		mCompleted = true;
		if (mBuilder.mListener != null)
			mBuilder.mListener.onComplete(values, error);
	}
}
