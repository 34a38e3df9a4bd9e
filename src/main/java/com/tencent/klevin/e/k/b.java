package com.tencent.klevin.e.k;

/**
 * A listener of a video cache source.
 */
public interface b {
}
