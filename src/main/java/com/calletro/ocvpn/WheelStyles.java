/*
 * Gives a ProgressWheel one of four fixed looks by combining a size preset with a colour preset,
 * and every style calls wheel.a() last.
 */
package com.calletro.ocvpn;

import com.todddavies.components.progressbar.ProgressWheel;

public class WheelStyles {

    public static void styleLargeGreen(ProgressWheel wheel) {
        setLargeSize(wheel);
        setGreenColor(wheel);
        wheel.a();
    }

    public static void styleLargeBlue(ProgressWheel wheel) {
        setLargeSize(wheel);
        setBlueColor(wheel);
        wheel.a();
    }

    public static void styleSmallGreen(ProgressWheel wheel) {
        setGreenColor(wheel);
        setSmallSize(wheel);
        wheel.a();
    }

    public static void styleSmallBlue(ProgressWheel wheel) {
        setSmallSize(wheel);
        setBlueColor(wheel);
        wheel.a();
    }

    private static void setGreenColor(ProgressWheel wheel) {
        wheel.setBarColor(0xFF53A93F);
    }
    private static void setBlueColor(ProgressWheel wheel) {
        wheel.setBarColor(0xFF0099CC);
    }

    private static void setLargeSize(ProgressWheel wheel) {
        // The large preset uses a bar 20 wide and 400 long, and both presets share a rim width of
        // 2.
        wheel.setBarWidth(20);
        wheel.setBarLength(400);
        wheel.setRimWidth(2);
    }

    private static void setSmallSize (ProgressWheel wheel) {
        // The small preset keeps the bar thinner and one tenth as long as the large one.
        wheel.setBarWidth(12);
        wheel.setBarLength(40);
        wheel.setRimWidth(2);
    }
}
