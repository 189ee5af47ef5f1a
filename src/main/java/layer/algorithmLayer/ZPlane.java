/*
 * One filtered plane: a half-open point index range and a fitted length.
 */
package layer.algorithmLayer;

/**
 * 一条气泡线对应的z平面, 点在threeDPointListSide中为[startIndex, endIndex)
 */
public class ZPlane {
	public float z;
	public int startIndex;
	public int endIndex;
	public int length_CurveFitting;
}
