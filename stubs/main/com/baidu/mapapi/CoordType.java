/*
 * Stand-in for the Baidu map SDK (not served by any registry here): the coordinate systems it
 * accepts.
 */
package com.baidu.mapapi;

public enum CoordType {
    GCJ02,
    BD09LL
}
