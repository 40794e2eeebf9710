package com.device.network;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** The device's IP address, as the tasks send it. */
public class NetworkInfo2 {
    private static final NetworkInfo2 instance = new NetworkInfo2();

    public static NetworkInfo2 getInstance() {
        return instance;
    }

    // The first IPv4 address of an interface that is up and not loopback, else "127.0.0.1".
    public String getIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) return address.getHostAddress();
                }
            }
        } catch (Exception ignored) {
        }
        return "127.0.0.1";
    }
}
