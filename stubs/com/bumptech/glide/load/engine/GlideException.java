// Stand-in for com.bumptech.glide.load.engine.GlideException (Glide 4 is an AAR, not served as a jar): called members only.
package com.bumptech.glide.load.engine;

public final class GlideException extends Exception {
    public GlideException(String message) {
        super(message);
    }

    public GlideException(String message, Throwable cause) {
        super(message, cause);
    }
}
