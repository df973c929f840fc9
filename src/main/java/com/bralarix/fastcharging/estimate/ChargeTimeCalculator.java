package com.bralarix.fastcharging.estimate;

/**
 * Time estimates from the battery level, at a plain rate per percent: an AC charger adds one
 * percent every 1.5 minutes, a USB port every 3 minutes, and use drains one percent every 12
 * minutes.
 */
public class ChargeTimeCalculator {
    private static final float AC_MINUTES_PER_PERCENT = 1.5f;
    private static final float USB_MINUTES_PER_PERCENT = 3f;
    private static final int USE_MINUTES_PER_PERCENT = 12;

    public enum ChargerType {
        USB, AC
    }

    /**
     * Minutes until the battery is full from the given level.
     */
    public static int remainingMinutes(int level, ChargerType type) {
        // Any type other than USB, null included, uses the AC rate.
        float rate = type == ChargerType.USB ? USB_MINUTES_PER_PERCENT : AC_MINUTES_PER_PERCENT;
        // Level 41 on AC gives 59 × 1.5 = 88.5, rounded to 89. A level over 100 gives 0.
        return Math.round(Math.max(0, 100 - level) * rate);
    }

    /**
     * Minutes of use left at the given level.
     */
    public static int remainingUseMinutes(int level) {
        // Level 50 gives 600 minutes; a negative level gives 0.
        return Math.max(0, level) * USE_MINUTES_PER_PERCENT;
    }
}
