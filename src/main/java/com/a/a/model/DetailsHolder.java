/*
 * Wraps one TextBundle of detail texts, which is null until set.
 */
package com.a.a.model;

public class DetailsHolder {
    private TextBundle details;

    public TextBundle getDetails() { return details; }
    public void setDetails(TextBundle details) { this.details = details; }
}
