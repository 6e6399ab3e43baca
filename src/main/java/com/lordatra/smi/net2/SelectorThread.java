/*
 * Runs a single-threaded NIO event loop. It opens a Selector, and on each pass it registers at
 * most one SelectorHandler taken from the shared queue, waits up to 100 ms for ready channels, and
 * hands selected keys to the SelectorHandler stored as each key's attachment. Other code supplies
 * handlers through the queue, while registration and select both run on this thread. The loop ends
 * when the thread is interrupted or an exception escapes, and the selector is closed on the way
 * out. IOExceptions end the thread quietly, and other throwables are rethrown unchanged through
 * rethrow.
 */
package com.lordatra.smi.net2;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;

/**
 * Selector loop: registers queued handlers with the selector and dispatches selected keys to the
 * handler attached to each key until the thread is interrupted.
 */
public final class SelectorThread extends Thread {
    /**
     * seq and tick are recomputed from one another modulo 128 throughout the class, so after its
     * first update each stays within 0..127.
     */
    private static int seq = 1;
    /**
     * Long key XORed into each decoded char; only its low 16 bits affect the output, because the
     * value is narrowed to char.
     */
    private static long xorKey;
    private static int tick;
    /**
     * Handlers waiting for registration, kept as given rather than copied. run takes at most one
     * per pass, so a burst of N queued handlers needs N passes to register.
     */
    private final Queue<SelectorHandler> queue;

    static {
        // Must come before the decode call below, since decodeString reads xorKey.
        initXorKey();
        decodeString("").intern();
        int i = seq + 33;
        tick = i % 128;
        int i1 = i % 2;
    }

    public SelectorThread(Queue<SelectorHandler> queue) {
        super(decodeString("").intern());
        this.queue = queue;
    }

    /**
     * The first char of a non-empty input is a per-string key and is not output, so the result is
     * one char shorter. Output char i-1 is cs[i] XOR (i times the key) XOR xorKey, with the
     * multiplication binding tighter than XOR; at i = 2 with a key char of 10, the mask is 20 XOR
     * xorKey. A null input throws NullPointerException at isEmpty, before the later null test.
     */
    private static String decodeString(String s) {
        if (s.isEmpty()) return "";
        Object o = s;
        int i = 1;
        if ((s != null ? 1: 0) == 1) {
            int i1 = tick + 81;
            seq = i1 % 128;
            int i2 = i1 % 2;
            o = s.toCharArray();
            int i3 = tick + 31;
            seq = i3 % 128;
            int i4 = i3 % 2;
        }
        char[] cs = (char[]) o;
        char c = cs[0];
        char[] cs1 = new char[cs.length - 1];
        for (; (i < cs.length ? 2 : 74) == 2; i++) {
            cs1[i - 1] = (char) (int) (cs[i] ^ i * c ^ xorKey);
        }
        return new String(cs1);
    }

    /**
     * Public and repeatable; each call sets the same constant, so calling it again changes
     * nothing.
     */
    public static void initXorKey() {
        xorKey = 3348347172182322469L;
    }

