/*
 * Delivers an SmiResult from a Runnable. It fetches the app context from the SmiManager singleton
 * and, when one exists, resets EventSender for that context and then passes the result to
 * SdSession.notifyResult. Exceptions from the lookup, the reset or the notify call are caught
 * inside run. decodeString uses the same shift, rotate and reverse steps as the other tasks'
 * decoders, with charOffset as its subtracted amount. counter and state are shared statics that
 * both methods step.
 */
package com.lordatra.smi.config;

import android.content.Context;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.j.EventSender;

public final class ResultSender implements Runnable {
    private static int counter;
    private static int state = 1;
    private static int charOffset = 130;
    private SmiResult result;

    public ResultSender(SmiResult result) {
        this.result = result;
    }

    // Decodes an obfuscated string: shift each char, rotate by ofs, optionally reverse
    private static String decodeString(String str, boolean reverse, int add, int ofs, int len) {
        if ("".equals(str)) return ""; // blank literal: decode nothing
        int next = state + 33;
        counter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        char[] chars = str != null ? str.toCharArray() : null;
        char[] result = new char[len];
        int step = counter + 109;
        state = step % 128;
        for (int i = 0; i < len; i++) {
            // Each char moves by add - charOffset. With add 230 and charOffset 130, that is +100.
            result[i] = (char) (chars[i] + add);
            result[i] -= charOffset;
        }
        // This is a left rotation by ofs. For len 5 and ofs 2, abcde becomes cdeab.
        if (ofs > 0) {
            char[] tmp = new char[len];
            System.arraycopy(result, 0, tmp, 0, len);
            int split = len - ofs;
            System.arraycopy(tmp, 0, result, split, ofs);
            System.arraycopy(tmp, ofs, result, 0, split);
        }
        // Index i takes the char at len - i - 1, so abc becomes cba.
        if (reverse) {
            char[] tmp = new char[len];
            for (int i = 0; i < len; i++) {
                tmp[i] = result[len - i - 1];
            }
            result = tmp;
        }
        return new String(result);
    }

    @Override
    public final void run() {
        int next = state + 91;
        counter = next % 128;
        try {
            if (next % 2 != 0) {
                SmiManager.getInstance().getAppContext();
                throw null;
            }
            Context ctx = SmiManager.getInstance().getAppContext();
            // With no app context, nothing is reset or reported, and the result is not delivered.
            if(ctx != null) {
                int step = counter + 83;
                state = step % 128;
                // EventSender is reset for this context before the result is handed to SdSession.
                EventSender.reset(ctx);
                SdSession.notifyResult(ctx, result, null);
                if (step % 2 == 0) {
                    throw null;
                }
            }
        } catch (Exception e) {
            String tag = SdSession.tag;
            decodeString("", true, 228, 17, 29).intern();
        }
        decodeString("", false, 230, 5, 20).intern();
        decodeString("", false, 227, 15, 25).intern();
    }
}
