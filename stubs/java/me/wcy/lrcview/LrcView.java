// Stand-in for me.wcy:lrcview (LrcView, not served): shows the lyric line of the current time.
package me.wcy.lrcview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads an .lrc file ("[mm:ss.xx]text" lines) and shows the line whose time has come. */
public class LrcView extends TextView {

    public interface OnPlayClickListener {
        boolean onPlayClick(long time);
    }

    private static final Pattern TAG = Pattern.compile("\\[(\\d{2}):(\\d{2})(?:\\.(\\d{2,3}))?\\]");
    private final List<Long> times = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private int current = -1;
    private OnPlayClickListener listener;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (listener != null && current >= 0) listener.onPlayClick(times.get(current));
        });
    }

    public void loadLrc(File file) {
        times.clear();
        lines.clear();
        current = -1;
        try {
            for (String row : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                Matcher m = TAG.matcher(row);
                String text = TAG.matcher(row).replaceAll("").trim();
                while (m.find()) {
                    String frac = m.group(3) == null ? "0" : m.group(3);
                    long ms = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000
                            + (frac.length() == 2 ? Long.parseLong(frac) * 10 : Long.parseLong(frac));
                    int i = 0;
                    while (i < times.size() && times.get(i) <= ms) i++;
                    times.add(i, ms);
                    lines.add(i, text);
                }
            }
        } catch (Exception e) {
            setText("");
            return;
        }
        setText(lines.isEmpty() ? "" : lines.get(0));
    }

    /** updateTime: shows the last line whose time is not after time (ms). */
    public void updateTime(long time) {
        int i = -1;
        while (i + 1 < times.size() && times.get(i + 1) <= time) i++;
        if (i != current && i >= 0) {
            current = i;
            setText(lines.get(i));
        }
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        this.listener = listener;
    }
}
