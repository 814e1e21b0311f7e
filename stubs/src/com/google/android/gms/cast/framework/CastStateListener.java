// Stand-in for the Cast framework's CastStateListener. CastContext keeps these but, with no Cast
// device ever found, the state never changes and they are never called.
package com.google.android.gms.cast.framework;

public interface CastStateListener {

    void onCastStateChanged(int newState);
}
