package Utils;

/**
 * URL helpers for naming downloaded files.
 */
public class webtools {

    /**
     * The extension of the URL's last path segment with its dot (".jpg"), or "" when it has none.
     * The query and fragment are left out, and so is the host, so "https://a.com/p?x=1.2" gives "".
     */
    public static String getExtensionFromUrl(String url) {
        String path = url;
        int cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash >= 0 ? path.substring(slash) : "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }
}
