package compat;

import java.lang.reflect.Method;

/** The activity thread's stop methods, found by reflection (none until they are looked up). */
public final class ActivityStopper {
    public static Method stopWithReason;
    public static Method stop;

    private ActivityStopper() {
    }
}
