/*
 * Orders points by y in descending order, so the tallest point sorts first.
 */
package Comparator;

import java.util.Comparator;

import layer.algorithmLayer.ThreeDPoint;

/**
 * 按高度从高到低排序
 */
public class ComparatorThreeDPointHeight implements Comparator<ThreeDPoint> {
	public int compare(ThreeDPoint a, ThreeDPoint b) {
		return Float.compare(b.y, a.y);
	}
}
