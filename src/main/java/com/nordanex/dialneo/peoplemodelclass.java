package com.nordanex.dialneo;

import android.net.Uri;

/**
 * A single row of the people list: a header, the typed-text row, or one phone number of a contact.
 */
public class peoplemodelclass {
    public String name ;
    public String phone ;
    public String type ;
    public Uri mPhotoThumbNail;
    public boolean isheader;
    public boolean issendsmsto;
    public String headertext;
    public boolean toshow;

    public peoplemodelclass(String n,String p, String t,boolean show){
        name=n;
        phone=p;
        type=t;
        toshow=show;//used to onestep contact search. if more than 1 number present for one contact then we dont have to show the name for all numbers.
        // we only show frst item
    }
    /**
     * Leaves toshow false, so callers set it to show name and photo.
     */
    public peoplemodelclass(){
    isheader=false;
    issendsmsto=false;
    }
}
