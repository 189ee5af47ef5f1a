/*
 * Collects line points, groups of upward point lists, and one length value.
 */
package layer.algorithmLayer;

import java.util.ArrayList;

public class LongMovingLine {
	public ArrayList<LongMovingLinePoint> linePointList = new ArrayList<LongMovingLinePoint>();
	public ArrayList<LongUpPointList> longUpPointListList = new ArrayList<LongUpPointList>();
	public int length;
}
