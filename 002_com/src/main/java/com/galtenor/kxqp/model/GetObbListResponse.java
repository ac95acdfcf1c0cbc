package com.galtenor.kxqp.model;

import java.util.List;

/** The server's OBB list: packages, how to use them (obbType 0 white list, else black list) and the refresh interval in seconds. */
public class GetObbListResponse {
    public int rate;
    public int obbCheck;
    public int obbType;
    public List<String> list;

    @Override
    public String toString() {
        return "GetObbListResponse{rate=" + rate + ", obbCheck=" + obbCheck + ", obbType=" + obbType + ", list=" + list + '}';
    }
}
