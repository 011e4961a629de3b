package com.torlevex.ucs;

/**
 * Both methods ignore their arguments and return without doing anything.
 */
public class StubHelper {
    public static void stubFirst(String s, String s1) {}

    public static void stubSecond(String s, String s1) {}
}
