/*
 * Two sides of ten points each, one plane per side: side 0 at -1000 and side 1 at 1200.
 * getCarMiddle must take each edge from its own side, giving (-1000 + 1200) / 2 = 100.
 */
package NordaTix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import layer.algorithmLayer.Contour;
import layer.algorithmLayer.ThreeDPoint;
import layer.algorithmLayer.ZPlane;

public class CarAlgorithmWidthTest {
	@Test
	public void carMiddleTakesEachSideFromItsOwnSensor() {
		Contour contour = new Contour();
		int[] sideX = {-1000, 1200};
		for (int s = 0; s < 2; s++) {
			for (int k = 0; k < 10; k++) {
				contour.contourFilter.threeDPointListSide[s].add(new ThreeDPoint(s, k, sideX[s], 1000 + 10 * k, 500));
			}
			ZPlane zPlane = new ZPlane();
			zPlane.z = 500;
			zPlane.endIndex = 10;
			contour.contourFilter.zPlaneFilterResultList[s].add(zPlane);
		}
		assertEquals(100, new CarAlgorithmWidth().getCarMiddle(contour, 0, 1000));
	}
}