    @Override
    public final void run() {
        try {
            int i = seq + 61;
            tick = i % 128;
            int i1 = i % 2;
            // selector is set only just before leaving the loop on an IOException, so the cleanup
            // after the loop can tell whether there is a selector to close; selector1 is the live
            // one.
            Selector selector = null;
            Selector selector1;
            Throwable e;
            l1: {
                Throwable e1;
                l2: {
                    IOException e2;
                    l3: {
                        try {
                            try {
                                // If opening fails with IOException, control jumps past the loop
                                // to the cleanup, which finds no selector and returns; any other
                                // throwable is rethrown.
                                selector1 = Selector.open();
                            } catch (IOException e3) {
                                break l3;
                            }
                        } catch (Throwable e3) {
                            e1 = e3;
                            break l2;
                        }
                        l4:
                        while (true) {
                            l5:
                            {
                                l6:
                                {
                                    Set<SelectionKey> set;
                                    Iterator<SelectionKey> iterator;
                                    IOException e3;
                                    try {
                                        try {
                                            try {
                                                // Thread.interrupted clears the flag as it reads it.
                                                // An interrupt sends control to the close-and-return
                                                // code after the l5 block.
                                                if ((!Thread.interrupted() ? 19 : 84) != 19) {
                                                    if (selector1 != null) {
                                                        break l5;
                                                    }
                                                    return;
                                                }
                                                // Registering here puts registration on the same
                                                // thread that calls select.
                                                SelectorHandler handler = queue.poll();
                                                if (handler != null) {
                                                    handler.register(selector1);
                                                }
                                                // The 100 ms timeout bounds how long a newly queued
                                                // handler or an interrupt waits to be noticed;
                                                // select also returns early when the thread is
                                                // interrupted.
                                                selector1.select(100L);
                                                set = selector1.selectedKeys();
                                                iterator = set.iterator();
                                            } catch (IOException e4) {
                                                e3 = e4;
                                                break l6;
                                            }
                                        } catch (Throwable e4) {
                                            // Any other throwable is held in e and rethrown after
                                            // the selector is closed.
                                            e = e4;
                                            break l1;
                                        }
                                    } catch (Throwable e4) {
                                        e1 = e4;
                                        break l2;
                                    }
                                    while (true) {
                                        try {
                                            try {
                                                try {
                                                    if (false) {
                                                        throw (IOException) null;
                                                    }
                                                    // The selector never removes keys from its selected
                                                    // set by itself; clearing it after the last key
                                                    // stops the same keys from being dispatched again
                                                    // after the next select.
                                                    if ((iterator.hasNext() ? 81 : 25) == 25) {
                                                        set.clear();
                                                        continue l4;
                                                    }
                                                } catch (IOException e4) {
                                                    e3 = e4;
                                                    break;
                                                }
                                            } catch (Throwable e4) {
                                                e = e4;
                                                break l1;
                                            }
                                        } catch (Throwable e4) {
                                            e1 = e4;
                                            break l2;
                                        }
                                        int i2 = tick + 57;
                                        seq = i2 % 128;
                                        int i3 = i2 % 2;
                                        try {
                                            try {
                                                try {
                                                    if (false) {
                                                        throw (IOException) null;
                                                    }
                                                    if ((i3 == 0 ? 70: 15) != 70) {
                                                        // The attachment must be a SelectorHandler; any
                                                        // other attachment throws ClassCastException, which
                                                        // ends the loop like any other non-IO throwable.
                                                        SelectionKey key = iterator.next();
                                                        ((SelectorHandler) key.attachment()).handleKey(key);
                                                        continue;
                                                    }
                                                    SelectionKey key = iterator.next();
                                                    ((SelectorHandler) key.attachment()).handleKey(key);
                                                } catch (IOException e4) {
                                                    e3 = e4;
                                                    break;
                                                }
                                            } catch (Throwable e4) {
                                                e = e4;
                                                break l1;
                                            }
                                        } catch (Throwable e4) {
                                            e1 = e4;
                                            break l2;
                                        }
                                        try {
                                            throw null;
                                        } catch (Throwable e4) {
                                            e = e4;
                                            break l1;
                                        }
                                    }
                                }
                                // Saving the selector before breaking out lets the code after the
                                // loop close it.
                                try {
                                    selector = selector1;
                                    break;
                                } catch (Throwable e3) {
                                    e1 = e3;
                                    break l2;
                                }
                            }
                            // Reached on interrupt: the selector is closed here, and an
                            // IOException from close ends the run without rethrowing.
                            int i2 = seq + 79;
                            tick = i2 % 128;
                            int i3 = i2 % 2;
                            try {
                                if (i3 == 0) {
                                    selector1.close();
                                    return;
                                }
                                selector1.close();
                            } catch (IOException e3) {
                                e2 = e3;
                                decodeString("").intern();
                                return;
                            }
                            try {
                                throw null;
                            } catch (Throwable e3) {
                                throw e3;
                            }
                        }
                    }
                    // Reached after an IOException, either from Selector.open, where selector is
                    // still null and there is nothing to close, or from the loop, where selector
                    // was set just before.
                    try {
                        decodeString("").intern();
                        if (selector == null) {
                            return;
                        }
                    } catch (Throwable e3) {
                        e1 = e3;
                        break l2;
                    }
                    try {
                        // A failure while closing is absorbed, so the thread ends normally.
                        selector.close();
                        return;
                    } catch (IOException e3) {
                        e2 = e3;
                        decodeString("").intern();
                        return;
                    }
                }
                // Path for non-IO throwables: the selector, if there is one, is closed first, then
                // the throwable is rethrown.
                selector1 = selector;
                e = e1;
            }
            if (selector1 != null) {
                try {
                    selector1.close();
                } catch (IOException e1) {
                    decodeString("").intern();
                }
            }
            throw e;
        } catch (Throwable undeclared$) {
            throw rethrow(undeclared$);
        }
    }

    /**
     * The cast to T is erased at runtime, so the original throwable, checked or not, is thrown as
     * it is. The RuntimeException return type lets callers write throw rethrow(t), so the compiler
     * sees that path end, although the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
