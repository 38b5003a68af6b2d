/*
 * Stand-in for the approximate-numeric checks of the application server's Open SQL layer, which
 * cannot be had here: finite values are valid.
 */
package com.sap.sql;

public class ApproximateNumericHelper {

    private ApproximateNumericHelper() {
    }

    public static boolean isValidDOUBLEValue(double value) {
        return Double.isFinite(value);
    }

    public static boolean isValidREALValue(float value) {
        return Float.isFinite(value);
    }
}
