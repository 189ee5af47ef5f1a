/*
 * Compares points by absolute x distance to a fixed baseX; for example, with baseX 100, x 90 sorts
 * before x 115.
 */
package Comparator;

import java.util.Comparator;

import layer.algorithmLayer.ThreeDPoint;

/**
 * 离baseX最近的点排在最前
 */
public class ComparatorXAbs implements Comparator<ThreeDPoint> {
	int baseX;

	public ComparatorXAbs(int _baseX) {
		baseX = _baseX;
	}

	public int compare(ThreeDPoint a, ThreeDPoint b) {
		return Float.compare(Math.abs(a.x - baseX), Math.abs(b.x - baseX));
	}
}
