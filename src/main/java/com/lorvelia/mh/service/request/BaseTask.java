/*
 * Base for request tasks: keeps the view given to setView and a CompositeDisposable of request
 * subscriptions, which dispose() cancels together.
 */
package com.lorvelia.mh.service.request;

public abstract class BaseTask<T> {

    protected T view;

    protected io.reactivex.disposables.CompositeDisposable disposables;

    public BaseTask() {
        if (disposables == null) {
            disposables = new io.reactivex.disposables.CompositeDisposable();
        }
    }

    public void dispose() {
        disposables.dispose();
    }

    public void setView(T view) {
        this.view = view;
    }
}
