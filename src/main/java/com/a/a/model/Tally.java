package com.a.a.model;

/** Ping results of one server: how many were sent, how many answered and their total time. */
public class Tally {
    private String label;
    private int samples;
    private int answered;
    private long totalMs;

    public Tally(int ms, boolean ok) {
        samples = 1;
        answered = ok ? 1 : 0;
        totalMs = ok ? ms : 0;
    }

    public void merge(Tally other) {
        samples += other.samples;
        answered += other.answered;
        totalMs += other.totalMs;
    }

    // average time of the answered pings, in ms
    public int getAverage() { return answered == 0 ? 0 : (int) (totalMs / answered); }
    // pings lost
    public int getLost() { return samples - answered; }
    public int getSamples() { return samples; }
    // share of pings lost, 0 to 1
    public double getRatio() { return (double) getLost() / samples; }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
}
