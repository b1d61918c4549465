/*
 * Serializable bag of public fields for one work. The first group mirrors database columns, and
 * the second uses the names the editor, player and export screens read. nameFiles() copies a
 * loaded row's values into those screen names. The getters build file paths from title or
 * mp3worksName under AnchorJsonParser's folders.
 */
package com.my.ggjmly.network.core;

import com.my.ggjmly.common.permission.AnchorJsonParser;

import java.io.Serializable;

/**
 * A saved work (the "TTSData" row of the works database, ExportProgressManager) and the work
 * the editor, player and export screens hand each other in Intents.
 */
public class ExportItem implements Serializable {
    // TTSData columns
    public int id;
    public int type;
    public String text;
    public int textLength;
    public String title;
    public String desc;
    public String rawPcmFileName;
    public String mixPcmFileName;
    public String lrcFileName;
    public String voiceName;
    public String bgMusicName;
    public String time;
    public double duration;
    public String ossMp3Url;
    public String ossLrcUrl;
    public String shareUrl;
    public boolean mp3Purchased;
    public boolean lrcPurchased;
    public boolean isVip;
    public String folderName;
    public float textVolumeRatio;
    public float musicVolumeRatio;
    public String lrcurl;
    public int cutTime;
    public int cutLength;
    public String audiourl;
    public int mDelayDur;
    public int mLoopInvlDur;
    public int mContinueDur;
    public int uploadId;
    public int loopTime;
    public String speed;
    public boolean mBgmContinue;
    public boolean volDec;
    public String mp3worksName;
    public boolean isCash;
    public String orderId;

    // the work as the editor, samples, player and export screens carry it
    public String name;
    public String fileName;
    public String rawName;
    public String label;
    public String anchorName;
    public String anchorInfo;
    public String speaker;
    public String backgroundMusic;
    public String volume;
    public String pitch;
    public String source;
    public int sourceType;
    public String url;
    public String mp3Url;
    public String filePath;
    public String tempPath;
    public String outputPath;
    public String exportPath;
    public String backupPath;
    public String sourcePath;
    public String lrcPath;
    public String lrcText;
    public String appDir;
    public int coinValue;
    public int price;
    public int fee;
    public int status;
    public boolean paid;
    public boolean exported;
    public boolean exportedAudio;
    public boolean exporting;
    public boolean downloaded;
    public boolean processed;
    public boolean chargeByCharacters;
    // sharing (upload to the cloud, share link)
    public String mediaType;
    public String coverPath;
    public String extra;
    public String localPath;
    public String shareLink;

    /** The player and export read a saved work under their own names: its database row names them. */
    public ExportItem nameFiles() {
        // Prefers the mixed pcm file over the raw one; with neither, filePath becomes null.
        filePath = mixPcmFileName != null ? mixPcmFileName : rawPcmFileName;
        // Left null when no mp3 was exported, so callers can test exportPath for that.
        exportPath = mp3worksName == null ? null : getMp3WorksPath();
        lrcPath = lrcFileName;
        url = lrcurl;
        // An absent voice name becomes an empty string, so the split below never meets null.
        anchorInfo = voiceName == null ? "" : voiceName;
        // the export's price: the anchor's rate for the work's length
        appDir = anchorInfo.split(";")[0];
        // The work's character count is used as the coin value.
        coinValue = textLength;
        // Returns this, so it can be called inline on a freshly loaded row.
        return this;
    }

    public String getTitle() {
        return title;
    }

    /** The exported file: the work under its title in the exported works folder (null before). */
    public String getFileName() {
        // Null while the work has no title; otherwise folder + title, e.g. title "a.mp3" gives the
        // exported works folder + "a.mp3".
        return title == null ? null : AnchorJsonParser.getAppDir() + title;
    }

    /** The work's lyric file as the lyric tab exports it: "<title>.lrc" (an mp3 title without ".mp3"). */
    public String getLrcName() {
        // Example: "Story.mp3" gives "Story.lrc", and "Story" also gives "Story.lrc"; title must
        // not be null here.
        return (title.endsWith(".mp3") ? title.substring(0, title.length() - 4) : title) + ".lrc";
    }

    /** The copy of the exported file in the download folder. */
    public String getSavePath() {
        // Same null rule as getFileName, but under the download folder.
        return title == null ? null : AnchorJsonParser.getDownloadDir() + title;
    }

    /** The work's own audio, the base of an album or video export. */
    public String getBaseName() {
        return filePath;
    }

    /** The exported mp3 of the work (its mp3worksName in the exported works folder). */
    public String getMp3WorksPath() {
        // nameFiles calls this only when mp3worksName is set.
        return AnchorJsonParser.getAppDir() + mp3worksName;
    }
}
