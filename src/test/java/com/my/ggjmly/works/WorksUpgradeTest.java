/*
 * Builds the works database as version 2 of the app left it, with one saved work, in a fresh
 * temporary external storage root, then starts the app, taps the works entry and checks that the
 * list on the top screen shows exactly that work. The file is fully written and closed before
 * home() runs, so it already exists when the app first starts.
 */
package com.my.ggjmly.works;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.network.core.ExportProgressManager;
import com.my.ggjmly.start.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** My works after the app is updated over an older version: the works it kept are still listed. */
public class WorksUpgradeTest extends AppTestBase {

    @Test
    public void worksOfVersion2AreListedAfterTheUpdate() throws Exception {
        // Sets ExportProgressManager's static instance field to null, so an instance made by an
        // earlier test in the same run is not carried into this one.
        resetStatic(ExportProgressManager.class, "instance", null);
        // A new empty directory for every run, so no database left by an earlier run can be found.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("upgrade-sd"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file name is appended directly, so getStoragePath must end with a separator for the
        // file to land inside that folder.
        File file = new File(AnchorJsonParser.getStoragePath() + "TextToSpeech1.0.db");
        file.getParentFile().mkdirs();
        // the works table as version 2 of the app left it, with one work
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE TTSData (ID INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, text TEXT,"
                + " textLength INTEGER, title TEXT, desc TEXT, rawPcmFileName TEXT, mixPcmFileName TEXT,"
                + " lrcFileName TEXT, voiceName TEXT, bgMusicName TEXT, time TEXT, duration REAL, ossMp3Url TEXT,"
                + " ossLrcUrl TEXT, shareUrl TEXT, mp3Purchased INTEGER, lrcPurchased INTEGER)");
        old.execSQL("INSERT INTO TTSData (type, text, textLength, title, time, duration)"
                + " VALUES (0, '欢迎光临', 4, '旧作品', '1700000000000', 2000)");
        // Stores 2 as SQLite's user version of the file, so it is opened as a version-2 schema and
        // not as a new database.
        old.setVersion(2);
        // Closing writes the data out and frees the file before the app opens it itself.
        old.close();

        Host host = home();
        host.tap(R.id.m_work_ll);
        ListView works = host.top().findViewById(R.id.m_works_lv);
        assertEquals(1, works.getAdapter().getCount());
        // A null convertView makes the adapter build the first row anew; its title must be the one
        // inserted above.
        assertEquals("旧作品", ((TextView) works.getAdapter().getView(0, null, works)
                .findViewById(R.id.m_work_title_tv)).getText().toString());
    }
}
