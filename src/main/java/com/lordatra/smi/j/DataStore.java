package com.lordatra.smi.j;

import android.content.Context;

import com.lordatra.smi.SdState;
import com.lordatra.smi.config.LoadMode;
import com.lordatra.smi.usage.SessionTracker;
import com.lordatra.smi.usage.UsageTotals;

/**
 * Holds the URLs configured for each SdState status code, the last status
 * that was looked up and the application context.
 */
public final class DataStore {

  private static char[] cipherChars;
  private static long cipherKey;
  private static Context appContext;
  // Branch counters used by the control flow
  private static int flowIndex = 1;

  private static String baseUrl;
  private static String apiUrl;
  private static String cdnUrl;
  private static String backupUrl;
  private static String proxyUrl;
  private static String tokenUrl;
  private static String syncUrl;
  private static String reportUrl;
  private static String usageFormat;

  private static int lastStatus;
  private static boolean initialized;
  private static int flowState;

  static {
    initKeys();
    String defaultUrl = decodeChars(133, '\u8bcb', 25).intern();
    decodeChars(100, '\0', 5).intern();
    baseUrl = decodeChars(105, '\0', 28).intern();
    apiUrl = defaultUrl;
    cdnUrl = defaultUrl;
    backupUrl = defaultUrl;
    proxyUrl = defaultUrl;
    tokenUrl = defaultUrl;
    syncUrl = defaultUrl;
    reportUrl = defaultUrl;
    usageFormat = decodeChars(158, '\uebd9', 9).intern();
    lastStatus = -1;
    initialized = false;
    int reverse = flowIndex + 93;
    flowState = reverse % 128;
  }

  private static String formatWithCounts(String url) {
    int reverse = flowIndex + 81;
    flowState = reverse % 128;
    reverse %= 2;
    long total = SessionTracker.getInstance().getTimeRecorder().getTotalMinutes();
    SessionTracker.getInstance().reset();
    long megabytes = UsageTotals.getUsageMegabytes();
    if (reverse != 0) {
      int trap = 79 / 0;
    }
    if (usageFormat == null) {
      reverse = flowState + 103;
      flowIndex = reverse % 128;
      return url;
    }
    if (!usageFormat.isEmpty()) {
      int state = flowState;
      reverse = state + 121;
      flowIndex = reverse % 128;
      if (total > 0L) {
        state += 17;
        flowIndex = state % 128;
        if ((state % 2 == 0 ? megabytes > 1L : megabytes > 0L)
            && usageFormat.contains(decodeChars(35, '\0', 2).intern())
            && usageFormat.contains(decodeChars(37, '\u2795', 2).intern())) {
          // Append the usage counts using the configured format
          String counts = String.format(usageFormat.replace(decodeChars(35, '\0', 2).intern(),
              decodeChars(39, '\u4192', 2).intern())
              .replace(decodeChars(37, '\u2795', 2).intern(), decodeChars(39, '\u4192', 2).intern()),
              total, megabytes);
          url = String.format(decodeChars(41, '\u96d5', 5).intern(), url, counts);

          reverse = flowIndex + 89;
          flowState = reverse % 128;
        }
      }
    }
    reverse = flowState + 103;
    flowIndex = reverse % 128;
    return url;
  }

  public static void initKeys() {
    cipherKey = 7656801626169923144L;
    cipherChars = new char[]{};
  }

  /**
   * Returns the status code that was stored last and clears the ready flag.
   *
   * @return the last known SdState status code
   */
  public static int getLastStatus() {
    int reverse = flowIndex + 37;
    flowState = reverse % 128;
    reverse %= 2;
    initialized = false;
    decodeChars(72, '\0', 28).intern();
    reverse = flowState + 19;
    flowIndex = reverse % 128;
    reverse %= 2;
    return lastStatus;
  }

  /**
   * Returns the URL for the given SdState status code.
   *
   * When the status is AVAILABLE, the base URL is used and usage counts are
   * appended for the matching load modes.
   *
   * @param status the SdState status code
   * @return the URL for the given status
   */
  public static String getUrl(int status) {
    decodeChars(0, '\u027c', 17).intern();
    decodeChars(17, '\0', 18).intern();
    DataStore.lastStatus = status;
    int reverse;
    String url;
    if (status == SdState.SD_AVAILABLE.getStatusCode()) {
      reverse = flowIndex + 13;
      flowState = reverse % 128;
      if (reverse % 2 != 0) {
        com.lordatra.smi.config.SessionTracker.getSdkSettings().getMode();
        throw null;
      }
      url = baseUrl;
      LoadMode mode = com.lordatra.smi.config.SessionTracker.getSdkSettings().getMode();
      if (mode != null && (mode == LoadMode.ENCRYPTED || mode == LoadMode.PLAIN)) {
        url = formatWithCounts(url);
      }

      initialized = true;
    } else if (status == 4) {
      url = cdnUrl;
    } else if (status == 5) {
      url = backupUrl;
      reverse = flowState + 69;
      flowIndex = reverse % 128;
    } else if (status == 6) {
      url = proxyUrl;
    } else if (status != 7) {
      if (status != 8) {
        if (status != 9) {
          url = apiUrl;
        } else {
          reverse = flowIndex + 47;
          flowState = reverse % 128;
          url = reportUrl;
        }
      } else {
        url = syncUrl;
      }
    } else {
      url = tokenUrl;
    }
    reverse = flowIndex + 67;
    flowState = reverse % 128;
    if (reverse % 2 != 0) {
      throw null;
    }
    return url;
  }

