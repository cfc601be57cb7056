/*
 * The MIDlet's JAD properties, read once by AdventureWithTed's constructor.
 */
package unnamed;

public final class AppInfo {
    public static String appName;
    public static String version;
    public static String vendor;
    public static String smId;
    public static String stats;
    public static String iof;
    public static int smIdValue;
}
