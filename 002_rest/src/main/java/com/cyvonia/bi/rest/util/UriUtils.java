package com.cyvonia.bi.rest.util;

/**
 * 地址工具类
 */
public class UriUtils {

    /**
     * Joins the server address, such as http://server:port/ReportService, and a path with
     * exactly one '/', whether or not the address ends or the path starts with '/'.
     */
    public static String formatUri(String serverUri, String path) {
        return serverUri.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }
}