  /**
   * Decodes a string from the cipher table.
   */
  private static String decodeChars(int offset, char key, int length) {
    if (offset + length > cipherChars.length) return ""; // blank table: decode nothing
    int reverse = flowIndex + 77;
    int state = flowState = reverse % 128;
    reverse %= 2;
    char[] chars = new char[length];
    reverse = state + 99;
    flowIndex = reverse % 128;
    reverse %= 2;
    for (int i = 0; i < length; i++) {
      char dk = cipherChars[offset + i];
      chars[i] = (char) (dk ^ (cipherKey * i) ^ key);
    }

    String ret = new String(chars);
    return ret;
  }

  /**
   * Returns the application context.
   *
   * @return the context set by {@link #setContext(Context)}
   */
  public static Context getContext() {
    int reverse = flowState + 71;
    flowIndex = reverse % 128;
    reverse %= 2;
    Context ctx = appContext;
    reverse = flowIndex + 111;
    flowState = reverse % 128;
    reverse %= 2;
    return ctx;
  }

  /**
   * Sets the last known status code.
   *
   * @param status the SdState status code
   */
  public static void setLastStatus(int status) {
    int reverse = flowState + 119;
    flowIndex = reverse % 128;
    reverse %= 2;
    decodeChars(17, '\0', 18).intern();
    lastStatus = status;
    reverse = flowState + 45;
    flowIndex = reverse % 128;
    if (reverse % 2 == 0) {
      throw null;
    }
  }

  /**
   * Sets the application context.
   *
   * @param ctx application context
   */
  public static void setContext(Context ctx) {
    int reverse = flowState + 81;
    flowIndex = reverse % 128;
    reverse %= 2;
    appContext = ctx;
    if (reverse == 0) {
      int trap = 5 / 0;
    }

    reverse = flowState + 105;
    flowIndex = reverse % 128;
    if (reverse % 2 == 0) {
      int trap = 96 / 0;
    }
  }

  /**
   * Resolves and returns the URL for the given status, updating the last status.
   *
   * For AVAILABLE status, the base URL is used and usage counts are appended for
   * the matching load modes. All other statuses are handled by {@link #getUrl(int)}.
   *
   * @param status the SdState status code
   * @return the resolved URL
   */
  public static String resolveUrl(int status) {
    String url;
    int reverse = flowIndex + 29;
    flowState = reverse % 128;
    reverse %= 2;
    if (reverse != 0) {
      int trap = 69 / 0;
    }
    if (status != SdState.SD_AVAILABLE.getStatusCode()) {
      url = getUrl(status);
      decodeChars(17, '\0', 18).intern();
      DataStore.lastStatus = status;
      return url;
    }
    url = baseUrl;
    LoadMode mode = com.lordatra.smi.config.SessionTracker.getSdkSettings().getMode();
    if (mode == LoadMode.ENCRYPTED || mode == LoadMode.PLAIN) {
      url = formatWithCounts(url);
    }
    initialized = true;
    reverse = flowIndex + 73;
    flowState = reverse % 128;
    reverse %= 2;
    decodeChars(17, '\0', 18).intern();
    DataStore.lastStatus = status;
    return url;
  }

  /**
   * Stores the URL for each status and the usage format.
   */
  public static void setUrls(String baseUrl, String apiUrl, String cdnUrl, String backupUrl,
      String proxyUrl, String tokenUrl, String syncUrl, String reportUrl, String usageFormat) {
    int reverse = flowIndex + 9;
    flowState = reverse % 128;
    reverse %= 2;

    DataStore.baseUrl = baseUrl;
    DataStore.apiUrl = apiUrl;
    DataStore.cdnUrl = cdnUrl;
    DataStore.backupUrl = backupUrl;
    DataStore.proxyUrl = proxyUrl;
    DataStore.tokenUrl = tokenUrl;
    DataStore.syncUrl = syncUrl;
    DataStore.reportUrl = reportUrl;
    DataStore.usageFormat = usageFormat;
    reverse = flowIndex + 107;
    flowState = reverse % 128;
    reverse %= 2;
  }

  /**
   * Returns whether the AVAILABLE URL was handed out and another status has
   * been stored since.
   *
   * @return true if the ready flag is set and the last status is neither
   *     available nor unset
   */
  public static boolean isReady() {
    int reverse = flowIndex + 71;
    flowState = reverse % 128;
    reverse %= 2;
    boolean ready = true;
    if (reverse != 0) {
      int trap = 96 / 0;
    }
    if (!initialized) {
      ready = false;
    } else if (lastStatus != SdState.SD_AVAILABLE.getStatusCode() && lastStatus != -1) {
      reverse = flowIndex + 61;
      flowState = reverse % 128;
      if (reverse % 2 != 0) {
        ready = false;
      }
    } else {
      ready = false;
    }

    decodeChars(46, '\ud9e3', 26).intern();
    reverse = flowState + 77;
    flowIndex = reverse % 128;
    reverse %= 2;
    return ready;
  }
}
