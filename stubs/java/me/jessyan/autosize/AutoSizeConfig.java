// Stand-in for me.jessyan.autosize.AutoSizeConfig (the AndroidAutoSize library): the settings that
// AutoSize reads. useDeviceSize: measure the whole screen, system bars included; excludeFontScale:
// ignore the user's font size setting.
package me.jessyan.autosize;

public final class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    /**
     * False by default here, while AndroidAutoSize's AutoSizeConfig starts it as true.
     */
    private boolean useDeviceSize;
    private boolean excludeFontScale;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public AutoSizeConfig setUseDeviceSize(boolean useDeviceSize) {
        this.useDeviceSize = useDeviceSize;
        return this;
    }

    public AutoSizeConfig setExcludeFontScale(boolean excludeFontScale) {
        this.excludeFontScale = excludeFontScale;
        return this;
    }

    boolean isUseDeviceSize() {
        return useDeviceSize;
    }

    boolean isExcludeFontScale() {
        return excludeFontScale;
    }
}
