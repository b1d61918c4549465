/*
 * Stand-in for the server side of the text editor: its config (1121), its text check (1122) and
 * Aliyun Green's text scan, which the app reaches at {base}api/green/text/scan when the system
 * property "ggjmly.green" is "127.0.0.1:PORT/api" (the SDK posts to {domain}/green/text/scan, so the
 * handler's code is "scan"). Both checks look the text up in one word list.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers the editor config with fixed values, and answers both text checks by looking for the
 * WORDS entries as substrings of the text.
 */
public final class EditorApi {
    /** Words that may not be synthesized, with the Green label the scan gives them. */
    static final Map<String, String> WORDS = new LinkedHashMap<>();

    static {
        WORDS.put("赌博", "contraband");
        WORDS.put("毒品", "contraband");
        WORDS.put("枪支", "contraband");
        WORDS.put("炸弹", "terrorism");
        WORDS.put("色情", "porn");
        WORDS.put("傻瓜", "abuse");
    }

    private EditorApi() {
    }

    public static void register() {
        StubServer.on("1121", c -> StubServer.ok()
                .fluentPut("minlength", 5)
                .fluentPut("checkflags", 63)
                .fluentPut("blockedwords", "politics|terrorism|abuse|porn|contraband")
                .fluentPut("vipmax", 20000)
                .fluentPut("freemax", 5000)
                .fluentPut("defaultmax", 1000)
                .fluentPut("maxlength", 300)
                .fluentPut("triallength", 100)
                .fluentPut("limits", "80,500")
                .fluentPut("supported", false));
        StubServer.on("1122", c -> {
            JSONArray words = new JSONArray();
            for (String w : WORDS.keySet()) {
                if (c.str("text").contains(w)) words.add(w);
            }
            return StubServer.ok().fluentPut("words", words).fluentPut("bad", words.isEmpty() ? "" : words.getString(0));
        });
        StubServer.on("scan", EditorApi::scan);
    }

    /** Green's answer shape: per task the antispam result, "block" with the first word's label or "pass"/"normal". */
    static JSONObject scan(StubServer.Call c) {
        JSONArray data = new JSONArray();
        JSONArray tasks = c.params.getJSONArray("tasks");
        for (int i = 0; tasks != null && i < tasks.size(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            String content = task.getString("content") == null ? "" : task.getString("content");
            String label = "normal";
            // Unlike Aliyun Green, which judges the text itself, this stub labels a task only by
            // the first WORDS entry, in insertion order, that the content contains.
            for (Map.Entry<String, String> e : WORDS.entrySet()) {
                if (content.contains(e.getKey())) {
                    label = e.getValue();
                    break;
                }
            }
            JSONObject result = new JSONObject(true).fluentPut("scene", "antispam")
                    .fluentPut("suggestion", "normal".equals(label) ? "pass" : "block").fluentPut("label", label);
            data.add(new JSONObject(true).fluentPut("code", 200).fluentPut("dataId", task.getString("dataId"))
                    .fluentPut("results", new JSONArray().fluentAdd(result)));
        }
        return StubServer.ok().fluentPut("code", 200).fluentPut("data", data);
    }
}
