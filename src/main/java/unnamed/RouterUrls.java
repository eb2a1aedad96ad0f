/*
 * Builds the URL strings an app sends to a device's hisnet CGI interface, one static builder per
 * command or setting, and never opens a connection itself. Every builder appends a "cmd:NNNN.cgi"
 * name and an optional query to cgiBaseUrl, which is built from baseUrl. Settings come in pairs: a
 * set builder on cmd 1100 and a matching get builder on cmd 1101, both keyed by the same -type
 * number. The class holds only constants, so builders can be called in any order and from any
 * thread.
 */
package unnamed;

import android.net.Uri;

/**
 * Builds request URLs for the hisnet CGI commands on a fixed host. The builders only concatenate
 * strings: apart from the Wi-Fi name and password, no argument is URL-encoded or checked, so a
 * value holding '&', '?', '#' or a space changes the query the server sees, and a null argument
 * becomes the literal text "null".
 */
public final class RouterUrls {
  /**
   * Public prefix for every URL here, because cgiBaseUrl is derived from it once when the class
   * initializes; changing it moves all builders to the new host together.
   */
  public static final String baseUrl = "http://192.168.0.1/";
  /**
   * Ends in "/" so each builder can append "cmd:NNNN.cgi" directly, for example cgiBaseUrl +
   * "cmd:1000.cgi".
   */
  private static final String cgiBaseUrl = baseUrl + "cgi-bin/hisnet/";

  /**
   * The subnet argument fills -ip; for value "3" and subnet "x" the result is cgiBaseUrl +
   * "cmd:1000.cgi?-act=set&&-val=3&-ip=x".
   */
  public static String buildSetValIpUrl(String value, String subnet) {
    return cgiBaseUrl + "cmd:1000.cgi?-act=set&&-val=" + value + "&-ip=" + subnet;
  }

  /**
   * The ip text goes in unchanged, so an empty string gives a URL ending in "-ip=".
   */
  private static String buildGetIpUrl(String ip) {
    return cgiBaseUrl + "cmd:1001.cgi?-act=get&&-ip=" + ip;
  }

  private static String buildCommand1003Url(String value) {
    return cgiBaseUrl + "cmd:1003.cgi?-act=set&&-val=" + value;
  }

  /**
   * Splitting the literal into "cmd:1005.cgi" + "?-act=set..." changes nothing; the output has the
   * same shape as the other set builders.
   */
  static String buildCommand1005Url(String no) {
    return cgiBaseUrl + "cmd:1005.cgi" + "?-act=set&&-val=" + no;
  }

  /**
   * Unlike the other get builders, this one sends a -val argument with -act=get.
   */
  private static String buildCommand1008Url(String lang) {
    return cgiBaseUrl + "cmd:1008.cgi?-act=get&&-val=" + lang;
  }

  /**
   * From here to buildSetType43Url each method differs only in its -type number under cmd 1100
   * mode 0, and each type also has a get builder on cmd 1101 further down; keep both numbers in
   * step when adding a setting.
   */
  private static String buildSetType10Url(String value) {
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=10&-val=" + value;
  }

  /**
   * The password is concatenated raw, unlike buildSetWifiUrl, so a password holding '&' or '#'
   * cuts off or splits the -val the server reads.
   */
  private static String buildSetType11Url(String password) {
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=11&-val=" + password;
  }

  //cmd 1100 , mode 0 , type 12
  private static String buildSetType12Url(String value) {
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=12&-val=" + value;
  }

  /**
   * A model string with spaces or '&' is sent raw and arrives altered for the same reason.
   */
  private static String buildSetType13Url(String smartPhoneModel) {
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=13&-val=" + smartPhoneModel;
  }

  //1100&mode=0&type=14
  private static String buildSetType14Url(String value) {
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=14&-val=" + value;
  }

  // cmd 1100 mode 0 type 17
  private static String buildSetType17Url(String value) {
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=17&-val="
        + value;
  }

  //cmd 1100 mode 0 type 18
  private static String buildSetType18Url(String value) {
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=18&-val="
        + value;
  }

  private static String buildSetType21Url(String value) {
    //cmd 1100 mode 0 t21;
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=21&-val="
        + value;
  }

  private static String buildSetType22Url(String value) {
    //cmd 1100 mode 0 ; type 22
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=22&-val="
        + value;
  }

