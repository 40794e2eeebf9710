package com.a.a.model;

import java.util.Arrays;

/** The speed test's results: download rate, signal quality and one option per tested server. */
public class Poll {
    private PollOption[] options;
    private int size;
    private int signalQuality;
    private double speed;

    public Poll(int servers, int signalQuality, double speed) {
        this.options = new PollOption[servers];
        this.signalQuality = signalQuality;
        this.speed = speed;
    }

    public void addOption(String name, double value) {
        options[size++] = new PollOption(name, value);
    }

    public PollOption[] getOptions() { return Arrays.copyOf(options, size); }
    public double getRate() { return speed; }
    public int getSignalQuality() { return signalQuality; }
}
