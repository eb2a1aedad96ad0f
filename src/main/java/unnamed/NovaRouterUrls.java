/*
 * Builds the request URLs for a device reached at BASE_URL, with one static method per command
 * number; each method returns a String and holds no state, so they can be called in any order.
 * Most URLs have the form BASE_URL plus "?custom=1&cmd=" and the number, optionally followed by
 * "&par=" or "&str=" and the caller's argument. A few builders put the argument between BASE_URL
 * and the "?" instead. Only urlCmd2015, urlCmd3001, urlCmd3018 and urlCmd4003 are package-private;
 * every other builder is private and can be called only from inside this class.
 */
package unnamed;

public final class NovaRouterUrls {
    /**
     * BASE_URL ends in a slash and every builder concatenates directly onto it, so the query
     * starts with "?" right after that slash, or after a path segment for builders that take one;
     * changing the trailing slash changes every URL. As a compile-time constant String, it is
     * inlined into other classes that read it, and they see a change only after recompiling.
     */
    public static final String BASE_URL = "http://192.168.1.254/";

    /**
     * Builders without parameters return a constant expression; for example, urlCmd1001() is
     * BASE_URL followed by "?custom=1&cmd=1001".
     */
    private static String urlCmd1001() {
        return BASE_URL + "?custom=1&cmd=1001";
    }

    /**
     * The argument is appended exactly as given after "&par=", so characters with meaning in a
     * query, such as & or #, must already be escaped by the caller. A null argument becomes the
     * text null through string concatenation.
     */
    private static String urlCmd1002(String password) {
        return BASE_URL + "?custom=1&cmd=1002&par=" + password;
    }

    private static String urlCmd1003() {
        return BASE_URL + "?custom=1&cmd=1003";
    }

    private static String urlCmd2001(String bssId) {
        return BASE_URL + "?custom=1&cmd=2001&par=" + bssId;
    }

    private static String urlCmd2002(String arg) {
        return BASE_URL + "?custom=1&cmd=2002&par=" + arg;
    }

    private static String urlCmd2003(String arg) {
        return BASE_URL + "?custom=1&cmd=2003&par=" + arg;
    }

    private static String urlCmd2004(String arg) {
        return BASE_URL + "?custom=1&cmd=2004&par=" + arg;
    }

    private static String urlCmd2005(String s) {
        return BASE_URL + "?custom=1&cmd=2005&par=" + s;
    }

    private static String urlCmd2006(String arg) {
        return BASE_URL + "?custom=1&cmd=2006&par=" + arg;
    }

    private static String urlCmd2007(String arg) {
        return BASE_URL + "?custom=1&cmd=2007&par=" + arg;
    }

    private static String urlCmd2008(String arg) {
        return BASE_URL + "?custom=1&cmd=2008&par=" + arg;
    }

    private static String urlCmd2009() {
        return BASE_URL + "?custom=1&cmd=2009";
    }

    private static String urlCmd2011(String arg) {
        return BASE_URL + "?custom=1&cmd=2011&par=" + arg;
    }

    private static String urlCmd2012(String arg) {
        return BASE_URL + "?custom=1&cmd=2012&par=" + arg;
    }

    /**
     * This builder is package-private, so other classes in unnamed can call it; for example,
     * urlCmd2015("1") returns BASE_URL + "?custom=1&cmd=2015&par=1".
     */
    static String urlCmd2015(String s) {
        return BASE_URL + "?custom=1&cmd=2015&par=" + s;
    }

    private static String urlCmd2016() {
        return BASE_URL + "?custom=1&cmd=2016";
    }

    private static String urlCmd2017() {
        return BASE_URL + "?custom=1&cmd=2017";
    }

    private static String urlCmd2019() {
        return BASE_URL + "?custom=1&cmd=2019";
    }

    private static String urlCmd2024(String wifiRegion) {
        return BASE_URL + "?custom=1&cmd=2024&par=" + wifiRegion;
    }

    private static String urlCmd2025(String s) {
        return BASE_URL + "?custom=1&cmd=2025&par=" + s;
    }

    private static String urlCmd2026(String s) {
        return BASE_URL + "?custom=1&cmd=2026&par=" + s;
    }

