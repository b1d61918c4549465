// Stand-in for mobile-ffmpeg's synchronous FFmpeg entry point (not served, native): runs Debian's
// /usr/bin/ffmpeg with the command's arguments and gives back its exit code.
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");
    private static final ThreadLocal<String> lastOutput = new ThreadLocal<>();

    /** Runs the command; returns ffmpeg's exit code. */
    public static int execute(String command) {
        List<String> cmd = new ArrayList<>();
        // Runs an external ffmpeg binary as a separate process, by default /usr/bin/ffmpeg or the
        // ffmpeg.path system property, where mobile-ffmpeg runs the command inside the app through
        // its native library.
        cmd.add(System.getProperty("ffmpeg.path", "/usr/bin/ffmpeg"));
        cmd.addAll(split(command));
        StringBuilder out = new StringBuilder();
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null")).start();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            String line;
            while ((line = r.readLine()) != null) {
                out.append(line).append('\n');
                Matcher m = TIME.matcher(line);
                if (m.find()) {
                    long ms = ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60
                            + Long.parseLong(m.group(3))) * 1000 + Long.parseLong(m.group(4)) * 10;
                    Config.statistics(new Statistics((int) ms));
                }
            }
            int rc = p.waitFor();
            lastOutput.set(out.toString());
            return rc;
        } catch (Exception e) {
            lastOutput.set(out.append(e).toString());
            return 1;
        }
    }

    /** The output of this thread's last run. */
    public static String lastOutput() {
        return lastOutput.get();
    }

    /** Splits on spaces; double or single quotes keep spaces and are dropped. */
    static List<String> split(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        char quote = 0;
        boolean inArg = false;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) quote = 0; else cur.append(c);
            } else if (c == '"' || c == '\'') {
                quote = c;
                inArg = true;
            } else if (c == ' ') {
                if (inArg) args.add(cur.toString());
                cur.setLength(0);
                inArg = false;
            } else {
                cur.append(c);
                inArg = true;
            }
        }
        if (inArg) args.add(cur.toString());
        return args;
    }
}
