package layer.algorithmLayer;

public class ContourMaxPoint {
	public int maxValue;
	public ThreeDPoint point;

	public ContourMaxPoint(int _maxValue, ThreeDPoint _point) {
		maxValue = _maxValue;
		point = _point;
	}
}
