package com.mibelor.maid.abi;

public class DownloadProgressDialog {
    public static class Builder {
    }
}
