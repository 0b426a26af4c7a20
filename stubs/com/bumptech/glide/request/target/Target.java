/*
 * Stand-in for Glide's Target (Glide is an AAR, not a plain jar on Maven Central): the size that
 * means "as the image is".
 */
package com.bumptech.glide.request.target;

public interface Target {
    int SIZE_ORIGINAL = Integer.MIN_VALUE;
}
