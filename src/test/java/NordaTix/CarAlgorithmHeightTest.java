/*
 * Feeds 101 points at one height to heightFilter and expects the 500000 no-result value. Scattered
 * points must not set a height.
 */
package NordaTix;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

import layer.algorithmLayer.Contour;
import layer.algorithmLayer.ThreeDPoint;

public class CarAlgorithmHeightTest {
	@Test
	public void heightSeenOnlyAtScatteredPointsIsNotTrusted() {
		ArrayList<ThreeDPoint> heightList = new ArrayList<ThreeDPoint>();
		for (int k = 0; k <= 100; k++) {
			// Points are spaced 200 apart, so every nearest neighbour lies outside the 100 window.
			heightList.add(new ThreeDPoint(0, k, 200 * k, 3000, 0));
		}
		// no point has the 3 neighbours within 100 that HEIGHT_FILTER_NONE asks for
		assertEquals(500000, new CarAlgorithmHeight().heightFilter(false, 0, new Contour(), heightList).maxValue);
	}
}
