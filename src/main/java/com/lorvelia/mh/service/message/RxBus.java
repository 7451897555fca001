/*
 * Process-wide event bus: post pushes any object into one shared subject. toObservable gives each
 * subscriber only the events of one class, delivered on the Android main thread.
 */
package com.lorvelia.mh.service.message;

import io.reactivex.Observable;

public class RxBus {
    private final io.reactivex.subjects.Subject<Object> subject;
    private static volatile RxBus instance;

    private RxBus() {
        // Serialized so that concurrent post calls reach subscribers one at a time. A
        // PublishSubject delivers only the events posted after a subscriber joins.
        subject = io.reactivex.subjects.PublishSubject.<Object>create().toSerialized();
    }

    /**
     * 单例
     */
    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     * 按类型获取事件流
     */
    public <T> Observable<T> toObservable(Class<T> eventType) {
        return subject.ofType(eventType)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 发送事件
     */
    public void post(Object event) {
        subject.onNext(event);
    }
}
