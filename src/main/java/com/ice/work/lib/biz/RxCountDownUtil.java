/*
 * Wraps RxJava interval timers for a countdown and a count-up, with ticks delivered on the Android
 * main thread; callers dispose the returned observer to stop early.
 */
package com.ice.work.lib.biz;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RxCountDownUtil {

    //倒计时
    public static DisposableObserver<Long> coundDown(int time, ICountCallback callback) {
        // Without a callback no timer starts and null is returned.
        if (callback == null) {
            return null;
        }
        DisposableObserver<Long> disposableObserver = new DisposableObserver<Long>() {
            @Override
            public void onNext(Long times) {
                callback.onNext(times);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                callback.onCompleted();
            }
        };
        // interval emits 0,1,2,… right away; take(time + 1) and the map turn that into time down
        // to 0, e.g. time 3 gives 3,2,1,0 over about three seconds, then onCompleted. The later
        // subscribeOn(main) makes onStart run on the main thread.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(time + 1)
                .map(aLong -> time - aLong)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> callback.onStart())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserver);
        return disposableObserver;

    }

    //每秒返回一次
    public static DisposableObserver countTimeUp(DisposableObserver<Long> disposableObserver) {
        // Emits 0,1,2,… each second without end, so the caller must dispose the observer.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserver);
        return disposableObserver;
    }

}
