/*
 * Holds the custom JPush message permission name as a string constant.
 */
package cn.com.elvito;

public final class Manifest {

	public static final class permission {

		public static final String JPUSH_MESSAGE = "cn.com.elvito.permission.JPUSH_MESSAGE";
		
	}
}
