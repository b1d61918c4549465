/*
 * Holds the invitation income history; each entry's time, fee and level label are kept as text.
 */
package com.my.ggjmly.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

/** Invitation income: {"history":[{"time":"...","fee":"...","lvl":"一级代理"}]}. */
public class Bills implements Serializable {
    public List<HistoryBean> history;

    public List<HistoryBean> getHistory() {
        return history;
    }

    public static class HistoryBean implements Serializable {
        public String time;
        public String fee;
        /**
         * Shown as given, e.g. "一级代理"; nothing here maps it to a number.
         */
        public String lvl;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        /**
         * fee has no getter; code reads it through the public field.
         */
        public void setFee(String fee) {
            this.fee = fee;
        }

        public String getLvl() {
            return lvl;
        }
    }
}
