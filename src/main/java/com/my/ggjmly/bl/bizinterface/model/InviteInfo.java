/*
 * The outer object fills invitor, and each list entry fills name and time.
 */
package com.my.ggjmly.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

/** The inviter reply {"invitor":[{"name":"...","time":"..."}]}: envelope and item in one class. */
public class InviteInfo implements Serializable {
    public List<InviteInfo> invitor;
    public String name;
    public String time;
}