  private static String buildSetType23Url(String value) {
    //cmd 1100 mode 0 ; type 23
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=23&-val="
        + value;
  }

  private static String buildSetType24Url(String value) {
    //cmd 1100 mode 0 ; type 24
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=24&-val="
        + value;
  }

  private static String buildSetType25Url(String value) {
    //cmd 1100 mode 0 ; type 25
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=25&-val="
        + value;
  }

  private static String buildSetType26Url(String value) {
    //-- cmd 1100 mode 0 : type 26
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=26&-val="
        + value;
  }

  //cmd 1100/mode 0 ; type 30
  private static String buildSetType30Url(String value) {
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=30&-val="
        + value;
  }

  //type 33
  private static String buildSetType33Url(String value) {
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=33&-val="
        + value;
  }

  private static String buildSetType34Url(String value) {
    //;34
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=34&-val="
        + value;
  }

  private static String buildSetType35Url(String value) {
    //cmd 1100 mode 0 type 35
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=35&-val="
        + value;
  }

  private static String buildSetType36Url(String value) {
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=36&-val="
        + value;
  }

  private static String buildSetType37Url(String value) {
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=37&-val="
        + value;
  }

  private static String buildSetType38Url(String value) {
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=38&-val="
        + value;
  }

  private static String buildSetType39Url(String value) {
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=39&-val="
        + value;
  }

  //cmd 1100 mode 0 type 40
  private static String buildSetType40Url(String value) {
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=40&-val="
        + value;
  }

  //type 42
  private static String buildSetType42Url(String value) {
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=42&-val="
        + value;
  }

  private static String buildSetType43Url(String value) {
    //type 43
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=0&-type=43&-val="
        + value;
  }

  /**
   * Sends mode 1, while buildGetType44Url and buildGetType45Url read the same type numbers with
   * mode 0; edit these as written rather than making the modes match.
   */
  private static String buildSetMode1Type44Url(String value) {
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=1&-type=44&-val="
        + value;
  }

  private static String buildSetMode1Type45Url(String value) {
    return cgiBaseUrl + "cmd:1100.cgi?-act=set&&-mode=1&-type=45&-val="
        + value;
  }

  //1202
  private static String buildSetTimeUrl(String timeStampSeconds, String tzFormat, String offset) {
    // The three values land in the order -time, -format, -zone; for ("100", "a", "b") the query is
    // "-act=set&&-time=100&-format=a&-zone=b".
    return cgiBaseUrl + "cmd:1202.cgi?-act=set&&-time=" + timeStampSeconds + "&-format=" + tzFormat + "&-zone=" + offset;
  }

  /**
   * Always sends -enablewifi=1, so this URL can only turn Wi-Fi on. The SSID and password are
   * percent-encoded, so characters such as '&' or '=' in either reach the camera as typed.
   */
  static String buildSetWifiUrl(String ssid, String password, String channel) {
    // Uri.encode percent-encodes everything except letters, digits and a few marks such as "-_.~",
    // so "a&b" becomes "a%26b" and a space becomes "%20"; the channel is still appended raw.
    return cgiBaseUrl
        + "cmd:1206.cgi?-act=set&&-enablewifi=1&-wifissid="
        + Uri.encode(ssid)
        + "&-wifipassword="
        + Uri.encode(password)
        + "&-wifichannel="
        + channel;
  }

  private static String buildGetDirUrl(String path) {
    // The directory path goes in unencoded, so '/' passes through while a space or '?' in a folder
    // name reshapes the query.
    return cgiBaseUrl + "cmd:1208.cgi?-act=get&&-dir=" + path;
  }

  private static String buildGetDirRangeUrl(String path, String start, String end) {
    // Start and end are appended after the directory in that order, with no check that start is
    // not past end.
    return cgiBaseUrl + "cmd:1209.cgi?-act=get&&-dir=" + path + "&-start=" + start + "&-end=" + end;
  }

  private static String buildGetPathUrl(String path) {
    // Same query as buildGetPathAltUrl; only the command number differs.
    return cgiBaseUrl + "cmd:1210.cgi?-act=get&&-path=" + path;
  }

  private static String buildGetPathAltUrl(String path) {
    return cgiBaseUrl + "cmd:1211.cgi?-act=get&&-path=" + path;
  }

