package com.galtenor.kxqp.util.device;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Device strings go into request parameters URL-encoded (UTF-8), so spaces and non-ASCII names survive. */
public class StringCodec {

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
