package com.mibelor.maid;

public interface IVersionManager {

    void setGameUrl(String url);

    void setPlatformUrl(String url);
}
