package com.galtenor.kxqp.baseinterface;

public interface Confuseable {

    void decode(String srcPath, String destPath);
}
