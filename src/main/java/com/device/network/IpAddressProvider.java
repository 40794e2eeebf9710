package com.device.network;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** The device's IP address, as the tasks send it. */
public class IpAddressProvider {
    private static final IpAddressProvider instance = new IpAddressProvider();

    public static IpAddressProvider getInstance() {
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
