// Stand-in for me.jessyan.autosize.internal.CustomAdapt (the AndroidAutoSize library): an activity's
// own design size in dp, across the width (isBaseOnWidth) or else the height.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
