package com.lorvelia.mh.service.message;

/**
 * 管理请求的生命周期
 */

public class DisposableManager {

    /**
     * One static container shared by all callers. Null arguments are ignored by both methods.
     */
    private static io.reactivex.a.a_2 disposables = new io.reactivex.a.a_2();

    public static void addDisposable(io.reactivex.a.b_2 disposable) {
        if (disposable != null)
            disposables.a(disposable);
    }

    public static void removeDisposable(io.reactivex.a.b_2 disposable) {
        if (disposable != null)
            disposables.b(disposable);
    }
}
