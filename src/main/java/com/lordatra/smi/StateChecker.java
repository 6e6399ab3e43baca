/*
 * Runs on its own thread to check an SdSession after it has been opened; SmiManager.connectWithUrl
 * starts it and joins it. The check continues only for certain status codes, then reads the global
 * SdSession state. When that state is OK it builds a message with decodeChars and interns it
 * without storing it. decodeChars takes a slice of keyChars and transforms it: an optional rebuild
 * from the bytes of the input string, a left rotation, an optional reversal and a subtraction.
 */
package com.lordatra.smi;

import com.lordatra.smi.config.SdSession;

public final class StateChecker implements Runnable {
    private static int offset = 1;
    private static int counter;
    private static char[] keyChars = {};

    private SdSession sdSession;

    public StateChecker(SdSession session) {
        sdSession = session;
    }

    // Decodes a string from the key characters using the given position and shift parameters
    private static String decodeChars(String enStr, boolean isReverseMagic, int[] magicNumbers) {
        // The four parameters are: start index into keyChars, slice length, value to subtract and
        // rotation size.
        if (magicNumbers == null || magicNumbers.length < 4) return "";
        try {
            byte[] str = enStr != null ? enStr.getBytes("") : null;
            int i = 0;
            int magicNum = magicNumbers[0];
            int initPos = magicNumbers[1];
            int initValue = magicNumbers[2];
            int moveSize = magicNumbers[3];
            char[] chars1 = keyChars;
            char[] tempChs = new char[initPos];
            System.arraycopy(chars1, magicNum, tempChs, 0, initPos);
            if (str != null) {
                char[] chars2 = new char[initPos];
                char step = 0;
                // Each output character is twice the key character, plus 1 when the input byte is
                // 1, minus the previous output; for key characters 3 and 5 with bytes 1 and 0,
                // this gives 7 and then 10 − 7 = 3.
                for (int j = 0; j < initPos; j++) {
                    int current = offset;
                    int next = current + 89;
                    counter = next % 128;
                    if (str[j] == 1) {
                        current += 117;
                        counter = current % 128;
                        chars2[j] = (char) ((tempChs[j] << 1) + 1 - step);
                    } else {
                        chars2[j] = (char) ((tempChs[j] << 1) - step);
                    }
                    step = chars2[j];
                }
                tempChs = chars2;
            }
            // Rotates left by moveSize; for example, with a length of 5 and a move of 2, "abcde"
            // becomes "cdeab".
            if (moveSize > 0) {
                int next = offset + 91;
                counter = next % 128;
                char[] chars = new char[initPos];
                System.arraycopy(tempChs, 0, chars, 0, initPos);
                int rest = initPos - moveSize;
                System.arraycopy(chars, 0, tempChs, rest, moveSize);
                System.arraycopy(chars, moveSize, tempChs, 0, rest);
                int step = counter + 125;
                offset = step % 128;
            }
            if (isReverseMagic) {
                char[] chars = new char[initPos];
                for (int j = 0; j < initPos; j++) {
                    int next = counter + 37;
                    offset = next % 128;
                    chars[j] = tempChs[initPos - j - 1];
                }
                tempChs = chars;
            }
            // The subtraction is applied to every character only when the value is positive; zero
            // or negative values leave the characters as they are.
            if (initValue > 0) {
                for (; i < initPos; i++) {
                    tempChs[i] -= magicNumbers[2];
                }
            }
            return new String(tempChs);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final void run() {
        if (sdSession.getStatus() != 2) {
            int next = offset + 111;
            counter = next % 128;
            // The parity of the updated counter decides which status lets the check go on: 70 on
            // odd steps and 6 on even steps.
            boolean done = next % 2 != 0 ? sdSession.getStatus() != 70 : sdSession.getStatus() != 6;
            if (done) {
                return;
            }
        }
        decodeChars("", false,
                new int[]{}).intern();
        decodeChars("",
                false, new int[]{}).intern();
        // UNKNOWN stays in place if getState throws, so the OK branch below is then skipped.
        SdSession.SessionState state = SdSession.SessionState.UNKNOWN;
        try {
            state = SdSession.getState();
            int next = offset + 107;
            counter = next % 128;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (state == SdSession.SessionState.OK) {
            int next = offset + 53;
            counter = next % 128;
            String message;
            if (next % 2 != 0) {
                decodeChars("", true,
                        new int[]{}).intern();
                message = decodeChars("",
                        true, new int[]{});
            } else {
                decodeChars("", false,
                        new int[]{}).intern();
                message = decodeChars("",
                        false, new int[]{});
            }
            message.intern();
        }
    }

    /**
     * The cast to T is erased at runtime, so a checked throwable passes through undeclared; the
     * RuntimeException return type lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable throwable)
            throws T {
        throw (T) throwable;
    }

}
