// Stand-in for the sign-in helper's listener.
package com.common.gameutils;

public interface GameHelperListener {
    void onSignInFailed();

    void onSignInSucceeded();
}
