/*
 * Holds one portrait entry, made of an id, a phone, a picture and an integer tag, each readable
 * through a getter with no setters.
 */
package com.cyranex.extra.api;

public class UserPortrait {
    private int id;
    private String phone;
    private String picture;
    private int tag;

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getPicture() {
        return picture;
    }

    public int getTag() {
        return tag;
    }


}
