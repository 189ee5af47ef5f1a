/*
 * The callback each registered listener implements to receive sent events.
 */
package lmsEvent;

public interface LMSEventListener {
	void lmsTransferEvent(LMSEvent event);
}
