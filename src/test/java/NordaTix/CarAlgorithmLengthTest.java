/*
 * Unit checks of two length steps on a hand-built contour. The points go into side 0's list, and
 * each ZPlane marks its slice of that list from startIndex up to the exclusive endIndex. The first
 * test turns on double-edge detection with a base of 6000 and expects both ends compensated. The
 * second expects the small-object filter to pull iZEnd back from a plane with too few points.
 */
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
		// Static flags set here stay set for later tests in the same JVM.
		LMSConstValue.bDoubleEdgeDetect = true;
		LMSConstValue.yBaseValue[0] = 6000;
		Contour contour = new Contour();
		float[] height = {3000, 2000, 3200, 1500};
		for (int i = 0; i < height.length; i++) {
			// Integer division pairs the points: 0 and 1 get 0 as the last argument, and 2 and 3
			// get 100, one pair per plane.
			contour.contourFilter.threeDPointListSide[0].add(new ThreeDPoint(0, i, 0, height[i], i / 2 * 100));
		}
		for (int p = 0; p < 2; p++) {
			ZPlane zPlane = new ZPlane();
			zPlane.startIndex = 2 * p;
			// endIndex is exclusive, so plane 0 holds points 0 and 1, and plane 1 holds points 2
			// and 3.
			zPlane.endIndex = 2 * p + 2;
			contour.contourFilter.zPlaneFilterResultList[0].add(zPlane);
		}
		contour.carLength = 8000;
		// 8000 - 13 - 12 = 7975.
		new CarAlgorithmLength().carLengthCompensate(contour);
		// (8 + (6000 - top) x 0.015) / 4 at each end: 13 for the first plane's 3000, 12 for the last's 3200
		assertEquals(7975, contour.carLength);
	}

	@Test
	public void littleThingFilterStartsFromAnEndTheGasFilterMovedForward() {
		Contour contour = new Contour();
		// Planes lie 100 apart from 4500, holding 51, 52 and 50 points, then 2 at 4800 and none at
		// 4900 and 5000.
		int[] pointNum = {51, 52, 50, 2, 0, 0};
		for (int p = 0; p < pointNum.length; p++) {
			ZPlane zPlane = new ZPlane();
			zPlane.z = 4500 + 100 * p;
			zPlane.startIndex = contour.contourFilter.threeDPointListSide[0].size();
			for (int k = 0; k < pointNum[p]; k++) {
				contour.contourFilter.threeDPointListSide[0].add(new ThreeDPoint(0, 0, 0, 1000, zPlane.z));
			}
			zPlane.endIndex = contour.contourFilter.threeDPointListSide[0].size();
			contour.contourFilter.zPlaneFilterResultList[0].add(zPlane);
		}
		// Starts at the 2-point plane, so the filter must step back one plane to 4700.
		contour.contourFilter.iZEnd = 4800;
		new CarAlgorithmLength().lengthFilterLittleThing(contour);
		// the 2 points at 4800 lie far below the line fitted through 4500..4700
		assertEquals(4700, contour.contourFilter.iZEnd);
	}
}
