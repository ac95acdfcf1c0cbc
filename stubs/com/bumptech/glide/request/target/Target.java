// Stand-in for com.bumptech.glide.request.target.Target (Glide 4 is an AAR, not served as a jar): called members only.
package com.bumptech.glide.request.target;

public interface Target<R> {
}
