/*
 * Sets Robolectric's Build fields to the values of a retail phone: fingerprint, user build type,
 * release-keys tags, brand, model and hardware. The start's device checks then see a real device.
 * Every field is set in one call, so none is left at Robolectric's own value.
 */
package com.dravera.ex.support;

import org.robolectric.shadows.ShadowBuild;

/**
 * The Build values of a real, unrooted phone, so RootChecker lets the start go on (Robolectric's
 * own values would read as an emulator, e.g. its fingerprint and product).
 */
public final class Device {
    private Device() {
    }

    public static void real() {
        ShadowBuild.setFingerprint("google/oriole/oriole:15/AP4A.250105.002/12701944:user/release-keys");
        ShadowBuild.setTags("release-keys");
        ShadowBuild.setType("user");
        ShadowBuild.setBrand("google");
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 6");
        ShadowBuild.setDevice("oriole");
        ShadowBuild.setProduct("oriole");
        ShadowBuild.setHardware("oriole");
    }
}
