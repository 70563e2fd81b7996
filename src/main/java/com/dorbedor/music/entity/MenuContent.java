/*
 * Pairs a resource id with a label string for one menu entry.
 */
package com.dorbedor.music.entity;

public class MenuContent {
    public int mResourceId;
    public String mLable;
    
    public MenuContent(int resId, String lable) {
        this.mResourceId = resId;
        this.mLable = lable;
    }
    
}
