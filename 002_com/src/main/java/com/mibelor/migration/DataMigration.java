package com.mibelor.migration;

public class DataMigration {
    public static class Builder {
    }
}
