// Stand-in: the push client (a device-side service) is not served on any registry this build reaches.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
