/*
 * Holds an event type and its extras map, both fixed at construction. The map is shared with the
 * sender, not copied.
 */
package lmsEvent;

import java.util.HashMap;

public class LMSEvent {
	private String eventType;
	private HashMap eventExtra;

	public LMSEvent(String _eventType, HashMap _eventExtra) {
		eventType = _eventType;
		eventExtra = _eventExtra;
	}

	public String getEventType() {
		return eventType;
	}

	public HashMap getEventExtra() {
		return eventExtra;
	}
}
