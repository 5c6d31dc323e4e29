/*
 * Holds message, sound, badge and note strings, plus a nested Hidden with appcode, msgDetailId and
 * type.
 */
package com.velnevik.icolleague2.icinit.bean;

public class Mpc2Bean {
    public Hidden hidden;
    public String message;
    public String sound;
    public String badge;
    public String note;

    public class Hidden{
       public  String appcode;
       public String msgDetailId;
        public String type;
    }
}
