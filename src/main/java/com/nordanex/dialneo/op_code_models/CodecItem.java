/*
 * Holds one codec's name, purpose, on/off switch value and priority; the no-argument constructor
 * starts with switch 0 and priority 100.
 */
package com.nordanex.dialneo.op_code_models;

public class CodecItem {
    public String CodecName;
    public String CodecPurpose;
    public int CodecSwitch;
    public int CodecPriority;


    public CodecItem() {
        CodecSwitch=0;
        CodecPriority=100;
    }

    public CodecItem(String name,String purpose,int codecswitch,int codecpriority) {
        CodecName=name;
        CodecPurpose=purpose;
        CodecSwitch=codecswitch;
        CodecPriority=codecpriority;
    }
}
