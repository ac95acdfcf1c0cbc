package com.mibelor.maid;

public class AdvTask {
    public static class Task {
    }
}
