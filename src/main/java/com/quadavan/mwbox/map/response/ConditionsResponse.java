/*
 * Carries two lists of ConditionInfo entries. Each entry pairs an integer value with a title and
 * an isDisplay flag.
 */
package com.quadavan.mwbox.map.response;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class ConditionsResponse extends BaseEntity {

    public ArrayList<ConditionInfo> mapOriginal;

    public ArrayList<ConditionInfo> mapType;

    public static class ConditionInfo implements Serializable{

        public int value;

        public String title;

        public int isDisplay;
    }
}
