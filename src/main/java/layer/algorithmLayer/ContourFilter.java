/*
 * Per-side contour filter output with the z range found. Each of the two sides gets its own point
 * list, plane list and region list. The constructor creates all of them empty, so callers can add
 * to them without null checks. The planes of a side index into that side's point list.
 */
package layer.algorithmLayer;

import java.util.ArrayList;

/**
 * 轮廓滤波结果, 按传感器分边
 */
public class ContourFilter {
	public static int VALID_HEIGHT_POINT = 3;

	public boolean bCoutourFilter;
	public int iZStart;
	public int iZEnd;
	public int iZStart_FrontMirror;
	@SuppressWarnings("unchecked")
	public ArrayList<ThreeDPoint>[] threeDPointListSide = new ArrayList[2];
	@SuppressWarnings("unchecked")
	public ArrayList<ZPlane>[] zPlaneFilterResultList = new ArrayList[2];
	@SuppressWarnings("unchecked")
	public ArrayList<CoutourRegion>[] regionListSide = new ArrayList[2];

	public ContourFilter() {
		for (int s = 0; s < 2; s++) {
			threeDPointListSide[s] = new ArrayList<ThreeDPoint>();
			zPlaneFilterResultList[s] = new ArrayList<ZPlane>();
			regionListSide[s] = new ArrayList<CoutourRegion>();
		}
	}
}
