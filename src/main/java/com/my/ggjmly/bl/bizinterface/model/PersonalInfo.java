/*
 * One class for two JSON shapes; whichever fields a given JSON lacks stay null.
 */
package com.my.ggjmly.bl.bizinterface.model;

import java.io.Serializable;

/** One line of the "personal information collected" list, and one collection record. */
public class PersonalInfo implements Serializable {
    public String key;
    public String objective;
    public String scene;
    public String collectNum;
    public String look;
    public String time;
    public String content;
    public String timestamp;
}
