/*
 * Fixed pair of a server name and its measured value, set once in the constructor, with no
 * setters.
 */
package com.a.a.model;

/** One server's result in a Poll. */
public class PollOption {
    private String name;
    private double value;

    public PollOption(String name, double value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public double getValue() { return value; }
}
