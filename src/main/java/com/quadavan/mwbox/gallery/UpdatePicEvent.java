/*
 * Carries a list of picture paths; the constructor keeps the given list itself, not a copy.
 */
package com.quadavan.mwbox.gallery;

import java.util.ArrayList;

public class UpdatePicEvent {
    public ArrayList<String> picList;
    public UpdatePicEvent(ArrayList<String> picList){
        this.picList = picList;
    }
}
