/*
 * Stand-in for the app server's catalogue (which can't be had): anchor types (1023), anchors
 * (1024, and the anchors.data download: one line per anchor, encrypted as AnchorManager reads it),
 * real anchors (1021 types, 1022 list), text samples (1025 types, 1026 of a type), record samples
 * (1027 types, 1028 of a type), online music (1031), from the data files in stubs/data/ (folder:
 * system property "stub.data", default "stubs/data"). Sample audio is synthesized (TtsApi.speak)
 * and music tones made by ffmpeg on their first request.
 * URLs in the data name the default address http://127.0.0.1:8808/ and are served with the
 * running address.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.my.ggjmly.common.permission.CipherUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the catalogue from the data files on each request. At registration it keeps the plain
 * anchor records in ANCHORS for lookups and writes anchors.data into the files folder again, each
 * line encrypted with KEY. Sample and music mp3s come from make, which StubServer calls for a file
 * that does not exist yet. make looks up the text and anchor for the name and hands them to
 * TtsApi.speak, or builds a two-tone ffmpeg mix for music.
 */
public final class CatalogApi {

    /** The key AnchorManager decrypts the anchors file with. */
    static final String KEY = "CHANGEME";
    static final String DATA_BASE = "http://127.0.0.1:8808/";
    /** Anchor records ({"anchor":{...},"sample":[...]}) by anchor id, in file order. */
    static final Map<String, JSONObject> ANCHORS = new LinkedHashMap<>();

    public static void register() {
        StringBuilder cipher = new StringBuilder();
        for (String line : data("anchors.data").split("\n")) {
            if (line.trim().isEmpty()) continue;
            JSONObject record = JSON.parseObject(line);
            ANCHORS.put(record.getJSONObject("anchor").getString("id"), record);
            cipher.append(CipherUtils.encrypt(line, KEY)).append('\n');
        }
        write("anchors.data", cipher.toString());
        StubServer.on("1023", c -> StubServer.ok().fluentPutAll(JSON.parseObject(data("anchor_types.json"))));
        StubServer.on("1024", c -> StubServer.ok().fluentPut("anchors", new JSONArray(new java.util.ArrayList<>(ANCHORS.values()))));
        StubServer.on("1021", c -> StubServer.ok().fluentPutAll(JSON.parseObject(data("real_types.json"))));
        StubServer.on("1022", c -> StubServer.ok().fluentPutAll(JSON.parseObject(data("real_anchors.json"))));
        StubServer.on("1025", c -> StubServer.ok().fluentPut("items", samples("text").get("types")));
        StubServer.on("1026", c -> StubServer.ok().fluentPut("items", samplesOf("text", c.str("type"))));
        StubServer.on("1027", c -> StubServer.ok().fluentPut("items", samples("record").get("types")));
        StubServer.on("1028", c -> StubServer.ok().fluentPut("items", samplesOf("record", c.str("type"))));
        StubServer.on("1031", c -> StubServer.ok().fluentPutAll(JSON.parseObject(data("music.json"))));
        StubServer.fileMaker = CatalogApi::make;
    }

    static JSONObject samples(String kind) {
        return JSON.parseObject(data("samples.json")).getJSONObject(kind);
    }

    static JSONArray samplesOf(String kind, String type) {
        JSONArray items = samples(kind).getJSONObject("items").getJSONArray(type);
        return items == null ? new JSONArray() : items;
    }

    /** sample/ID_i.mp3 (intro), sample/ID_w_N.mp3, sample/text_ID.mp3, sample/record_ID.mp3, sample/real_ID_N.mp3, music/N.mp3. */
    static void make(String name, File file) {
        String[] p = name.replace(".mp3", "").split("/");
        if (p.length != 2) return;
        if (p[0].equals("music")) {
            JSONArray music = JSON.parseObject(data("music.json")).getJSONArray("items");
            int i = TtsApi.number(p[1], -1);
            if (i < 0 || i >= music.size()) return;
            file.getParentFile().mkdirs();
            String f = music.getJSONObject(i).getString("tone");
            TtsApi.run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=" + f + ":duration=20",
                    "-f", "lavfi", "-i", "sine=frequency=" + (Integer.parseInt(f) * 3 / 2) + ":duration=20",
                    "-filter_complex", "amix=inputs=2,volume=0.5", "-ar", "16000", "-ac", "1", "-b:a", "32k", file.getPath());
            return;
        }
        if (!p[0].equals("sample")) return;
        String[] k = p[1].split("_");
        JSONObject anchor = anchor(p[1].replaceAll("_(i|w_\\d+)$", ""));
        String text = null;
        if (anchor != null && p[1].endsWith("_i")) {
            text = anchor.getString("desc");
        } else if (anchor != null && k.length >= 3 && k[k.length - 2].equals("w")) {
            JSONArray s = ANCHORS.get(anchor.getString("id")).getJSONArray("sample");
            int n = TtsApi.number(k[k.length - 1], 0) - 1;
            if (n >= 0 && n < s.size()) text = s.getJSONObject(n).getString("name") + "。" + anchor.getString("desc");
        } else if (k[0].equals("text") || k[0].equals("record")) {
            for (Object type : samples(k[0]).getJSONObject("items").values()) {
                for (Object o : (JSONArray) type) {
                    JSONObject item = (JSONObject) o;
                    if (item.getString("id").equals(k[1])) {
                        text = item.getString("text");
                        anchor = anchor(item.getString("anchor"));
                    }
                }
            }
        } else if (k[0].equals("real") && k.length == 3 && (anchor = realAnchor("real_" + k[1])) != null) {
            text = anchor.getString("desc");
        }
        if (text != null && anchor != null) {
            TtsApi.speak(text, anchor, 50, 50, file);
        }
    }

    /** The real voice actor of this id ({id, name, gender, lg, ...}) or null. */
    static JSONObject realAnchor(String id) {
        for (Object o : JSON.parseObject(data("real_anchors.json")).getJSONArray("anchors")) {
            JSONObject a = ((JSONObject) o).getJSONObject("anchor");
            if (a.getString("id").equals(id)) return a;
        }
        return null;
    }

    /** The anchor of this id ({id, name, gender, lg, issvip, ...}) or null. */
    static JSONObject anchor(String id) {
        JSONObject record = id == null ? null : ANCHORS.get(id);
        return record == null ? null : record.getJSONObject("anchor");
    }

    /** A data file's text, its URLs pointing at this server. */
    static String data(String name) {
        try {
            File f = new File(System.getProperty("stub.data", "stubs/data"), name);
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
                    .replace(DATA_BASE, StubServer.baseUrl());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void write(String name, String text) {
        try {
            File f = new File(StubServer.filesDir(), name);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
