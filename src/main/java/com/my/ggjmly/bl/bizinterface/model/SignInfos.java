/*
 * The class nests itself, so the summary and each day share one field set; fields that a level's
 * JSON lacks stay null.
 */
package com.my.ggjmly.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

/** Daily sign-in state: the week's days in {@code list}, each a SignInfos too. */
public class SignInfos implements Serializable {
    public String id;
    public String status;
    public String coin;
    public String signNum;
    public String signTime;
    public String signCoin;
    public String signReset;
    public List<SignInfos> list;
}
