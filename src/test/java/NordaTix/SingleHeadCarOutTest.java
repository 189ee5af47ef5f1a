/*
 * Checks the event singleHeadCarOut sends for one finished bubble of lane 0: its lane number,
 * width, height and time, and the limits that stop it. carOut clears TestDetector.eventList,
 * builds a bubble, and returns the first event, or null when none is sent. The last test instead
 * gives singleHeadCarBubbleAnalyse no blocks, so that every bubble ends in the same scan.
 */
package NordaTix;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import CarDetect.CarDetectSetting;

import SensorBase.LMSConstValue;

import layer.algorithmLayer.BubbleLine;
import layer.algorithmLayer.SingleBubble;

public class SingleHeadCarOutTest {
	WidthHeightDetectRunnable runnable;

	@Before
	public void setUp() throws Exception {
		TestDetector.setUp("wh1_two_lanes.properties");
		runnable = CarDetectSetting.carDetectSetting.widthHeightDetectRunnable[0];
	}

	/** lines 20 ms apart; the first is 3000 wide and 4000 high */
	SingleBubble bubble(int xBegin, int width, int height, int lines) {
		SingleBubble singleBubble = new SingleBubble();
		for (int k = 0; k < lines; k++) {
			BubbleLine line = new BubbleLine();
			line.xBegin = xBegin;
			// Only the first line differs, so a test can tell which outputs take it into account.
			line.xEnd = xBegin + (k == 0 ? 3000 : width);
			line.height = k == 0 ? 4000 : height;
			// Six lines span 1000 to 1100, which is the carTime of 100 expected below.
			line.lTimeOfReceived_LineFitting = 1000 + 20 * k;
			singleBubble.bubble.add(line);
		}
		return singleBubble;
	}

	HashMap carOut(int xBegin, int width, int height, int lines) {
		TestDetector.eventList.clear();
		runnable.singleHeadCarOut(bubble(xBegin, width, height, lines), 0);
		return TestDetector.eventList.isEmpty() ? null : TestDetector.eventList.get(0);
	}

	@Test
	public void laneFromTheMiddleAndTurnedLaneNumbers() {
		HashMap event = carOut(-3000, 1800, 1500, 6);
		assertEquals(0, event.get("carNum"));
		// the first line counts for the height, not for the width
		assertEquals(1800, event.get("carWidth"));
		assertEquals(4000, event.get("carHeight"));
		assertEquals(100, event.get("carTime"));
		// xBegin 1000 gives lane 1; with bCarRoadOutputTurn set, the same bubble gives 0.
		assertEquals(1, carOut(1000, 1800, 1500, 6).get("carNum"));

		LMSConstValue.bCarRoadOutputTurn = true;
		assertEquals(0, carOut(1000, 1800, 1500, 6).get("carNum"));
	}

	@Test
	public void limitsApplyToRawValuesThenCompensationIsAdded() {
		// Width 999 and a bubble of only five lines are each expected to send no event.
		assertEquals(null, carOut(-3000, 999, 1500, 6));
		assertEquals(null, carOut(-3000, 1800, 1500, 5));
		// the first line's 4000 is above the width limit but within the height limit
		LMSConstValue.iNvramValidThingWidthMax.iValue = 2000;
		assertEquals(4000, carOut(-3000, 1800, 1500, 6).get("carHeight"));

		LMSConstValue.iNvramWidthOutputCompensate.iValue = 100;
		LMSConstValue.iNvramHeightOutputCompensate.iValue = -50;
		// Compensation is added after the limits: width 1000 + 100 = 1100, and the first line's
		// height 4000 - 50 = 3950.
		HashMap event = carOut(-3000, 1000, 1500, 6);
		assertEquals(1100, event.get("carWidth"));
		assertEquals(3950, event.get("carHeight"));
	}

	@Test
	public void bubblesThatBreakInTheSameScanAreAllOutput() {
		WidthHeightDetectRunnable.bubbleListArray[0].bubbleList.add(bubble(-3000, 1800, 1500, 6));
		WidthHeightDetectRunnable.bubbleListArray[0].bubbleList.add(bubble(1000, 1800, 1500, 6));
		// With no block in this scan, both bubbles end: two events are expected and the list is
		// emptied.
		WidthHeightDetectAlgorithm.continuousBlockCount[0] = 0;
		TestDetector.eventList.clear();
		runnable.singleHeadCarBubbleAnalyse(0, 361);
		assertEquals(2, TestDetector.eventList.size());
		assertEquals(0, WidthHeightDetectRunnable.bubbleListArray[0].bubbleList.size());
	}
}
