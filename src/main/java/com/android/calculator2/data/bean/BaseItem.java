/*
 * Holds a name and a checked flag for a selectable item; a new item starts with an empty name and
 * unchecked.
 */
package com.android.calculator2.data.bean;

public class BaseItem {
    String mItemName;
    boolean mIsCheck;

    public BaseItem() {
        this.mItemName = "";
        this.mIsCheck = false;
    }

    /**
     * This overload sets the flag; the no-argument isCheck reads it.
     */
    public void isCheck(boolean isCheck) {
        mIsCheck = isCheck;
    }

    public boolean isCheck() {
        return this.mIsCheck;
    }

    public String getItemName() {
        return this.mItemName;
    }

    public void setItemName(String itemName) {
        this.mItemName = itemName;
    }
}
