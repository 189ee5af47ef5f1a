package NordaTix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import SensorBase.LMSConstValue;

import layer.algorithmLayer.Contour;
import layer.algorithmLayer.ThreeDPoint;
import layer.algorithmLayer.ZPlane;

public class CarAlgorithmLengthTest {
	@Test
	public void doubleEdgeCompensationReadsEachPlaneUpToItsExclusiveEnd() {
		LMSConstValue.bDoubleEdgeDetect = true;
		LMSConstValue.yBaseValue[0] = 6000;
		Contour contour = new Contour();
		float[] height = {3000, 2000, 3200, 1500};
		for (int i = 0; i < height.length; i++) {
			contour.contourFilter.threeDPointListSide[0].add(new ThreeDPoint(0, i, 0, height[i], i / 2 * 100));
		}
		for (int p = 0; p < 2; p++) {
			ZPlane zPlane = new ZPlane();
			zPlane.startIndex = 2 * p;
			zPlane.endIndex = 2 * p + 2;
			contour.contourFilter.zPlaneFilterResultList[0].add(zPlane);
		}
		contour.carLength = 8000;
		new CarAlgorithmLength().carLengthCompensate(contour);
		// (8 + (6000 - top) x 0.015) / 4 at each end: 13 for the first plane's 3000, 12 for the last's 3200
		assertEquals(7975, contour.carLength);
	}
}
