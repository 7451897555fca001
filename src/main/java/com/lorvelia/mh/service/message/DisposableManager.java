/*
 * Keeps one process-wide CompositeDisposable that requests can join and leave; null disposables
 * are ignored.
 */
package com.lorvelia.mh.service.message;

/**
 * 管理请求的生命周期
 */

public class DisposableManager {

    private static io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public static void addDisposable(io.reactivex.disposables.Disposable disposable) {
        if (disposable != null)
            disposables.add(disposable);
    }

    public static void removeDisposable(io.reactivex.disposables.Disposable disposable) {
        // In RxJava 2, remove also disposes the item it removes.
        if (disposable != null)
            disposables.remove(disposable);
    }
}
