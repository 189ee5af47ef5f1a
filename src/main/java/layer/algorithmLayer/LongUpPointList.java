/*
 * Wraps one list of line points, created empty with each instance.
 */
package layer.algorithmLayer;

import java.util.ArrayList;

public class LongUpPointList {
	public ArrayList<LongMovingLinePoint> list = new ArrayList<LongMovingLinePoint>();
}
