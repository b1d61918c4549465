/*
 * Gives engine tests helpers that run the ffmpeg and ffprobe programs installed on the machine.
 * They include a scratch folder under the app cache, a command runner that fails the test on a
 * non-zero exit or a timeout, a sine-tone maker, and a probe of a file's streams and duration.
 * seconds parses the duration back out of probe's combined string, so it relies on that layout.
 */
package com.my.ggjmly.engine;

import com.my.ggjmly.AppTestBase;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Audio fixtures made with the machine's tools, and what ffprobe says of a result. */
public abstract class EngineTestBase extends AppTestBase {

    /**
     * The mkdirs result is ignored; an existing folder is reused as it is, so files from an
     * earlier test may still be in it.
     */
    protected static File dir() {
        File d = new File(context().getCacheDir(), "engine-test");
        d.mkdirs();
        return d;
    }

    protected static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(Arrays.asList(cmd)).redirectErrorStream(true).start();
        // Output is read to the end before waiting, so a process that prints a lot cannot stall on
        // a full pipe; stderr is merged in for the error message.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        // exitValue is read only when waitFor returned true; after a timeout the short-circuit
        // throws first.
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
            throw new AssertionError(String.join(" ", cmd) + ": " + out);
        }
        return out;
    }

    /** A sine tone of the given seconds as mp3. */
    protected static String tone(String name, int seconds) throws Exception {
        String path = new File(dir(), name).getPath();
        run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
                "sine=frequency=330:duration=" + seconds, "-ar", "16000", "-ac", "1", path);
        return path;
    }

    /** "codec,codec..|duration" of a media file. */
    protected static String probe(String path) throws Exception {
        String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,width,height",
                "-of", "csv=p=0", path).replace("\n", ";");
        String duration = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path);
        return streams + "|" + duration;
    }

    protected static double seconds(String path) throws Exception {
        // The part after the bar is the duration in seconds.
        return Double.parseDouble(probe(path).split("\\|")[1]);
    }
}
