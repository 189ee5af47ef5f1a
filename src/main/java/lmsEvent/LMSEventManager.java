/*
 * Keeps one static listener list shared by all instances. sendEvent wraps the type and extras in
 * one event and calls each listener in turn on the sender's thread. The list is copy-on-write, so
 * adding during a send is allowed, and that send does not see the new listener.
 */
package lmsEvent;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件分发: 每个事件同步送给所有监听者
 */
public class LMSEventManager {
	static CopyOnWriteArrayList<LMSEventListener> listenerList = new CopyOnWriteArrayList<LMSEventListener>();

	public static void addListener(LMSEventListener listener) {
		listenerList.add(listener);
	}

	public void sendEvent(String eventType, HashMap eventExtra) {
		LMSEvent event = new LMSEvent(eventType, eventExtra);
		for (LMSEventListener listener : listenerList) {
			listener.lmsTransferEvent(event);
		}
	}
}
