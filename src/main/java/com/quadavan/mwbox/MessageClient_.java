/*
 * Generated subclass of MessageClient that provides the single app-wide instance, sets up its two
 * DAOs from the ORMLite helper and then calls init. It also overrides onMessage so that each call
 * runs as a task on BackgroundExecutor instead of on the caller's thread.
 */
package com.quadavan.mwbox;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.quadavan.mwbox.user.db.DatabaseHelper;
import com.quadavan.mwbox.user.db.GroupDao;
import com.quadavan.mwbox.user.db.MessageDao;
import com.quadavan.mwbox.user.db.local.Group;
import com.quadavan.mwbox.user.db.local.Message;

import java.sql.SQLException;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageClient_
    extends MessageClient
{
    /**
     * Created by the first getInstance_ call and kept for the rest of the process.
     */
    private static MessageClient_ instance_;
    private Context context_;

    private MessageClient_(Context context) {
        context_ = context;
    }

    /**
     * Uses the application context, so the singleton does not keep the calling Activity alive.
     */
    public static MessageClient_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current view-change notifier while the bean is built and restores it
            // afterwards, so the build is not attached to the caller's notifier.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new MessageClient_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // A failure to create either DAO is logged and leaves that field null; init runs after
        // both attempts either way.
        databaseHelper_ = ((DatabaseHelper) OpenHelperManager.getHelper(context_, DatabaseHelper.class));
        try {
            groupDao = new GroupDao(databaseHelper_.getDao(Group.class));
        } catch (SQLException e) {
            Log.e(MessageClient_.class.getSimpleName(), "Could not create DAO groupDao", e);
        }
        try {
            messageDao = new MessageDao(databaseHelper_.getDao(Message.class));
        } catch (SQLException e) {
            Log.e(MessageClient_.class.getSimpleName(), "Could not create DAO messageDao", e);
        }
        init();
    }

    private DatabaseHelper databaseHelper_;

    @Override
    void onMessage(final Context context, final String message, final String customContentString) {
        // Each call becomes its own task with no delay; any Throwable is handed to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MessageClient_.super.onMessage(context, message, customContentString);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
