package config;

/**
 * StartApp app id (a placeholder, no real key).
 */
public class startapp {
    public static String startappID = "000000000";
}
