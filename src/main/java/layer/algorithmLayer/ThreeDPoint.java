package layer.algorithmLayer;

/**
 * 轮廓点: x 横向, y 高度, z 纵向(车长方向)
 */
public class ThreeDPoint {
	public float x;
	public float y;
	public float z;
	public int region;
	public int index;

	public ThreeDPoint(int sensorID, int _index, float _x, float _y, float _z) {
		index = _index;
		x = _x;
		y = _y;
		z = _z;
	}
}
