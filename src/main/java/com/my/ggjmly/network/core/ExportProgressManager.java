/*
 * Stores text-to-speech work items as rows of a local SQLite database and converts them to and
 * from ExportItem objects. getInstance hands out one shared helper whose file path comes from
 * getDbPathName; onCreate builds the TTSData and download_info tables, and onUpgrade adds the
 * TTSData columns that later schema versions introduced. Reads go through queryAll,
 * queryByUploadId and queryTextById, which copy rows into ExportItem with readRecord. Each write
 * goes through execSql, which opens a writable connection, runs one statement and closes it.
 * insertRecord inserts a row, then fills further columns by matching on the row's time value,
 * partly through updateRecord.
 */
package com.my.ggjmly.network.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.my.ggjmly.common.permission.AnchorJsonParser;

import java.util.ArrayList;

import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.common.utils.log.LogUtils;

public class ExportProgressManager extends SQLiteOpenHelper {

    /**
     * The single shared helper, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static ExportProgressManager instance = null;

    // 第二个参数为数据库名字，第三个参数为CursorFactory，用不到即为null，第四个参数是版本号
    public ExportProgressManager(Context context) {
        // Schema version 6. Raising it makes SQLiteOpenHelper call onUpgrade on existing files, so
        // any new column must be added both in createTtsDataTable and in a new case there.
        super(context, getDbPathName(), null, 6);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two helpers. Only the first
     * caller's context is used; contexts passed later are ignored.
     */
    public static synchronized ExportProgressManager getInstance(Context context) {
        if (instance == null) {
            instance = new ExportProgressManager(context);
        }
        return instance;
    }

    /**
     * IF NOT EXISTS lets this run from both onCreate and onUpgrade without failing when the table
     * is already present.
     */
    private void createDownloadTable(SQLiteDatabase db) {
        String sql ="CREATE TABLE IF NOT EXISTS download_info(_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", thread_id INTEGER"
                + ", start_pos INTEGER"
                + ", end_pos INTEGER"
                + ", compelete_size INTEGER"
                + ", url TEXT);";
        db.execSQL(sql);
    }

    private static String getDbPathName() {
        // The storage path from AnchorJsonParser is prefixed to the file name, so that directory
        // decides where the database file lives. The name is logged each time the constructor
        // runs.
        String dbNmae= AnchorJsonParser.getStoragePath() + "TextToSpeech" + "1.0" + ".db";
        LogUtils.d("TTSDataManager", "getDbPathName: " + dbNmae);
        return dbNmae;
    }

