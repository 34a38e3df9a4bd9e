package com.tencent.klevin.e.k;

/**
 * The video cache configuration passed to VideoCacheDataSource.
 */
public class c {
}
