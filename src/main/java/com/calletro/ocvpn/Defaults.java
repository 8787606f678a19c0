/*
 * Holds two static switches that start true and that any caller can reassign.
 */
package com.calletro.ocvpn;

public class Defaults {
    public static boolean orderByScore = true;
    public static boolean useLocalServer = true;
}
