/*
 * Holds a radio channel's id, an int id for its name, an optional background resource id, and a
 * current-radio flag that starts false.
 */
package com.dorbedor.music.entity;

public class FM {
    public int mFMId;
    public int mNameID;
    public boolean isCurrentRadio = false;
    public int mBackgroundResourceId;
    
    public FM() {
        
    }
    public FM(int mFMId, int mNameID) {
        super();
        this.mFMId = mFMId;
        this.mNameID = mNameID;
    }
    public FM(int mFMId, int mNameID, int mBackgroundResourceId) {
        super();
        this.mFMId = mFMId;
        this.mNameID = mNameID;
        this.mBackgroundResourceId = mBackgroundResourceId;
    }
    
}
