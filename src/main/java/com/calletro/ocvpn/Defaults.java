package com.calletro.ocvpn;

public class Defaults {
    public static boolean autoRefresh = true;
    public static boolean autoConnect = true;
}
