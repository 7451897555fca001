/*
 * Wraps runtime permission requests in RxJava observables. The constructor finds or adds a
 * headless fragment under TAG in the activity. requestEach answers granted or revoked names at
 * once, gives every other name a PublishSubject kept in the fragment, and sends one system request
 * for the new ones. It then concatenates all sources in input order, and request folds that stream
 * into a single boolean.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

/**
 * Requests runtime permissions through a headless RxPermissionsFragment added to the activity and
 * emits one Permission per requested name.
 */
public class RxPermissions {
    /**
     * Also the fragment tag, so later instances on the same activity find and share the same
     * fragment and its subjects.
     */
    static final String TAG = "RxPermissions";

    private RxPermissionsFragment rxPermissionsFragment;

    public RxPermissions(@NonNull Activity activity) {
        rxPermissionsFragment = getRxPermissionsFragment(activity);
    }

    private RxPermissionsFragment getRxPermissionsFragment(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            // commitAllowingStateLoss lets the add go through even after the activity saved its
            // state, and executePendingTransactions attaches the fragment before any request goes
            // out through it.
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    public void setLogging(boolean logging) {
        rxPermissionsFragment.setLogging(logging);
    }

    /**
     * Emits true once when every permission is granted, false otherwise.
     */
    public Observable<Boolean> request(final String... permissions) {
        // buffer collects exactly one result per name into one list, so the map runs once; for
        // example CAMERA granted and LOCATION denied give false.
        return requestEach(permissions)
                .buffer(permissions.length)
                .map(new Function<List<Permission>, Boolean>() {
                    @Override
                    public Boolean apply(List<Permission> results) {
                        for (Permission permission : results) {
                            if (!permission.granted) {
                                return false;
                            }
                        }
                        return true;
                    }
                });
    }

    /**
     * Emits one Permission per name, in the order given. Names already granted (or revoked by
     * policy) answer at once; the others are asked for in one system request.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.requestEach requires at least one input permission");
        }
        List<Observable<Permission>> list = new ArrayList<>(permissions.length);
        List<String> unrequestedPermissions = new ArrayList<>();

        for (String permission : permissions) {
            rxPermissionsFragment.log("Requesting permission " + permission);
            // Below Android M permissions are granted at install, so every name counts as granted
            // there.
            if (isGranted(permission)) {
                list.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }
            if (isRevoked(permission)) {
                list.add(Observable.just(new Permission(permission, false, false)));
                continue;
            }
            PublishSubject<Permission> subject = rxPermissionsFragment.getSubject(permission);
            // An existing subject means that name is already being asked for, so it is shared
            // instead of asked again; a name repeated in one call takes this path too.
            if (subject == null) {
                unrequestedPermissions.add(permission);
                subject = PublishSubject.create();
                rxPermissionsFragment.putSubject(permission, subject);
            }
            list.add(subject);
        }

        if (!unrequestedPermissions.isEmpty()) {
            String[] unrequested = unrequestedPermissions.toArray(new String[unrequestedPermissions.size()]);
            rxPermissionsFragment.log("requestPermissionsFromFragment " + unrequestedPermissions);
            rxPermissionsFragment.requestPermissionsInternal(unrequested);
        }
        // concat subscribes to each source only after the previous one completes, so results come
        // out in input order.
        return Observable.concat(Observable.fromIterable(list));
    }

    private boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || rxPermissionsFragment.isGranted(permission);
    }

    private boolean isRevoked(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && rxPermissionsFragment.isRevoked(permission);
    }
}
