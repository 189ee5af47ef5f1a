/*
 * Checks the data layer's geometry on the two-lane setup: the scan settings derived at setup, and
 * the conversion of a frame of ranges to coordinates. It also checks base learning from an empty
 * road, the height and tangent helpers, counter-based time fitting, and the close-range filter.
 * After TestDetector.setUp, parseScan is called directly and the frame is taken from its queue.
 */
package NordaTix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import CarDetect.CarDetectSetting;

import SensorBase.LMSConstValue;

import layer.algorithmLayer.ParseLMSAckCommand;
import layer.dataLayer.DataLayerDataParseLineRadar;

public class GeometryTest {
	@Test
	public void scanToCoordinatesBaseAndHeights() throws Exception {
		TestDetector.setUp("wh1_two_lanes.properties");
		assertEquals(180, ParseLMSAckCommand.degree90Index[0]);
		assertEquals(20, LMSConstValue.filterStartPoint[0]);
		assertEquals(340, LMSConstValue.filterEndPoint[0]);

		// the empty road 6000 below, no echo where it lies beyond 80 m
		int[] range = new int[361];
		for (int i = 0; i < 361; i++) {
			double road = 6000 / Math.sin(Math.toRadians(i * 0.5));
			// At index 0, sin 0 makes the road infinite, so that range is 0.
			range[i] = road > 0 && road <= 80000 ? (int)Math.round(road) : 0;
		}
		// One close object, at 2000 on index 60, which is 30 degrees here.
		range[60] = 2000;
		CarDetectSetting.carDetectSetting.dataLayerDataParseRunnable[0].parseScan(7, range);
		DataLayerDataParseLineRadar line = CarDetectSetting.carDetectSetting.dataLayerDataParseRunnable[0].dataParseLineAlgorithmQueue.take();
		// -2000 x cos 30 = -1732 and 2000 x sin 30 = 1000.
		assertEquals(-1732, line.distanceX[60]);
		assertEquals(1000, line.distanceY[60]);
		// Index 0 had no echo, so X holds the 500000 marker while R stays 0.
		assertEquals(500000, line.distanceX[0]);
		assertEquals(0, line.distanceR[0]);
		assertEquals(line.lTimeOfReceived_fitting, LMSConstValue.lLastTimeOfReceived_fitting[0]);

		assertEquals(true, LMSConstValue.bBaseValid[0]);
		// Index 180 looks straight down: 6000 / sin 90 = 6000. The object at index 60 does not
		// affect the base.
		assertEquals(6000, LMSConstValue.yBaseValue[0]);
		// Both window ends still have echoes, at 10 degrees 6000 / sin 10 is about 34553, so the
		// base covers the whole window 20..340.
		assertEquals(20, LMSConstValue.baseBeginIndex[0]);
		assertEquals(340, LMSConstValue.baseEndIndex[0]);

		// 5000 is the base of 6000 less the 1000 passed in.
		assertEquals(5000, LMSConstValue.getHeight(0, 1000));
		// Index 240 is 120 degrees, where tan is -sqrt(3).
		assertEquals(-Math.sqrt(3), LMSConstValue.getTanLR(0, 240), 1e-6);
		// Under the DOWN_FIX key, getHeight returns the value passed in unchanged.
		LMSConstValue.fixMethod[0].key = "DOWN_FIX";
		assertEquals(1000, LMSConstValue.getHeight(0, 1000));

		// the counter fits the time: 50 scans a second
		range[60] = 300;
		// (57 - 7) x 1000 / 50 = 1000 ms later, whichever frame anchored the fit.
		CarDetectSetting.carDetectSetting.dataLayerDataParseRunnable[0].parseScan(57, range);
		assertEquals(line.lTimeOfReceived_fitting + 1000, CarDetectSetting.carDetectSetting.dataLayerDataParseRunnable[0].dataParseLineAlgorithmQueue.take().lTimeOfReceived_fitting);
	}

	@Test
	public void closeRangeBecomesTheInvalidMarkerUnderUpFix() throws Exception {
		TestDetector.setUp("wh1_two_lanes.properties");
		// Puts raw ranges 499 and 500 straight into the detector's working frame.
		CarDetectSetting.carDetectSetting.widthHeightDetectRunnable[0].dataParseLineAlgorithm.distanceR[100] = 499;
		CarDetectSetting.carDetectSetting.widthHeightDetectRunnable[0].dataParseLineAlgorithm.distanceR[101] = 500;
		WidthHeightDetectAlgorithm.invalidPointFilter(0, 361);
		assertEquals(500000, WidthHeightDetectAlgorithm.carDistanceR[0][100]);
		assertEquals(500, WidthHeightDetectAlgorithm.carDistanceR[0][101]);
	}
}