  //1212
  static String buildCommand1212Url(String path) {
    // Carries no -act parameter at all, only -path, unlike the 1208 to 1211 path commands.
    return cgiBaseUrl + "cmd:1212.cgi?-path=" + path;
  }

  private static String buildCommand1214Url(String s) {
    // The only query parameter is -val; the argument is sent without an -act.
    return cgiBaseUrl + "cmd:1214.cgi?-val=" + s;
  }

  //type 40
  private static String buildGetType40Url() {
    // Get builders take no arguments and always return the same fixed string for their type.
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=40";
  }

  //type 42
  private static String buildGetType42Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=42";
  }

  //type 43
  private static String buildGetType43Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=43";
  }

  //mode 0 type 44
  private static String buildGetType44Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=44";
  }

  //mode 0 type 45
  private static String buildGetType45Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=45";
  }

  private static String buildGetType98Url() {
    // Types 98 and 99 have get builders here but no set builder on cmd 1100.
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=98";
  }

  private static String buildGetType99Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=99";
  }

  private static String buildCommand1200Url() {
    // Commands such as this one are requested with no query string at all.
    return cgiBaseUrl + "cmd:1200.cgi";
  }

  private static String buildCommand1201Url() {
    return cgiBaseUrl + "cmd:1201.cgi";
  }

  private static String buildCommand1202Url() {
    return cgiBaseUrl + "cmd:1202.cgi";
  }

  private static String buildCommand1203Url() {
    return cgiBaseUrl + "cmd:1203.cgi";
  }

  private static String buildPartitionFormatUrl() {
    // "-format" is sent as a bare flag with no value, and the partition is always 1.
    return cgiBaseUrl + "cmd:1204.cgi?-format&-partition=1";
  }

  private static String buildCommand1205Url() {
    return cgiBaseUrl + "cmd:1205.cgi";
  }

  private static String buildGetWifiUrl() {
    // Shares cmd 1206 with buildSetWifiUrl; the -act value alone chooses reading or writing.
    return cgiBaseUrl + "cmd:1206.cgi?-act=get";
  }

  private static String buildGetCommand1207Url() {
    return cgiBaseUrl + "cmd:1207.cgi?-act=get";
  }

  private static String buildCommand1213Url() {
    return cgiBaseUrl + "cmd:1213.cgi";
  }

  private static String buildCommand1215Url() {
    return cgiBaseUrl + "cmd:1215.cgi";
  }

  private static String buildCommand1002Url() {
    return cgiBaseUrl + "cmd:1002.cgi";
  }

  private static String buildCommand1004Url() {
    return cgiBaseUrl + "cmd:1004.cgi";
  }

  private static String buildCommand1006Url() {
    return cgiBaseUrl + "cmd:1006.cgi";
  }

  private static String buildCommand1007Url() {
    return cgiBaseUrl + "cmd:1007.cgi";
  }

  //_http://192.168.0.1/cgi-bin/hisnet/cmd:1009.cgi?-act=set
  private static String buildSetCommand1009Url() {
    // Sends -act=set with no value, so the command name alone says what to set.
    return cgiBaseUrl + "cmd:1009.cgi?-act=set";
  }

  private static String buildGetType10Url() {
    // From here on each get builder mirrors a set builder above, using cmd 1101 and the same type
    // number with mode 0.
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=10";
  }

  private static String buildGetType11Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=11";
  }

  private static String buildGetType12Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=12";
  }

  private static String buildGetType13Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=13";
  }

  private static String buildGetType14Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=14";
  }

  //type 17
  private static String buildGetType17Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=17";
  }

//,type 18
  private static String buildGetType18Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=18";
  }

  private static String buildGetType21Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=21";
  }

  private static String buildGetType22Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=22";
  }

  private static String buildGetType23Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=23";
  }

  private static String buildGetType24Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=24";
  }

  private static String buildGetType25Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=25";
  }

  private static String buildGetType26Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=26";
  }

  //type 30
  private static String buildGetType30Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=30";
  }

  private static String buildGetType33Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=33";
  }

  private static String buildGetType34Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=34";
  }

  private static String buildGetType35Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=35";
  }

  //type 36
  private static String buildGetType36Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=36";
  }

  //type 37
  private static String buildGetType37Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=37";
  }

  //type 38
  private static String buildGetType38Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=38";
  }

  //type 39
  private static String buildGetType39Url() {
    return cgiBaseUrl + "cmd:1101.cgi?-act=get&&-mode=0&-type=39";
  }
}
