/*
 * Each countdown tick resets the status poller, then runs a status check for the stored token.
 */
package com.lordatra.smi.j;

import android.os.CountDownTimer;

import com.lordatra.smi.internal.StatusPoller;

/**
 * Repeats a status check every 3 seconds for 20 seconds.
 */
public final class CountdownPoller extends CountDownTimer {

  private String token;

  public CountdownPoller(String token) {
    // Both values are milliseconds: 20 seconds in total, with a tick every 3 seconds.
    super(20000, 3000);
    this.token = token;
  }

  @Override
  public final void onTick(long millisUntilFinished) {
    StatusPoller.reset();
    StatusPoller.checkStatus(token, 1);
  }

  /**
   * Polling stops once the countdown ends.
   */
  @Override
  public final void onFinish() {

  }
}
