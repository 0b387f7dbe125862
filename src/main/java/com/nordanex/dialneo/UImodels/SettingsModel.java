/*
 * Mutable name and value pair for one settings entry plus a boolean flag, each exposed through a
 * plain getter and setter that read or replace the field.
 */
package com.nordanex.dialneo.UImodels;

public class SettingsModel {
    private String mName;
    private String mValue;
    private boolean mShowValue;

    public SettingsModel(String name, String value,boolean show_value) {
        mName = name;
        mValue = value;
        mShowValue=show_value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public boolean getisShowValue() {
        return mShowValue;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setValue(String value) {
        mValue = value;
    }
    public void setisShowValue(boolean value) {
        mShowValue = value;
    }

}
