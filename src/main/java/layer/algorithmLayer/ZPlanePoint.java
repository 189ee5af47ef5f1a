/*
 * Stores a float and one or two counts. The two-argument constructor sets the second count to 0.
 */
package layer.algorithmLayer;

public class ZPlanePoint {
	public float z;
	public int pointNum1;
	public int pointNum2;

	public ZPlanePoint(float _z, int _pointNum1, int _pointNum2) {
		z = _z;
		pointNum1 = _pointNum1;
		pointNum2 = _pointNum2;
	}

	public ZPlanePoint(float _z, int _pointNum1) {
		this(_z, _pointNum1, 0);
	}
}