    private static String urlCmd2101(String qos) {
        return BASE_URL + "?custom=1&cmd=2101&par=" + qos;
    }

    static String urlCmd3001(String arg) {
        return BASE_URL + "?custom=1&cmd=3001&par=" + arg;
    }

    private static String urlCmd3002() {
        return BASE_URL + "?custom=1&cmd=3002";
    }

    /**
     * This builder and the next three send the argument under the key str rather than par, so
     * swapping the key changes which query parameter carries the value.
     */
    private static String urlCmd3003(String str) {
        return BASE_URL + "?custom=1&cmd=3003&str=" + str;
    }

    private static String urlCmd3004(String str) {
        return BASE_URL + "?custom=1&cmd=3004&str=" + str;
    }

    private static String urlCmd3005(String str) {
        return BASE_URL + "?custom=1&cmd=3005&str=" + str;
    }

    private static String urlCmd3006(String str) {
        return BASE_URL + "?custom=1&cmd=3006&str=" + str;
    }

    private static String urlCmd3007(String arg) {
        return BASE_URL + "?custom=1&cmd=3007&par=" + arg;
    }

    private static String urlCmd3008(String arg) {
        return BASE_URL + "?custom=1&cmd=3008&par=" + arg;
    }

    private static String urlCmd3009(String arg) {
        return BASE_URL + "?custom=1&cmd=3009&par=" + arg;
    }

    private static String urlCmd3010(String arg) {
        return BASE_URL + "?custom=1&cmd=3010&par=" + arg;
    }

    private static String urlCmd3011() {
        return BASE_URL + "?custom=1&cmd=3011";
    }

    private static String urlCmd3012() {
        return BASE_URL + "?custom=1&cmd=3012";
    }

    private static String urlCmd3013() {
        return BASE_URL + "?custom=1&cmd=3013";
    }

    private static String urlCmd3014() {
        return BASE_URL + "?custom=1&cmd=3014";
    }

    private static String urlCmd3015() {
        return BASE_URL + "?custom=1&cmd=3015";
    }

    private static String urlCmd3016() {
        return BASE_URL + "?custom=1&cmd=3016";
    }

    private static String urlCmd3017() {
        return BASE_URL + "?custom=1&cmd=3017";
    }

    static String urlCmd3018(String par) {
        return BASE_URL + "?custom=1&cmd=3018&par=" + par;
    }

    private static String urlCmd3019() {
        return BASE_URL + "?custom=1&cmd=3019";
    }

    private static String urlCmd3021() {
        return BASE_URL + "?custom=1&cmd=3021";
    }

    private static String urlCmd3022() {
        return BASE_URL + "?custom=1&cmd=3022";
    }

    private static String urlCmd3023() {
        return BASE_URL + "?custom=1&cmd=3023";
    }

    private static String urlCmd3024() {
        return BASE_URL + "?custom=1&cmd=3024";
    }

    private static String urlCmd3026() {
        return BASE_URL + "?custom=1&cmd=3026";
    }

    private static String urlCmd3028(String arg) {
        return BASE_URL + "?custom=1&cmd=3028&par=" + arg;
    }

    private static String urlCmd3029() {
        return BASE_URL + "?custom=1&cmd=3029";
    }

    private static String urlCmd3030() {
        return BASE_URL + "?custom=1&cmd=3030";
    }

    /**
     * Unlike the other str builders, this one takes no argument and always sends the same fixed
     * str literal.
     */
    private static String urlCmd3031() {
        return BASE_URL + "?custom=1&cmd=3031&str=11223344";
    }

    private static String urlCmd3032(String arg) {
        return BASE_URL + "?custom=1&cmd=3032&str=" + arg;
    }

    private static String urlCmd3033(String arg) {
        return BASE_URL + "?custom=1&cmd=3033&par=" + arg;
    }

    private static String urlCmd3035() {
        return BASE_URL + "?custom=1&cmd=3035";
    }

    private static String urlCmd3036() {
        return BASE_URL + "?custom=1&cmd=3036";
    }

    private static String urlCmd3037() {
        return BASE_URL + "?custom=1&cmd=3037";
    }

    private static String urlCmd3039(String arg) {
        return BASE_URL + "?custom=1&cmd=3039&str=" + arg;
    }

