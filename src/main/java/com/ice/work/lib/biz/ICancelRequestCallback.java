/*
 * One no-argument callback method, onCancel, for reacting to a cancel.
 */
package com.ice.work.lib.biz;

public interface ICancelRequestCallback {
    void onCancel();
}
