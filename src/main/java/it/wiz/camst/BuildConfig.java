package it.wiz.camst;

final public class BuildConfig
{
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "it.mobika.tavolamica";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "Tavolamica";
    public static final int VERSION_CODE = 244;
    public static final String VERSION_NAME = "1.9.3";
}
