/*
 * Ties the shared player to the service's life: destroying the service stops playback.
 */
package com.my.ggjmly.bl.rxbus;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.my.ggjmly.common.permission.AudioPlayer;

/** Background playback of a work; the editor and the settings stop it (stopping lets the shared player go). */
public class PlayerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound, only started and stopped.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioPlayer.stop();
    }
}
