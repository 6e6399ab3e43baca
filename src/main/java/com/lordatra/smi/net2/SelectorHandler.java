/*
 * Contract for objects that register a channel with an NIO selector and then handle that channel's
 * ready keys.
 */
package com.lordatra.smi.net2;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

public interface SelectorHandler {
	void register(Selector selector);
	void handleKey(SelectionKey selectionKey);
}
