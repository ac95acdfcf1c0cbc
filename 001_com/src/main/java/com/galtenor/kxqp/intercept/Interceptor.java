package com.galtenor.kxqp.intercept;

public interface Interceptor<T> {

    T intercept(Chain chain);

    interface Chain {
    }
}
