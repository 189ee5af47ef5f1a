/*
 * Wraps one integer maximum value, set once at construction.
 */
package layer.algorithmLayer;

public class ContourMaxPoint {
	public int maxValue;

	public ContourMaxPoint(int _maxValue, ThreeDPoint point) {
		maxValue = _maxValue;
	}
}
