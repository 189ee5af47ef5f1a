/*
 * Checks MaxPoint's two steps on lists built by list: preFittingMaxPoint marks outliers invalid,
 * and fittingHeight fits a line through the points left valid.
 */
package NordaTix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class MaxPointTest {
	static ArrayList<MaxPoint> list(int... zAndMax) {
		ArrayList<MaxPoint> maxPointList = new ArrayList<MaxPoint>();
		for (int i = 0; i < zAndMax.length; i += 2) {
			// Pairs are given as z then max, but the constructor takes max first; every point
			// starts valid.
			maxPointList.add(new MaxPoint(zAndMax[i + 1], zAndMax[i], true));
		}
		return maxPointList;
	}

	@Test
	public void outliersAreDroppedOneByOneUntilAllLieWithinTheOffset() {
		ArrayList<MaxPoint> maxPointList = list(0, 100, 10, 102, 20, 98, 30, 160, 40, 40);
		new MaxPoint().preFittingMaxPoint(maxPointList, 20, false);
		boolean[] bValid = new boolean[5];
		for (int i = 0; i < 5; i++) {
			bValid[i] = maxPointList.get(i).bValid;
		}
		assertEquals("[true, true, true, false, false]", Arrays.toString(bValid));
	}

	@Test
	public void lineThroughTheValidPointsOnly() {
		ArrayList<MaxPoint> maxPointList = list(0, 10, 10, 20, 20, 30, 30, 900);
		maxPointList.get(3).bValid = false;
		// The three valid points lie on 1*z + 10, matching the first two expected values, so the
		// 900 must not pull the fit.
		assertArrayEquals(new double[] {1, 10, 0, 20}, new MaxPoint().fittingHeight(maxPointList), 1e-9);
	}
}
