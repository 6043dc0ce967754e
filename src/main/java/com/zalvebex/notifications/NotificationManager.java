/*
 * Shows in-app notification messages one dialog at a time. showNotifications takes the current
 * message array and wraps it in a NotificationQueue. processNotificationQueue then walks the queue
 * and uses the shown and skipped counts kept in PersistentStorage to decide whether each message
 * is shown or skipped. A shown message is reported to the API, counted and displayed through
 * NotificationDialogFactory, whose button and cancel listeners call back into onMessageClosed to
 * report a chosen action and resume the queue. The constructor links the factory back to this
 * manager, and the listener gets notificationWillClose when there is no activity, no messages, or
 * the queue runs out.
 */
package com.zalvebex.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalvebex.ActivityProvider;
import com.zalvebex.FuseSDKListener;
import com.zalvebex.api.API;
import com.zalvebex.data.Message;
import com.zalvebex.log.FuseLog;
import com.zalvebex.util.PersistentStorage;

/**
 * Controller for all notification based logic.
 */
public class NotificationManager
{
  private static final String TAG = "NotificationManager";

  /**
   * Sent with every viewed report so the server can tie a view to this play-session count.
   */
  private final int gamePlayCount;
  private final PersistentStorage persistentStorage;
  private final API api;
  private final ActivityProvider mActivityProvider;
  private final FuseSDKListener mListener;
  /**
   * Starts as an empty array so isNotificationAvailable and showNotifications work before any
   * setMessages call.
   */
  private Message[] messages = new Message[] {};
  private final NotificationDialogFactory dialogFactory;

  /**
   * Lets a custom factory be supplied; setManager runs here because the dialog listeners call back
   * through the factory's manager field.
   */
  NotificationManager(int gamePlayCount,
                      NotificationDialogFactory notificationDialogFactory,
                      PersistentStorage persistentStorage,
                      API api,
                      ActivityProvider activityProvider,
                      FuseSDKListener listener)
  {
    this.gamePlayCount = gamePlayCount;
    this.dialogFactory = notificationDialogFactory;
    this.dialogFactory.setManager(this);
    this.persistentStorage = persistentStorage;
    this.api = api;
    this.mActivityProvider = activityProvider;
    this.mListener = listener;
  }

  public NotificationManager(int gamePlayCount,
                             PersistentStorage persistentStorage,
                             API api,
                             ActivityProvider activityProvider,
                             FuseSDKListener listener)
  {
    this(gamePlayCount,
         new NotificationDialogFactory(),
         persistentStorage,
         api,
         activityProvider,
         listener);
  }

  /**
   * Replaces the field only; a queue already built in showNotifications keeps the old array, so a
   * running display is unaffected.
   */
  public void setMessages(Message[] messages)
  {
    this.messages = messages;
  }

  public Message[] getMessages()
  {
    return messages;
  }

  public boolean isNotificationAvailable()
  {
    return messages.length > 0;
  }

  /**
   * Both early exits still call notificationWillClose, so callers get the same closing signal as
   * when a queue finishes.
   */
  public void showNotifications()
  {
    Activity activity = mActivityProvider.get();
    if (activity == null)
    {
      FuseLog.public_w(TAG, "Show notifications request could not be completed as no activity is available to it");
      mListener.notificationWillClose();
    }
    else if (messages.length == 0)
    {
      FuseLog.d(TAG, "Show notifications request but no notifications exist");
      mListener.notificationWillClose();
    }
    else
    {
      NotificationQueue queue = new NotificationQueue(messages);
      processNotificationQueue(queue, activity);
    }
  }

  /**
   * Shows at most one dialog per call. A skipped message recurses straight to the next one. After
   * a shown message, the queue continues only when onMessageClosed runs from a dialog button or
   * the dialog's cancel.
   */
  void processNotificationQueue(NotificationQueue queue, Context context)
  {
    Message message = queue.nextMessage();
    if (message == null)
    {
      mListener.notificationWillClose();
      FuseLog.d(TAG, "Finished displaying messages");
    }
    else
    {
      String messageShownCountKey = message.getShownCountKey();
      String messageSkippedCountKey = message.getSkippedCountKey();

      // Missing keys read as 0, so a message never seen before reaches shouldBeShown with 0 shown
      // and 0 skipped.
      int messageShownCount = this.persistentStorage.getInt(messageShownCountKey, 0);
      int messageSkippedCount = this.persistentStorage.getInt(messageSkippedCountKey, 0);

      if (message.shouldBeShown(messageShownCount, messageSkippedCount))
      {
        FuseLog.v(TAG, "Showing in app notification: " + message.toString());

        // The view is reported and counted before the dialog appears, so a dialog that is never
        // closed still counts as shown.
        api.reportFuseNotificationViewed(message.getID(), gamePlayCount, null);
        // Pre-increment stores the new total; a stored 2 becomes 3 and 3 is written.
        this.persistentStorage.setValue(messageShownCountKey, ++messageShownCount);
        dialogFactory.displayDialogForMessage(message, context, queue);
      }
      else
      {
        FuseLog.v(TAG, "Skipping in app notification: " + message.toString());

        this.persistentStorage.setValue(messageSkippedCountKey, ++messageSkippedCount);
        // Each run of consecutive skipped messages adds one stack frame per message until one is
        // shown or the queue ends.
        processNotificationQueue(queue, context);
      }
    }
  }

  /**
   * Only a chosen action is reported as a click and forwarded; either way the queue moves to the
   * next message.
   */
  void onMessageClosed(Message message, boolean actionChosen, NotificationQueue queue, Context context)
  {
    if (actionChosen)
    {
      api.reportFuseNotificationClicked(message.id, null);
      mListener.notificationAction(message.action);
    }

    processNotificationQueue(queue, context);
  }

  public static class NotificationDialogFactory
  {
    private NotificationManager manager;

    public AlertDialog displayDialogForMessage(final Message message,
                                               final Context context,
                                               final NotificationQueue queue)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(message.title);
      builder.setMessage(message.body);
      DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialogInterface, int which)
        {
          // Only the negative (cancel) button counts as declining; a neutral button on a mandatory
          // or non-URL message counts as the action.
          boolean actionChosen = which != DialogInterface.BUTTON_NEGATIVE;
          manager.onMessageClosed(message, actionChosen, queue, context);
        }
      };

      // Only optional URL notifications offer a cancel button
      if (message.mandatory || !message.isUrl)
      {
        builder.setNeutralButton(message.actionTitle, dialogListener);
      }
      else
      {
        builder.setPositiveButton(message.actionTitle, dialogListener);
        builder.setNegativeButton(message.cancelTitle, dialogListener);
      }
      // Back or an outside tap closes the message without choosing its action.
      builder.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public void onCancel(DialogInterface dialogInterface)
        {
          manager.onMessageClosed(message, false, queue, context);
        }
      });

      AlertDialog dialog = builder.create();
      // show returns at once, so the rest of the queue runs later from the click or cancel
      // listener.
      dialog.show();

      return dialog;
    }

    public void setManager(NotificationManager manager)
    {
      this.manager = manager;
    }
  }

  /**
   * Cursor over a fixed message array; each instance is read once from start to end.
   */
  public static class NotificationQueue
  {
    private final Message[] messages;
    private int index = 0;

    NotificationQueue(Message[] messages)
    {
      this.messages = messages;
    }

    public Message nextMessage()
    {
      // Reads then advances; for two messages it returns element 0, element 1, then null on every
      // later call.
      return messages.length > index ? messages[index++] : null;
    }
  }
}
