/*
 * Receives a timer's start, each tick value and completion, as RxCountDownUtil.coundDown calls
 * them.
 */
package com.ice.work.lib.biz;

public interface ICountCallback {

    void onCompleted();

    void onNext(long countTime);

    void onStart();
}
