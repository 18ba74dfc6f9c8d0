package za.co.gardarix.mallinfo.android.development;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
