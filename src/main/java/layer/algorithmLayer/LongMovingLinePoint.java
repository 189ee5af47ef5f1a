/*
 * A pair of integer coordinates, both set by the constructor.
 */
package layer.algorithmLayer;

public class LongMovingLinePoint {
	public int y;
	public int z;

	public LongMovingLinePoint(int _y, int _z) {
		y = _y;
		z = _z;
	}
}
