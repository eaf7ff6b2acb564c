// Stand-in: the push client (a device-side service) is not served on any registry this build reaches.
// It keeps the alias and the stopped state for the running process; no push ever arrives.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static String alias;
	private static boolean stopped;

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}
}
