/*
 * Holds the login values as text, sex and photo included; nothing here checks which are set.
 */
package com.my.ggjmly.bl.bizinterface.model;

import java.io.Serializable;

/** The data of a third-party (WeChat) login, handed to the login request. */
public class ParamInfo implements Serializable {
    public String authtype;
    public String authname;
    public String authpassword;
    public String authunionid;
    public String name;
    public String sex;
    public String photo;
}
