package com.a.config;

/** Settings of the content server: the protocol version and the hosts the tasks call. */
public class AppConfig {
    // sent as "vr" by every task
    public static String protocolVersion = "6";
    // host of anrequests, anautentica, angetlinkfilev2, angetchannelsnewepg and the loaders
    public static String serviceUrl = "https://service.example";
    // host of anlinkcodeget, ansearchpart, angrabapos and angetchannels
    public static String mediaUrl = "https://media.service.example";
    // update servers, tried in turn
    public static String[] updaterUrls = {"http://203.0.113.10:8080/updater.php", "http://203.0.113.20/updater.php"};
    // guide poster shown for a programme without an image
    public static String epgDefaultPoster = "http://203.0.113.10/img/app/demo/epgdefault.png";
}
