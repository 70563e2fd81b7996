/*
 * Declares the action strings for toggle, previous, next and stop controls.
 */
package com.dorbedor.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlayerControllBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_PLAYER_TOGGLE = "com.dorbedor.music.toggle";
    public static final String ACTION_PLAYER_PREV = "com.dorbedor.music.prev";
    public static final String ACTION_PLAYER_NEXT = "com.dorbedor.music.next";
    public static final String ACTION_PLAYER_STOP = "com.dorbedor.music.stop";

    /**
     * Every intent is ignored, so receiving any of these actions has no effect here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
