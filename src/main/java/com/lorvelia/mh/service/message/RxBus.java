package com.lorvelia.mh.service.message;

import io.reactivex.f_2;

public class RxBus {
    private final io.reactivex.h.c_2<Object> subject;
    /**
     * volatile together with the second null check inside the lock keeps a single instance, and
     * other threads see it fully constructed.
     */
    private static volatile RxBus instance;

    private RxBus() {
        subject = io.reactivex.h.a_2.<Object>g().h();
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
    public <T> f_2<T> toObservable(Class<T> eventType) {
        return subject.b(eventType)
                .b(io.reactivex.g.a_2.b())
                .a(io.reactivex.android.b.a_2.a());
    }

    /**
     * 发送事件
     */
    public void post(Object event) {
        subject.a_(event);
    }
}
