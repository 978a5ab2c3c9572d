/*
 * Decides whether the device belongs to the "oppo" brand. Any one of three checks is enough: a
 * non-empty ro.build.version.opporom property read through a getprop child process, or Build.BRAND
 * or Build.MANUFACTURER equal to "oppo".
 */
package org.belnofen.widget.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class OppoUtil {

    public static boolean isOppo() {
        // The checks short-circuit from left to right. The getprop process therefore starts on
        // every call, and the Build fields are checked only when the property gives nothing.
        return isOppoSystem() || isOppoBrand() || isOppoManufacturer();
    }

    private static boolean isOppoSystem() {
        String version = getSystemProperty("ro.build.version.opporom");

        // A null result (an exception or no output) and an empty line are both read as "not this
        // ROM".
        return version != null && !version.isEmpty();
    }

    /**
     * Runs getprop in a child process and returns only its first output line, then ends the
     * process. Returns null when an exception is thrown or there is no output.
     */
    private static String getSystemProperty(String propertyName) {
        String line;
        BufferedReader reader = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop " + propertyName);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            line = reader.readLine();
            reader.close();
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return line;
    }

    private static boolean isOppoBrand() {
        String brand = Build.BRAND;

        // The match ignores case, so "OPPO" and "Oppo" both count.
        return brand != null && brand.equalsIgnoreCase("oppo");
    }

    private static boolean isOppoManufacturer() {
        String manufacturer = Build.MANUFACTURER;

        return manufacturer != null && manufacturer.equalsIgnoreCase("oppo");
    }

}
