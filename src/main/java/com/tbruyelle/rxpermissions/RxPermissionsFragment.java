/*
 * Runs runtime permission requests from a fragment and delivers each result through a
 * per-permission PublishSubject. A caller registers a subject with putSubject and starts the
 * request with requestPermissionsInternal. The system callback onRequestPermissionsResult gathers
 * rationale flags and passes everything to handleRequestResult, which emits one Permission per
 * name and completes its subject. Answered subjects are removed, so the map holds only requests
 * still waiting.
 */
package com.tbruyelle.rxpermissions;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

public class RxPermissionsFragment extends Fragment {

    /**
     * Pending requests keyed by permission name; each name holds at most one subject, since
     * putSubject overwrites.
     */
    private Map<String, PublishSubject<Permission>> subjects = new HashMap<>();
    private boolean logging;

    public PublishSubject<Permission> putSubject(@NonNull String permission,
                                                 @NonNull PublishSubject<Permission> subject) {
        // Returns the subject previously stored for that permission, or null if there was none.
        return subjects.put(permission, subject);
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    @TargetApi(Build.VERSION_CODES.M)
    void requestPermissionsInternal(@NonNull String[] permissions) {
        // Code 42 is the only request code onRequestPermissionsResult acts on; results with any
        // other code are ignored.
        requestPermissions(permissions, 42);
    }

    /**
     * The three arrays are parallel by index. Example: [CAMERA, RECORD_AUDIO] with results
     * [GRANTED, DENIED] emits Permission(CAMERA, true, …) and then Permission(RECORD_AUDIO, false,
     * …), each subject completing right after its value.
     */
    void handleRequestResult(String[] permissions, int[] grantResults, boolean[] shouldShowRequestPermissionRationale) {
        int len = permissions.length;
        for (int i = 0; i < len; i++) {
            log("onRequestPermissionsResult  " + permissions[i]);
            // Find the corresponding subject
            PublishSubject<Permission> subject = subjects.get(permissions[i]);
            if (subject == null) {
                // No subject found
                Log.e(RxPermissions.TAG, "RxPermissions.onRequestPermissionsResult invoked but didn't find the corresponding permission request.");
                // Returning here also skips every later permission in the array, so their subjects
                // stay in the map with no result.
                return;
            }
            // Removed before emitting, so a subject put for the same permission during onNext is
            // not deleted by this line.
            subjects.remove(permissions[i]);
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(new Permission(permissions[i], granted, shouldShowRequestPermissionRationale[i]));
            subject.onComplete();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    boolean isGranted(String permission) {
        // Goes through getActivity(), which is null while the fragment is detached; isRevoked
        // below does the same.
        return getActivity().checkSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    boolean isRevoked(String permission) {
        return getActivity().getPackageManager().isPermissionRevokedByPolicy(permission,
                getActivity().getPackageName());
    }

    public PublishSubject<Permission> getSubject(@NonNull String permission) {
        return subjects.get(permission);
    }

    public boolean containsSubject(@NonNull String permission) {
        return subjects.containsKey(permission);
    }

    void log(String message) {
        if (logging) {
            Log.d(RxPermissions.TAG, message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment survives activity recreation such as rotation, so the pending
        // subjects are kept until their results arrive.
        setRetainInstance(true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes leave every subject untouched.
        if (requestCode != 42) return;

        boolean[] shouldShowRequestPermissionRationale = new boolean[permissions.length];

        for (int i = 0; i < permissions.length; i++) {
            // Each flag is read per permission when the result arrives and is passed alongside its
            // grant result.
            shouldShowRequestPermissionRationale[i] = shouldShowRequestPermissionRationale(permissions[i]);
        }

        handleRequestResult(permissions, grantResults, shouldShowRequestPermissionRationale);
    }
}
