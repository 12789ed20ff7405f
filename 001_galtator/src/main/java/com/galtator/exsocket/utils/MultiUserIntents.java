/*
 * Helpers that resolve, launch, broadcast and register receivers on behalf of a given Android
 * user. They call hidden per-user framework methods through ReflectUtils, with handles built by
 * MultiUserUtils.getUserHandle. Each method takes a numeric user id, and two ids switch to the
 * ordinary single-user call: -1 for receiver registration and -2 for sending a broadcast.
 */
package com.galtator.exsocket.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.UserHandle;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class MultiUserIntents {
    /**
     * Prefers an activity in CATEGORY_INFO and falls back to CATEGORY_LAUNCHER, then targets the
     * first match explicitly. Returns null when neither query finds anything or any step throws.
     */
    public static Intent getLaunchIntent(Context context, String packageName, int userId) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_INFO);
            intent.setPackage(packageName);
            List<ResolveInfo> list = queryActivities(pm, intent, 0, userId);
            if (list == null || list.size() <= 0) {
                // The same Intent is reused, so the info category has to be removed before the
                // launcher query.
                intent.removeCategory(Intent.CATEGORY_INFO);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setPackage(packageName);
                list = queryActivities(pm, intent, 0, userId);
            }

            if (list != null && list.size() > 0) {
                // The copy keeps the action, category and package; setFlags replaces any existing
                // flags with just NEW_TASK, which starting from a non-activity context requires.
                Intent resultIntent = new Intent(intent);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                resultIntent.setClassName(list.get(0).activityInfo.packageName, list.get(0).activityInfo.name);
                return resultIntent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static List<ResolveInfo> queryActivities(PackageManager packageManager,Intent intent,int intFlags, int userId){
        // Reflective call to the per-user query method; the result is cast without a check.
        return (List<ResolveInfo>) ReflectUtils.invokeMethod(PackageManager.class, packageManager, "queryIntentActivitiesAsUser", new Class[]{Intent.class,int.class, int.class}, new Object[]{intent,intFlags, userId});
    }


    public static void registerReceiverForUser(Context context, BroadcastReceiver receiver, IntentFilter filter, int userId, Handler scheduler) {
        // -1 means register in this context's own user instead of a specific one.
        if (userId == -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        } else {
            // A null permission lets any sender deliver, and scheduler picks the thread that runs
            // onReceive.
            ReflectUtils.invokeMethod(Context.class, context, "registerReceiverAsUser", new Class[]{BroadcastReceiver.class, UserHandle.class, IntentFilter.class, String.class, Handler.class}, new Object[]{receiver, MultiUserUtils.getUserHandle(userId), filter, null, scheduler});
        }
    }

    public static void sendBroadcastForUser(Context context, Intent intent, int userId) {
        // -2 sends an ordinary broadcast from the calling user.
        if(userId == -2){
            context.sendBroadcast(intent);
        }else{
            context.sendBroadcastAsUser(intent,MultiUserUtils.getUserHandle(userId));
        }
    }

    public static void sendBroadcastToAllUsers(Context context, Intent intent) {
        List<UserHandle> userHandles = MultiUserUtils.getUserProfiles(context);
        // With one profile, or when the profiles cannot be read, a plain broadcast is sent;
        // otherwise the same intent goes to each profile in turn.
        if(userHandles!= null && userHandles.size() > 1){
            for(Iterator it = userHandles.iterator(); it.hasNext();){
                UserHandle userHandle = (UserHandle) it.next();
                context.sendBroadcastAsUser(intent, userHandle);
            }
        }else{
            context.sendBroadcast(intent);
        }
    }

    public static void startActivityForUser(Context context, Intent intent, int userId) {
        try {
            // Failures are logged and swallowed, so the caller gets no signal that the activity
            // did not start.
            ReflectUtils.invokeMethod(Context.class, context, "startActivityAsUser", new Class[]{Intent.class, UserHandle.class}, new Object[]{intent, MultiUserUtils.getUserHandle(userId)});
        } catch (Exception e) {
            Log.e("exvmosR", "startActivityAsUser", e);
        }
    }
}
