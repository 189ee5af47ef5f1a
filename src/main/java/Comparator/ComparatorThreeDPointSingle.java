/*
 * Compares points only by x, in a direction fixed at construction; equal x values compare as
 * equal, so a stable sort keeps their input order.
 */
package Comparator;

import java.util.Comparator;

import layer.algorithmLayer.ThreeDPoint;

/**
 * 本侧最外的点排在最前: 最小侧按x从小到大, 最大侧按x从大到小
 */
public class ComparatorThreeDPointSingle implements Comparator<ThreeDPoint> {
	boolean bMinSide;

	public ComparatorThreeDPointSingle(boolean _bMinSide) {
		bMinSide = _bMinSide;
	}

	public int compare(ThreeDPoint a, ThreeDPoint b) {
		return bMinSide ? Float.compare(a.x, b.x) : Float.compare(b.x, a.x);
	}
}
