// Stand-in for Google Play services' tasks (Google's push service can't be had here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
