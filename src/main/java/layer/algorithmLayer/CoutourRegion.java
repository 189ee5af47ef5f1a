/*
 * Groups a region number with the point indexes that belong to it.
 */
package layer.algorithmLayer;

import java.util.ArrayList;

public class CoutourRegion {
	public int region;
	public ArrayList<Integer> index = new ArrayList<Integer>();
}
