/*
 * Creates and starts a secondary profile user and converts between uids, user ids and UserHandle
 * objects, mostly through reflection on hidden framework methods. createParallelSpace chains these
 * steps. It reads the caller's user id from the process uid, creates a profile for that user,
 * reads the new user's id from the returned object and starts that user in the background.
 * Failures are printed and reported as -1, null or false instead of being thrown.
 */
package com.galtator.exsocket.utils;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import com.galtator.exsocket.DebugConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class MultiUserUtils {
    public final static String PARALLEL_SPACE_NAME ="FlymeParallelSpace";
    /**
     * Passed unchanged as the flags argument of createProfileForUser.
     */
    public static final int PROFILE_FLAGS = 32;
    public static final String USER_ID_KEY = "user_id";

    /**
     * Returns the new user id, or -1 when creation returns null, the user cannot be started, or
     * any reflective step throws; the -1 does not say which step failed.
     */
    public static int createParallelSpace(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        int userId = -1;
        try {
            int currentUserId = getCurrentUserId();
            // Looked up on the runtime class of UserManager, so on a build without this
            // three-argument method the lookup throws and the method returns -1.
            Method createMethod = userManager.getClass().getMethod("createProfileForUser", new Class[]{String.class, int.class, int.class});
            Object userInfo = createMethod.invoke(userManager,PARALLEL_SPACE_NAME, PROFILE_FLAGS,currentUserId);
            if (userInfo == null) {
                if (DebugConfig.enabled) {
                    LogUtils.debug("exvmosR","createProfileForUser mUserInfo is null! ");
                }
                return -1;
            } else {
                userId = readUserIdField(userInfo);
                boolean success = startUserInBackground(userId);
                if (DebugConfig.enabled) {
                    LogUtils.debug("exvmosR","createProfileForUser startUserInBackground() userId = " + userId + ""+success);
                }

                // A started user reports its id; a user that was created but did not start reports
                // -1.
                return success ? userId : -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static UserHandle getUserHandle(int userId){
        try {
           return (UserHandle) ReflectUtils.invokeMethod(UserHandle.class,null,"",new Class[]{int.class},new Object[]{userId});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * -1 when the reflective call returns null or throws.
     */
    public static int getUserId(UserHandle userHandle){
        try {
            Object res = ReflectUtils.invokeMethod(UserHandle.class,userHandle,"getIdentifier",null,null);
            if(res != null){
                return (int)res;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * User ids are derived from uids: each user owns a block of 100000 uids, so for example uid
     * 1010123 belongs to user 10.
     */
    public static int getCurrentUserId(){
        int uid = android.os.Process.myUid();
        return getUserIdFromUid(uid);
    }

    public static int getUserIdFromUid(int uid){
        // Static method, hence the null target; -1 when the call yields nothing.
        Object res = ReflectUtils.invokeMethod(UserHandle.class,null,"getUserId",new Class[]{int.class},new Object[]{uid});
        if(res != null){
            return (int)res;
        }
        return -1;
    }

    public static List<UserHandle> getUserProfiles(Context context)  {
        try {
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            return userManager.getUserProfiles();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * True only when the profile list can be read and holds more than one entry.
     */
    public static boolean hasMultipleUsers(Context context) {
        List<UserHandle> profiles = getUserProfiles(context);
        return profiles != null && profiles.size() > 1;
    }

    /**
     * Starts the given user in the background through ActivityManagerNative.
     *
     * @return whether the user was started
     */
    public static boolean startUserInBackground(int userId) {
        try {
            // Both steps use reflection; a null result would fail to unbox, be caught, and give
            // false.
            Object activityManager = Class.forName("android.app.ActivityManagerNative").getMethod("getDefault").invoke(null);
            return (Boolean) activityManager.getClass().getMethod("startUserInBackground", int.class).invoke(activityManager, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads a declared field of the returned user object reflectively; the result stays -1 if the
     * field is missing, inaccessible or not an Integer.
     */
    private static int readUserIdField(Object userInfo) {
        int userId = -1;
        try {
            Field userInfoId = userInfo.getClass().getDeclaredField("");
            userInfoId.setAccessible(true);
            userId = (Integer) userInfoId.get(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userId;
    }

}
