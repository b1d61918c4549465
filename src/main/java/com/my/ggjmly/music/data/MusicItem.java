/*
 * Plain holder for one background music entry; which fields are filled depends on source, e.g.
 * Store entries carry url and label, while Local ones carry only name and path.
 */
package com.my.ggjmly.music.data;

/** One background music: bundled (Raw), from the server's catalogue (Store) or on the device (Local). */
public class MusicItem {
    public enum Source {
        Raw, Store, Local
    }

    public String name;
    /** Where the file is (or will be, once downloaded). */
    public String path;
    public int type;
    public Source source;
    public int resId;
    public String url;
    /** The catalogue's category of an online music. */
    public String label;
}
