package config;

/**
 * Audience Network placement ids (placeholders, no real keys).
 */
public class facebookAudienceNetwork {
    public static String fbBannerID = "000000000000000_000000000000000";
    public static String fbInterstitialID = "000000000000000_000000000000001";
}
