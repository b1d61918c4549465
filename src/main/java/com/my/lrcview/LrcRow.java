/*
 * Holds one lyric line with its timestamp text, numeric time and content, and sorts rows by
 * ascending time.
 */
package com.my.lrcview;

public class LrcRow implements Comparable<LrcRow> {
    private String timeStr;
    private int time;
    private String content;

    public LrcRow() {

    }

    @Override
    public String toString() {
        return "LrcRow [timeStr=" + timeStr + ", time=" + time + ", content=" + content + "]";
    }

    public LrcRow(String timeStr, int time, String content) {
        super();
        this.timeStr = timeStr;
        this.time = time;
        // timeMs always mirrors time here; the empty constructor leaves both at 0.
        this.timeMs = time;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public long getTimeMs() {
        return timeMs;
    }

    private int timeMs;

    public int getTime() {
        return time;
    }

    @Override
    public int compareTo(LrcRow another) {
        // 1000 against 2500 gives -1500, so the earlier row sorts first.
        return this.time - another.time;
    }
}
