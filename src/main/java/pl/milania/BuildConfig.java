package pl.milania;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
