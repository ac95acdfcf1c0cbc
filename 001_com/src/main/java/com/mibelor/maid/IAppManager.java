package com.mibelor.maid;

public interface IAppManager {
}
