/*
 * A mutable message object: posters set the fields, and receivers read them according to action.
 */
package com.my.ggjmly.bl.rxbus;

/**
 * Posted on RxBus under the tag "refresh": {@code action} names what changed ("login",
 * "userinfo", "stop_play", "work_index"...), {@code position} is a tab or list index,
 * {@code type} a sub-kind, {@code data} an object that goes with it.
 */
public class RefreshEvent {
    public String action;
    public int position;
    public int type;
    private Object data;

    public RefreshEvent(String action) {
        this.action = action;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * The cast is unchecked, so asking for the wrong type fails with ClassCastException where the
     * result is assigned, not here.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }
}