    private static String urlCmd3101(String arg) {
        return BASE_URL + "?custom=1&cmd=3101&par=" + arg;
    }

    private static String urlCmd3102(String arg) {
        return BASE_URL + "?custom=1&cmd=3102&par=" + arg;
    }

    private static String urlCmd3103(String arg) {
        return BASE_URL + "?custom=1&cmd=3103&par=" + arg;
    }

    private static String urlCmd3105(String arg) {
        return BASE_URL + "?custom=1&cmd=3105&par=" + arg;
    }

    /**
     * Here the argument is inserted as a path between BASE_URL and the query, so urlCmd4001("x")
     * gives BASE_URL + "x?custom=1&cmd=4001". An empty argument yields the same URL as a bare
     * cmd=4001 request, and an argument with a leading slash produces a double slash.
     */
    private static String urlCmd4001(String m) {
        return BASE_URL + m + "?custom=1&cmd=4001";
    }

    private static String urlCmd4002(String m) {
        return BASE_URL + m + "?custom=1&cmd=4002";
    }

    /**
     * This builder is package-private and, unlike 4001 and 4002, puts its argument in the query
     * under str rather than in the path.
     */
    static String urlCmd4003(String upnp) {
        return BASE_URL + "?custom=1&cmd=4003&str=" + upnp;
    }

    private static String urlCmd4004() {
        return BASE_URL + "?custom=1&cmd=4004";
    }

    /**
     * This uses the same path form as urlCmd4001: the argument goes before the "?", and no par key
     * is sent despite the parameter's name.
     */
    private static String urlCmd4005(String par) {
        return BASE_URL + par + "?custom=1&cmd=4005";
    }

    private static String urlCmd9947() {
        return BASE_URL + "?custom=1&cmd=9947";
    }

    private static String urlCmd9948() {
        return BASE_URL + "?custom=1&cmd=9948";
    }

    /**
     * This combines both forms: the argument becomes the path and the query always carries the
     * fixed value par=1, so urlCmd9949("x") gives BASE_URL + "x?custom=1&cmd=9949&par=1".
     */
    private static String urlCmd9949(String par) {
        return BASE_URL + par + "?custom=1&cmd=9949&par=1";
    }

    private static String urlCmd9955(String arg) {
        return BASE_URL + "?custom=1&cmd=9955&par=" + arg;
    }

    private static String urlCmd9963(String arg) {
        return BASE_URL + "?custom=1&cmd=9963&par=" + arg;
    }

    private static String urlCmd9967(String arg) {
        return BASE_URL + "?custom=1&cmd=9967&par=" + arg;
    }

    private static String urlCmd9968(String arg) {
        return BASE_URL + "?custom=1&cmd=9968&par=" + arg;
    }

    private static String urlCmd9970(String arg) {
        return BASE_URL + "?custom=1&cmd=9970&par=" + arg;
    }

    private static String urlCmd9984(String arg) {
        return BASE_URL + "?custom=1&cmd=9984&par=" + arg;
    }

    private static String urlCmd9985(String arg) {
        return BASE_URL + "?custom=1&cmd=9985&par=" + arg;
    }

    private static String urlCmd9986(String arg) {
        return BASE_URL + "?custom=1&cmd=9986&par=" + arg;
    }

    private static String urlCmd9987(String arg) {
        return BASE_URL + "?custom=1&cmd=9987&par=" + arg;
    }

    private static String urlCmd9988(String arg) {
        return BASE_URL + "?custom=1&cmd=9988&par=" + arg;
    }

    private static String urlCmd9989(String arg) {
        return BASE_URL + "?custom=1&cmd=9989&par=" + arg;
    }

    private static String urlCmd9990(String arg) {
        return BASE_URL + "?custom=1&cmd=9990&par=" + arg;
    }

    private static String urlCmd9991(String arg) {
        return BASE_URL + "?custom=1&cmd=9991&par=" + arg;
    }

    private static String urlCmd9992(String arg) {
        return BASE_URL + "?custom=1&cmd=9992&par=" + arg;
    }

    /**
     * This is the last builder, and like 3003 it sends its argument under the str key.
     */
    private static String urlCmd9999(String str) {
        return BASE_URL + "?custom=1&cmd=9999&str=" + str;
    }
}
