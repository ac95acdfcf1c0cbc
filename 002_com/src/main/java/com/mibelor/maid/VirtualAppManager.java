package com.mibelor.maid;

public class VirtualAppManager {
    public static class Builder {
    }
}
