/*
 * Feeds lane 0's singleHeadCarBubbleAnalyse one block at a time, each with no reference point. It
 * checks how many lines the first bubble holds afterwards and the value of iRainWater.
 */
package NordaTix;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import CarDetect.CarDetectSetting;

import SensorBase.LMSConstValue;
import SensorBase.LMSConstValue.enumDetectType;

public class RainWaterTest {
	WidthHeightDetectRunnable runnable;

	@Before
	public void setUp() throws Exception {
		TestDetector.setUp("wh1_two_lanes.properties");
		runnable = CarDetectSetting.carDetectSetting.widthHeightDetectRunnable[0];
		LMSConstValue.yBaseValue[0] = 6000;
		// Every point of sensor 0 gets the same distance, 5000, against the base of 6000.
		for (int i = 0; i < 361; i++) {
			WidthHeightDetectAlgorithm.carDistanceY[0][i] = 5000;
		}
	}

	/** one block without a reference point: a black line, 805 wide for 85..95 degrees */
	void blackBlock(int beginIndex, int endIndex) {
		WidthHeightDetectAlgorithm.continuousBlockCount[0] = 1;
		WidthHeightDetectAlgorithm.continuousBlock[0][0][0] = beginIndex;
		WidthHeightDetectAlgorithm.continuousBlock[0][0][1] = endIndex;
		WidthHeightDetectAlgorithm.validCarPointBegin[0][0] = -1;
		WidthHeightDetectAlgorithm.validCarPointEnd[0][0] = -1;
		runnable.singleHeadCarBubbleAnalyse(0, 361);
	}

	int bubbleLines() {
		return WidthHeightDetectRunnable.bubbleListArray[0].bubbleList.isEmpty() ? 0 : WidthHeightDetectRunnable.bubbleListArray[0].bubbleList.get(0).bubble.size();
	}

	@Test
	public void thirdNarrowBlackBlockInARowIsDroppedAndAWideOneResets() {
		blackBlock(170, 190);
		blackBlock(170, 190);
		assertEquals(2, bubbleLines());
		// The third 170..190 block in a row is expected to drop the bubble's lines, so the count
		// falls from 2 to 0.
		blackBlock(170, 190);
		assertEquals(0, bubbleLines());

		// 150..210 spans 60 indexes against 20, and is expected to reset iRainWater to 0 and start
		// a bubble with one line.
		blackBlock(150, 210);
		assertEquals(0, runnable.iRainWater);
		assertEquals(1, bubbleLines());
	}

	@Test
	public void highSpeedDropsEveryNarrowBlackBlock() {
		// Under WH_1_HIGH_SPEED even the first narrow block is expected to be dropped.
		LMSConstValue.defaultDetectType = enumDetectType.WH_1_HIGH_SPEED;
		blackBlock(170, 190);
		assertEquals(0, bubbleLines());
	}
}
