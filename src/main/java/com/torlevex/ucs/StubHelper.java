/*
 * Two static methods accept a tag and an event, and do nothing.
 */
package com.torlevex.ucs;

public class StubHelper {
    public static void stubFirst(String tag, String event) {}

    public static void stubSecond(String tag, String event) {}
}
