/*
 * Drives LongLineAlgorithm with single-point scans of sensor 1 and checks the static state it
 * leaves: the line list, its lengths and fsrl_speed. It also checks the curve fit
 * Least_square_fit_curve makes over that list. scan writes the point both into the line it hands
 * over and into WidthHeightDetectAlgorithm's car distance arrays before each call. State carries
 * between calls, so the order of scans in a test matters.
 */
package NordaTix;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import SensorBase.LMSConstValue;

import layer.algorithmLayer.LongLine;
import layer.algorithmLayer.SingleBubble;
import layer.dataLayer.DataLayerDataParseLineRadar;

public class LongLineAlgorithmTest {
	@Before
	public void setUp() throws Exception {
		TestDetector.setUp("wh1_l1_lorry.properties");
		// With carDistanceY at 5500 in scan, this base puts the point 6500 - 5500 = 1000 high.
		LMSConstValue.yBaseValue[1] = 6500;
	}

	/** one scan of the long sensor whose only point 1000 high is at x (none for 500000) */
	void scan(int x, long time) {
		DataLayerDataParseLineRadar line = new DataLayerDataParseLineRadar();
		// 500000 marks an index with no point, so index 100 is the only one set.
		Arrays.fill(line.distanceX, 500000);
		line.distanceX[100] = x;
		line.lTimeOfReceived_fitting = time;
		WidthHeightDetectAlgorithm.carDistanceX[1][100] = x;
		WidthHeightDetectAlgorithm.carDistanceY[1][100] = 5500;
		new LongLineAlgorithm().longWidthHeightCheckCar_longDif(361, line);
	}

	@Test
	public void speedFromTheLastTenLinesThenExtrapolatedNearTheSensor() {
		for (int k = 0; k <= 10; k++) {
			// x grows by 18 every 20 ms, from -10000 at time 0 to -9820 at 200, which is 900 per
			// second.
			scan(-10000 + 18 * k, 20 * k);
		}
		// The expected length is x plus 16000: -9820 gives 6180.
		assertEquals(16000 - 10000 + 180, LongLineAlgorithm.longLineList.get(10).length);
		// the mean of 162*50/9, 144*50/8, 126*50/7 and 108*50/6
		assertEquals(900, LongLineAlgorithm.fsrl_speed);

		// The expected length is not 16000 - 400 but the last one, 6180, plus 900*16/1000 = 14 in
		// integer division.
		scan(-400, 220);
		assertEquals(16000 - 10000 + 180 + 900 * 16 / 1000, LongLineAlgorithm.longLineList.get(11).length);
	}

	@Test
	public void lineWithoutACarStopsTheSpeedAndClearsTheBubbles() {
		for (int k = 0; k <= 10; k++) {
			scan(-10000 + 18 * k, 20 * k);
		}
		// A bubble is put in list 0 so its clearing can be seen.
		WidthHeightDetectRunnable.bubbleListArray[0].bubbleList.add(new SingleBubble());
		scan(500000, 240);
		assertEquals(0, LongLineAlgorithm.fsrl_speed);
		assertEquals(0, WidthHeightDetectRunnable.bubbleListArray[0].bubbleList.size());
		assertEquals(0, LongLineAlgorithm.longLineList.size());
	}

	@Test
	public void lengthFitNeedsTwoLinesWithin300() {
		LongLineAlgorithm.longLineList.clear();
		for (int k = 0; k < 40; k++) {
			LongLine longLine = new LongLine();
			longLine.lTimeOfReceived_LineFitting = 1000 + 20 * k;
			// Every length is exactly 3 times its time, so the fit at 1200 must come within 1 of
			// 3600.
			longLine.length = 3 * (1000 + 20 * k);
			LongLineAlgorithm.longLineList.add(longLine);
		}
		assertEquals(3 * 1200, Least_square_fit_curve.Least_square_fit_curve_get(1200), 1);
		// only the line at 1780 lies within 300 of 2070
		assertEquals(500000, Least_square_fit_curve.Least_square_fit_curve_get(2070), 0);
	}

	@Test
	public void parabolaThroughEveryPointLeavesNoResidual() {
		// y is x*x + 1, so a parabola passes through all four points.
		double[] x = {0, 1, 2, 3}, y = {1, 2, 5, 10}, err = new double[4], sum = new double[4];
		double error = Least_square_fit_curve.Least_square_method(2, 3, x, y, new double[3], err, sum, 0, new double[2], new double[3]);
		assertEquals(0, error, 1e-9);
		assertEquals(10, sum[3], 1e-9);
	}
}
