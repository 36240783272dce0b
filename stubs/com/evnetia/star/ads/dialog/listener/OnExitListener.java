// Stand-in for the ad SDK's exit callback: called when the player confirms the exit dialog.
package com.evnetia.star.ads.dialog.listener;

public interface OnExitListener {
    void onExitEvent();
}
