/*
 * Covers two holders of app state. CollectKeys keeps a list of PersonalInfo records for each key.
 * AudioPlayer is a static player, run here on Robolectric's ShadowMediaPlayer. The first test
 * saves a list under one key and checks that another key and a null key stay empty. The second
 * registers media for a path, plays it, seeks and stops.
 */
package com.my.ggjmly.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaPlayer;

import org.robolectric.RuntimeEnvironment;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.bl.bizinterface.model.PersonalInfo;
import com.my.ggjmly.common.permission.AudioPlayer;
import com.my.ggjmly.common.user.UserManager;
import com.my.ggjmly.ui.peisonal.CollectKeys;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

public class ModelStoreTest extends AppTestBase {
    @Test
    public void collectedRecordsAreKeptPerKey() {
        Context app = RuntimeEnvironment.getApplication();
        // UserManager is initialised with the Application before CollectKeys is used.
        UserManager.INSTANCE.init(app);
        List<PersonalInfo> list = CollectKeys.getInstance().getList(CollectKeys.SECURITY_KEY_2);
        // A key with nothing saved yields an empty list, which is then filled and saved back.
        assertTrue(list.isEmpty());
        PersonalInfo info = new PersonalInfo();
        info.time = "2026年12月15日  10:00:00";
        info.content = "oaid-1";
        list.add(info);
        CollectKeys.getInstance().save(CollectKeys.SECURITY_KEY_2, list);

        assertEquals("oaid-1", CollectKeys.getInstance().getList(CollectKeys.SECURITY_KEY_2).get(0).content);
        // Saving under one key leaves another key empty.
        assertTrue(CollectKeys.getInstance().getList(CollectKeys.CLIPBOARD_KEY).isEmpty());
        // A null key gives an empty list rather than an exception.
        assertTrue(CollectKeys.getInstance().getList(null).isEmpty());
    }

    @Test
    public void thePlayerPlaysTheFileItIsGivenAndStops() {
        String path = "/sdcard/ggjmly/works/a.mp3";
        // The shadow player only plays media registered for its data source: here 3000 ms long
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        final MediaPlayer[] prepared = new MediaPlayer[1];
        // The first callback receives the prepared player and the second does nothing; the array
        // lets the lambda hand the player out.
        AudioPlayer.play(path, mp -> prepared[0] = mp, mp -> { });
        waitFor(() -> prepared[0] != null);
        assertTrue(AudioPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(path), ((ShadowMediaPlayer) org.robolectric.shadow.api.Shadow.extract(prepared[0])).getDataSource());
        AudioPlayer.seekTo(1000);
        // The position moves as the main looper runs, so the test waits until it reaches the seek
        // target.
        waitFor(() -> AudioPlayer.getCurrentPosition() >= 1000);
        assertTrue(AudioPlayer.getCurrentPosition() >= 1000);
        AudioPlayer.stop();
        assertTrue(!AudioPlayer.isPlaying());
        // After stop the position reads 0, not the last point played.
        assertEquals(0, AudioPlayer.getCurrentPosition());
    }
}
