/*
 * Reads the running Java major version from the "java.version" property.
 */
package net.galrevan.shopgui.util;

public class VersionUtils {

    public static int getMajorJavaVersion() {
        // Get the version
        String version = System.getProperty("java.version");

        // Parse the version
        if (version.startsWith("1.")) {
            // Old-style "1.8.0_292" gives 8; newer "17.0.2" gives 17 and a bare "21" gives 21.
            return Integer.parseInt(version.substring(2, 3));
        } else {
            int dot = version.indexOf(".");
            return Integer.parseInt(dot != -1 ? version.substring(0, dot) : version);
        }
    }
}
