package com.mibelor.maid;

public class ISmtServService {
    public static class Stub {
    }
}
