/*
 * Plain holder of a user's name and picture, with public fields only.
 */
package com.dorbedor.music.entity;

public class Audient {
    public String mUser_name;
    public String mUser_pic;
}
