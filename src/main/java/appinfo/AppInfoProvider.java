package appinfo;

/**
 * The host app's facts that the account calls carry: the app id given to applyKey.
 */
public class AppInfoProvider {
    private static final AppInfoProvider instance = new AppInfoProvider();
    public String appId;

    public static AppInfoProvider getInstance() {
        return instance;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