    /**
     * Fresh installs get every column here at once. Columns that onUpgrade adds must also appear
     * in this list, or new databases would lack them.
     */
    private void createTtsDataTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS TTSData ("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "type INTEGER,"
                + "text TEXT,"
                + "textLength INTEGER,"
                + "title TEXT,"
                + "desc TEXT,"
                + "rawPcmFileName TEXT,"
                + "mixPcmFileName TEXT,"
                + "lrcFileName TEXT,"
                + "voiceName TEXT,"
                + "bgMusicName TEXT,"
                + "time TEXT,"
                + "duration REAL,"
                + "ossMp3Url TEXT,"
                + "ossLrcUrl TEXT,"
                + "shareUrl TEXT,"
                + "mp3Purchased INTEGER,"
                + "lrcPurchased INTEGER,"
                + "isVip INTEGER,"
                + "folderName TEXT,"
                + "textVolumeRatio FLOAT,"
                + "musicVolumeRatio FLOAT,"
                + "lrcurl TEXT,"
                + "cutTime INTEGER,"
                + "cutLength INTEGER,"
                + "audiourl TEXT,"
                + "mDelayDur INTEGER,"
                + "mLoopInvlDur INTEGER,"
                + "mContinueDur INTEGER,"
                + "uploadId INTEGER,"
                + "loopTime INTEGER,"
                + "speed TEXT,"
                + "mBgmContinue INTEGER,"
                + "volDec INTEGER,"
                + "mp3worksName TEXT,"
                + "isCash INTEGER,"
                + "orderId TEXT)");
    }

    /**
     * Copies one cursor row into record by column name, so the order of columns in the table does
     * not matter. The cursor must already sit on a row.
     */
    private void readRecord(ExportItem record, Cursor cursor) {
        // The key column is the upper-case ID used by deleteRecord and queryTextById.
        record.id = cursor.getInt(cursor.getColumnIndex("ID"));

        record.duration = cursor.getDouble(cursor.getColumnIndex("duration"));
        record.type = cursor.getInt(cursor.getColumnIndex("type"));
        record.text = cursor.getString(cursor.getColumnIndex("text"));
        record.textLength = cursor.getInt(cursor.getColumnIndex("textLength"));
        record.title = cursor.getString(cursor.getColumnIndex("title"));
        record.desc = cursor.getString(cursor.getColumnIndex("desc"));
        record.rawPcmFileName = cursor.getString(cursor.getColumnIndex("rawPcmFileName"));
        record.mixPcmFileName = cursor.getString(cursor.getColumnIndex("mixPcmFileName"));
        record.lrcFileName = cursor.getString(cursor.getColumnIndex("lrcFileName"));
        record.voiceName = cursor.getString(cursor.getColumnIndex("voiceName"));
        record.bgMusicName = cursor.getString(cursor.getColumnIndex("bgMusicName"));
        record.time = cursor.getString(cursor.getColumnIndex("time"));
        record.ossLrcUrl = cursor.getString(cursor.getColumnIndex("ossLrcUrl"));
        record.ossMp3Url = cursor.getString(cursor.getColumnIndex("ossMp3Url"));
        record.shareUrl = cursor.getString(cursor.getColumnIndex("shareUrl"));
        // Flags are stored as integers; any non-zero value reads as true, and a NULL reads as 0
        // and so as false.
        record.mp3Purchased = cursor.getInt(cursor.getColumnIndex("mp3Purchased")) != 0;
        record.lrcPurchased = cursor.getInt(cursor.getColumnIndex("lrcPurchased")) != 0;
        record.isVip = cursor.getInt(cursor.getColumnIndex("isVip")) != 0;
        record.mp3worksName = cursor.getString(cursor.getColumnIndex("mp3worksName"));
        record.uploadId = cursor.getInt(cursor.getColumnIndex("uploadId"));
        record.folderName = cursor.getString(cursor.getColumnIndex("folderName"));
        record.textVolumeRatio = cursor.getFloat(cursor.getColumnIndex("textVolumeRatio"));
        record.musicVolumeRatio = cursor.getFloat(cursor.getColumnIndex("musicVolumeRatio"));
        record.lrcurl = cursor.getString(cursor.getColumnIndex("lrcurl"));
        record.cutTime = cursor.getInt(cursor.getColumnIndex("cutTime"));
        record.cutLength = cursor.getInt(cursor.getColumnIndex("cutLength"));
        record.audiourl = cursor.getString(cursor.getColumnIndex("audiourl"));
        record.mDelayDur = cursor.getInt(cursor.getColumnIndex("mDelayDur"));
        record.mLoopInvlDur = cursor.getInt(cursor.getColumnIndex("mLoopInvlDur"));
        record.mContinueDur = cursor.getInt(cursor.getColumnIndex("mContinueDur"));
        record.loopTime = cursor.getInt(cursor.getColumnIndex("loopTime"));
        record.speed = cursor.getString(cursor.getColumnIndex("speed"));

        record.mBgmContinue = cursor.getInt(cursor.getColumnIndex("mBgmContinue")) != 0;
        record.volDec = cursor.getInt(cursor.getColumnIndex("volDec")) != 0;
        record.isCash = cursor.getInt(cursor.getColumnIndex("isCash")) != 0;
        record.orderId = cursor.getString(cursor.getColumnIndex("orderId"));
    }

    /**
     * Runs only when the database file has no tables yet. Both tables are created in the same
     * callback.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.i("TTSDataManager", "onCreate ");
        createTtsDataTable(db);
        createDownloadTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 从旧版本号起依次补上之后每个版本的列（各 case 顺次贯穿）
        switch (oldVersion) {
            case 2:
                db.execSQL("ALTER TABLE TTSData ADD mp3worksName TEXT");
            case 3:
                db.execSQL("ALTER TABLE TTSData ADD isVip INTEGER");
            case 4:
                db.execSQL("ALTER TABLE TTSData ADD folderName TEXT");
                db.execSQL("ALTER TABLE TTSData ADD uploadId INTEGER");
                db.execSQL("ALTER TABLE TTSData ADD textVolumeRatio FLOAT");
                db.execSQL("ALTER TABLE TTSData ADD musicVolumeRatio FLOAT");
                db.execSQL("ALTER TABLE TTSData ADD lrcurl TEXT");
                db.execSQL("ALTER TABLE TTSData ADD cutTime INTEGER");
                db.execSQL("ALTER TABLE TTSData ADD cutLength INTEGER");
                db.execSQL("ALTER TABLE TTSData ADD mDelayDur INTEGER");
                db.execSQL("ALTER TABLE TTSData ADD mLoopInvlDur INTEGER");
                db.execSQL("ALTER TABLE TTSData ADD mContinueDur INTEGER");
                db.execSQL("ALTER TABLE TTSData ADD loopTime INTEGER");
                db.execSQL("ALTER TABLE TTSData ADD speed TEXT");
                db.execSQL("ALTER TABLE TTSData ADD audiourl TEXT");
                db.execSQL("ALTER TABLE TTSData ADD mBgmContinue INTEGER");
                db.execSQL("ALTER TABLE TTSData ADD volDec INTEGER");
            case 5:
                db.execSQL("ALTER TABLE TTSData ADD isCash INTEGER");
                db.execSQL("ALTER TABLE TTSData ADD orderId TEXT");
                break;
            // Any other old version gets no TTSData columns added here; only the download table
            // step below still runs.
            default:
                break;
        }

        // Runs after the switch whatever the old version was, so databases from before
        // download_info existed also gain that table.
        createDownloadTable(db);
    }

    /**
     * Binds params as positional ? arguments when given; a null array runs the SQL as it stands.
     * Returns false when the statement throws, after logging it.
     */
    protected boolean execSql(String sql, Object[] params) {
        boolean bRet = true;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            if (params != null) {
                db.execSQL(sql, params);
            } else {
                db.execSQL(sql);
            }
        } catch (Exception ex) {
            LogUtils.e("TTSDataManager", "", ex);
            bRet = false;
        }

        // The connection is closed after each statement, so a sequence of execSql calls is not one
        // transaction. If a later call fails, the changes from earlier calls remain.
        try {
            db.close();
        } catch (Exception ex) {
            LogUtils.e("TTSDataManager", "", ex);
        }

        return bRet;
    }

    /**
     * Returns every TTSData row, newest ID first. If reading fails partway, the rows read so far
     * are still returned, and an empty list means either no rows or a failure right at the start.
     */
    public ArrayList<ExportItem> queryAll() {
        ArrayList<ExportItem> results = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM TTSData order by ID DESC", null);
            // moveToNext moves from before the first row onto it, so the first pass reads row one.
            // The loop ends after the last row.
            while ((cursor != null) && (cursor.moveToNext())) {
                ExportItem record = new ExportItem();
                readRecord(record, cursor);
                results.add(record);
            }
        } catch (Exception ex) {
            LogUtils.e("TTSDataManager", "", ex);
        }

        try {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        } catch (Exception ex) {
            LogUtils.e("TTSDataManager", "", ex);
        }

        return results;
    }

    /**
     * Removes the item's files before its row. Each file name is deleted only when it is
     * non-empty. The row is matched by id, unlike the updates, which match by time.
     */
    public void deleteRecord(ExportItem item) {
        if (item.mixPcmFileName != null && item.mixPcmFileName.length() > 0) {
            FileUtils.delete(item.mixPcmFileName);
        }
        if (item.rawPcmFileName != null && item.rawPcmFileName.length() > 0) {
            FileUtils.delete(item.rawPcmFileName);
        }
        if (item.lrcFileName != null && item.lrcFileName.length() > 0) {
            FileUtils.delete(item.lrcFileName);
        }
        if (item.mp3worksName != null && item.mp3worksName.length() > 0) {
            // Unlike the other files, this one is deleted by the path that getMp3WorksPath builds,
            // not by the stored name.
            FileUtils.delete(item.getMp3WorksPath());
        }
        // id is an int, so formatting it with %d yields only digits in the statement.
        String sql = String.format("delete from TTSData where ID = %d;", item.id);
        execSql(sql, null);
    }

    /**
     * Returns the first row whose uploadId matches, or null when no row matches or the query
     * throws.
     */
    public ExportItem queryByUploadId(String uploadId) {
        ExportItem result = null;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM TTSData where uploadId=?", new String[]{uploadId});
            if (cursor.moveToFirst()) {
                result = new ExportItem();
                readRecord(result, cursor);
            }
        } catch (Exception ex) {
            LogUtils.e("TTSDataManager", "", ex);
        }

        try {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        } catch (Exception ex) {
            LogUtils.e("TTSDataManager", "", ex);
        }

        return result;
    }

    /**
     * Trims surrounding whitespace from the text that queryTextById returns.
     */
    public String getTextById(int id) {
        return queryTextById(String.valueOf(id)).trim();
    }

    /**
     * Returns "" when no row has this ID or the query throws, so callers cannot tell a missing row
     * from a failure.
     */
    public String queryTextById(String id) {
        String result = "";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM TTSData where ID=?", new String[]{id});
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("text"));
            }
        } catch (Exception ex) {
            LogUtils.e("TTSDataManager", "", ex);
        }

        try {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        } catch (Exception ex) {
            LogUtils.e("TTSDataManager", "", ex);
        }

        return result;
    }

    /**
     * Each column below is written by its own statement and connection, matched on record.time, so
     * every row sharing that time is changed. Not touched here: text, textLength, duration, file
     * names, voice, background music and loopTime.
     */
    public void updateRecord(ExportItem record) {
        // 值为空的字段不会被更新
        if (record.title != null) {
            String sql = "update TTSData set title= ? where time = ?;";
            execSql(sql, new Object[]{record.title, record.time});
        }
        if (record.desc != null) {
            String sql = "update TTSData set desc= ? where time = ?;";
            execSql(sql, new Object[]{record.desc, record.time});
        }
        if (record.ossMp3Url != null) {
            String sql = "update TTSData set ossMp3Url= ? where time = ?;";
            execSql(sql, new Object[]{record.ossMp3Url, record.time});
        }
        if (record.ossLrcUrl != null) {
            String sql = "update TTSData set ossLrcUrl= ? where time = ?;";
            execSql(sql, new Object[]{record.ossLrcUrl, record.time});
        }
        if (record.shareUrl != null) {
            String sql = "update TTSData set shareUrl= ? where time = ?;";
            execSql(sql, new Object[]{record.shareUrl, record.time});
        }
        // The boolean columns in this method are written only when true. A false value never
        // overwrites the stored flag, so this method cannot clear a flag once it is set.
        int isVip = record.isVip ? 1 : 0;
        if (isVip != 0) {
            String sql = "update TTSData set isVip= ? where time = ?;";
            execSql(sql, new Object[]{isVip, record.time});
        }
        int mp3Purchased = record.mp3Purchased ? 1 : 0;
        if (mp3Purchased != 0) {
            String sql = "update TTSData set mp3Purchased= ? where time = ?;";
            execSql(sql, new Object[]{mp3Purchased, record.time});
        }
        int lrcPurchased = record.lrcPurchased ? 1 : 0;
        if (lrcPurchased != 0) {
            String sql = "update TTSData set lrcPurchased= ? where time = ?;";
            execSql(sql, new Object[]{lrcPurchased, record.time});
        }
        if (record.mp3worksName != null) {
            String sql = "update TTSData set mp3worksName= ? where time = ?;";
            execSql(sql, new Object[]{record.mp3worksName, record.time});
        }
        // Zero counts as "not set" for uploadId, cutTime and cutLength, so a real value of 0 can
        // never be stored through this method.
        if (record.uploadId != 0) {
            String sql = "update TTSData set uploadId= ? where time = ?;";
            execSql(sql, new Object[]{record.uploadId, record.time});
        }
        if (record.folderName != null) {
            String sql = "update TTSData set folderName= ? where time = ?;";
            execSql(sql, new Object[]{record.folderName, record.time});
        }
        {
            // Written without any check, so a record whose ratio is 0.0 overwrites whatever the
            // row held.
            String sql = "update TTSData set textVolumeRatio= ? where time = ?;";
            execSql(sql, new Object[]{record.textVolumeRatio, record.time});
        }
        {
            String sql = "update TTSData set musicVolumeRatio= ? where time = ?;";
            execSql(sql, new Object[]{record.musicVolumeRatio, record.time});
        }
        if (record.lrcurl != null) {
            String sql = "update TTSData set lrcurl= ? where time = ?;";
            execSql(sql, new Object[]{record.lrcurl, record.time});
        }

        if (record.cutTime != 0) {
            String sql = "update TTSData set cutTime= ? where time = ?;";
            execSql(sql, new Object[]{record.cutTime, record.time});
        }
        if (record.cutLength != 0) {
            String sql = "update TTSData set cutLength= ? where time = ?;";
            execSql(sql, new Object[]{record.cutLength, record.time});
        }
        if (record.audiourl != null) {
            String sql = "update TTSData set audiourl= ? where time = ?;";
            execSql(sql, new Object[]{record.audiourl, record.time});
        }
        if (record.mBgmContinue) {
            String sql = "update TTSData set mBgmContinue= ? where time = ?;";
            execSql(sql, new Object[]{record.mBgmContinue ? 1 : 0, record.time});
        }
        if (record.volDec) {
            String sql = "update TTSData set volDec= ? where time = ?;";
            execSql(sql, new Object[]{record.volDec ? 1 : 0, record.time});
        }
        {
            // The three duration columns and type below are also written without any check, so
            // their current values in record, including 0, always replace the stored ones.
            String sql = "update TTSData set mDelayDur= ? where time = ?;";
            execSql(sql, new Object[]{record.mDelayDur, record.time});
        }
        {
            String sql = "update TTSData set mLoopInvlDur= ? where time = ?;";
            execSql(sql, new Object[]{record.mLoopInvlDur, record.time});
        }
        {
            String sql = "update TTSData set mContinueDur= ? where time = ?;";
            execSql(sql, new Object[]{record.mContinueDur, record.time});
        }
        if (record.isCash) {
            String sql = "update TTSData set isCash= ? where time = ?;";
            execSql(sql, new Object[]{record.isCash ? 1 : 0, record.time});
        }
        if (record.orderId != null) {
            String sql = "update TTSData set orderId= ? where time = ?;";
            execSql(sql, new Object[]{record.orderId, record.time});
        }
        {
            String sql = "update TTSData set type= ? where time = ?;";
            execSql(sql, new Object[]{record.type, record.time});
        }
    }

    /**
     * Inserts a new row from record. Because the follow-up updates find the row by time,
     * record.time should not match any existing row.
     */
    public void insertRecord(ExportItem record) {
        // 去掉文本中的引号
        String text = record.text.replace("\"", "");
        // Both quote kinds are stripped before storing. For example, the text say "don't" is
        // stored as say dont.
        text = text.replace("'", "");
        // There are 22 column names and 22 placeholders. The Object array below must keep the same
        // order, with flags turned into 1 or 0.
        String sql = "insert into TTSData('type','duration','text', 'textLength', 'rawPcmFileName','voiceName','time', 'mp3Purchased','lrcPurchased','isVip','textVolumeRatio','musicVolumeRatio','cutLength','mDelayDur','mLoopInvlDur','mContinueDur','cutTime','loopTime','speed','uploadId','isCash','orderId') VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        execSql(sql, new Object[]{
                record.type,
                record.duration, text, record.textLength,
                record.rawPcmFileName, record.voiceName, record.time,
                record.mp3Purchased ? 1 : 0,
                record.lrcPurchased ? 1 : 0,
                record.isVip ? 1 : 0,
                record.textVolumeRatio,
                record.musicVolumeRatio,
                record.cutLength,
                record.mDelayDur,
                record.mLoopInvlDur,
                record.mContinueDur,
                record.cutTime,
                record.loopTime,
                record.speed,
                record.uploadId,
                record.isCash ? 1 : 0,
                record.orderId});
        // These three columns are not in the insert list, so they are set afterwards on the row
        // just inserted, but only when non-null.
        if (record.mixPcmFileName != null) {
            String sqlMix = "update TTSData set mixPcmFileName= ? where time = ?;";
            execSql(sqlMix, new Object[]{record.mixPcmFileName, record.time});
        }
        if (record.lrcFileName != null) {
            String sqlLrc = "update TTSData set lrcFileName = ? where time = ?;";
            execSql(sqlLrc, new Object[]{record.lrcFileName, record.time});
        }
        if (record.bgMusicName != null) {
            String sqlBg = "update TTSData set bgMusicName = ? where time = ?;";
            execSql(sqlBg, new Object[]{record.bgMusicName, record.time});
        }
        // Writes the remaining optional columns such as title, desc, the remote URLs, folder name
        // and flags. It also repeats some columns already set by the insert.
        updateRecord(record);
    }
}
