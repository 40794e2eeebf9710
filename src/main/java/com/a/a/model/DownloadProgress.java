package com.a.a.model;

/** State of the speed test's download: bytes so far, speed in Mbit/s and the fraction done. */
public class DownloadProgress {
    private long bytes;
    private double speed;
    private double progress;

    public DownloadProgress(long bytes, double speed, double progress) {
        this.bytes = bytes;
        this.speed = speed;
        this.progress = progress;
    }

    public long getBytes() { return bytes; }
    public double getSpeed() { return speed; }
    public double getProgress() { return progress; }
}
