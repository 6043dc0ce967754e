/*
 * Targeting gender options, each carrying the string code that getStringValue returns.
 */
package com.lorlanor;

public enum PeakGender {

    MALE("M"),
    FEMALE("F"),
    UNSPECIFIED("");

    private String stringValue;

    PeakGender(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue(){
       return stringValue;
    }
}
