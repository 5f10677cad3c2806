package uk.brabeto.hayfever;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
