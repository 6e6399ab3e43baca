/*
 * Sends a re-authentication event from a Timer. On each run, if a context was supplied, it calls
 * SmiIntentService.sendReAuthEventIntent. The branch taken depends on the parity of state + 1, but
 * both branches make the same null check before the send. decodeString moves each char by m minus
 * counter, rotates the result left by ofs and can reverse it. state, j1 and counter are static, so
 * every instance shares them.
 */
package com.lordatra.smi.config;

import android.content.Context;

import com.lordatra.smi.SmiIntentService;

import java.util.TimerTask;

public final class ReAuthTask extends TimerTask {

    private static int state, j1 = 1;
    private static int counter = 83;

    // Decodes an obfuscated string: shift each char, rotate by ofs, optionally reverse
    private static String decodeString(String str, boolean d, int m, int ofs, int len) {
        if ("".equals(str)) return ""; // blank literal: decode nothing
        char[] chars = str != null ? str.toCharArray() : null;
        char[] result = new char[len];
        int i = 0;
        while ( i < len) {
            int next = state + 119;
            j1 = next % 128;
            // Each char moves by m - counter. With counter 83 and m 183, that is +100.
            result[i] = (char)(chars[i] + m);
            result[i] -= counter;
            ++i;
        }

        // This is a left rotation by ofs. For len 5 and ofs 2, abcde becomes cdeab. An ofs larger
        // than len makes arraycopy throw.
        if(ofs >0) {
            int next = j1 + 15;
            state = next % 128;
            char[] tmp = new char[len];
            System.arraycopy(result,0,tmp,0,len);
            System.arraycopy(tmp,0,result,len-ofs,ofs);
            System.arraycopy(tmp,ofs,result,0,len-ofs);
        }
        if (d) {
            char[] temp = new char[len];
            int j = 0;
            while (j < len) {
                int next = j1 + 49;
                state = next % 128;
                if (next % 2 != 0) {
                    temp[j] = result[len + j << 1];
                    j += 16;
                    continue;
                }
                temp[j] = result[len - j - 1];
                j++;
            }
            result = temp;
        }

        return new String(result);
    }
    private Context context;

    /**
     * The context is only tested for null in run and is not otherwise passed on.
     */
    public ReAuthTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run()   {
        final int gL = state + 1;
        j1 = gL % 128;
        final boolean oddLoop = gL % 2 == 0? false : true;

        try {
            if(oddLoop) {
                decodeString("",false,183,15,17).intern();
                decodeString("",true, 182,25,35).intern();
                // A null context ends the run before any event is sent.
                if(context == null) {
                    return;
                }
            } else {
                decodeString("",false, 4174,83,64).intern();
                decodeString("",false, 9953,8,45).intern();
                if(context == null) {
                    return;
                }
            }

            SmiIntentService.sendReAuthEventIntent();
        } catch (Exception e) {
            decodeString("",true,182,2,36).intern();
            return;
        }
        int next = state + 107;
        j1 = next % 128;
    }
}
