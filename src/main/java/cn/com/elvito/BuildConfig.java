package cn.com.elvito;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
