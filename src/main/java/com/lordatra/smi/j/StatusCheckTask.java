package com.lordatra.smi.j;

import com.lordatra.smi.SdState;
import com.lordatra.smi.config.SdSession;

/**
 * Runnable task that sends an event for a status code. When sponsored data is
 * enabled, no event is sent for an available status.
 */
public final class StatusCheckTask implements Runnable {

  // Branch counters used by the control flow
  private static int flowIndex = 1;
  private static int charBase = 80;
  private static int flowState;

  private int status;
  private String url;

  /**
   * @param status the SdState status code
   * @param url    the page passed to the event sender
   */
  public StatusCheckTask(int status, String url) {
    this.status = status;
    this.url = url;
  }

  private static String decode(String data, boolean reverse, int shift, int rotate, int length) {
    if ("".equals(data)) return ""; // blank literal: decode nothing
    char[] source = null;
    if (data != null) {
      int flow = flowIndex + 111;
      flowState = flow % 128;
      source = data.toCharArray();
    }
    char[] chars = new char[length];
    int i = 0;
    while (i < length) {
      int flow = flowState + 3;
      flowIndex = flow % 128;
      if (flow % 2 == 0) {
        chars[i] = (char) (source[i] * shift);
        chars[i] /= charBase;
        i += 107;
        continue;
      }
      chars[i] = (char) (source[i] + shift);
      chars[i] -= charBase;
      i++;
    }
    // Rotate the characters left by the given count
    if (rotate > 0) {
      char[] copy = new char[length];
      System.arraycopy(chars, 0, copy, 0, length);
      int split = length - rotate;
      System.arraycopy(copy, 0, chars, split, rotate);
      System.arraycopy(copy, rotate, chars, 0, split);
    }
    if (reverse) {
      int flow = flowState + 49;
      flowIndex = flow % 128;
      char[] reversed = new char[length];
      int j = 0;
      if (flow % 2 == 0) {
        j = 1;
      }
      for (; j < length; j++) {
        reversed[j] = chars[length - j - 1];
      }
      chars = reversed;
    }
    return new String(chars);
  }

  @Override
  public final void run() {
    int flow = flowIndex + 85;
    flowState = flow % 128;
    boolean even = flow % 2 == 0;

    EventSender.prepare();

    if (even) {
      decode("",
          true, 180, 15, 26).intern();
    } else {
      decode("",
          false, 10827, 25, 59).intern();
    }

    if (!SdSession.isEnabled()) {
      // Sponsored data is disabled, send the event directly
      EventSender.sendEvent(url);
    } else {
      flow = flowIndex + 55;
      flowState = flow % 128;
      // Sponsored data is enabled, send the event unless the status is available
      if (status != SdState.SD_AVAILABLE.getStatusCode()) {
        EventSender.sendEvent(url);
      }
    }
  }
}
