/*
 * Drives getCarAxle directly with synthetic light-curtain lines every 20 mm over a 10000 length. A
 * line is flagged as an axle when its position falls inside a listed wheel span. The test expects
 * short spans to be dropped, small gaps to be joined, and a wheel ending too soon after the
 * previous one to be ignored. It checks the axle middles, the spacings and iCarZJ.
 */
package NordaTix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import SensorBase.LMSConstValue;

import layer.algorithmLayer.Contour;
import layer.algorithmLayer.LightCurtainCarInLine;

public class CarAlgorithmAxleTest {
	/**
	 * Spans are half-open: a position at a span's start counts, and one at its end does not.
	 */
	static boolean inside(int z, int[][] wheelList) {
		for (int[] wheel : wheelList) {
			if (z >= wheel[0] && z < wheel[1]) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void wheelsNeed160AGapUpTo100GoesOnAndTheNextWheelEndsOver1000Later() throws Exception {
		LMSConstValue.loadSettingFile("stubs/scenes/wh1_l1_lorry.properties");
		// Expected: 1000..2000 is one wheel, and 4000..4140 is too short. 5000..5400 and
		// 5480..6000 join across the 80 gap. 6500..7000 ends only 1000 after 6000 and is dropped.
		// 9000..9500 is the third wheel.
		int[][] wheelList = {{1000, 2000}, {4000, 4140}, {5000, 5400}, {5480, 6000}, {6500, 7000}, {9000, 9500}};
		Contour contour = new Contour();
		contour.carLength = 10000;
		for (int z = 0; z < 10000; z += 20) {
			LightCurtainCarInLine line = new LightCurtainCarInLine();
			line.length_CurveFitting = z;
			line.bAxle = inside(z, wheelList);
			contour.lightCurtainCarInLineList.add(line);
		}
		new CarAlgorithmAxle().getCarAxle(contour, contour.whBubble);
		// Middles are 1500, 5500 and 9250, and the spacings are 4000 and 3750. iCarZJ, 7750, runs
		// from the first middle to the last.
		assertEquals(3, contour.iCarZNum);
		assertEquals(1500, contour.iCarZMiddle[0]);
		assertEquals(5500, contour.iCarZMiddle[1]);
		assertEquals(9250, contour.iCarZMiddle[2]);
		assertEquals(4000, contour.iCarZDistance[0]);
		assertEquals(3750, contour.iCarZDistance[1]);
		assertEquals(7750, contour.iCarZJ);
	}
}
