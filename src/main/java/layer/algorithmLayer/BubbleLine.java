/*
 * Holds one connected block of a scan frame. The x and y arrays have 721 slots indexed by scan
 * point, and beginIndex to endIndex, both inclusive, is the used range.
 */
package layer.algorithmLayer;

/**
 * 一帧扫描中的一个连续块(气泡线)
 */
public class BubbleLine {
	public int[] x = new int[721];//各点横向坐标
	public int[] y = new int[721];//各点高度
	public int beginIndex;
	public int endIndex;
	public int xBegin;
	public int xEnd;
	public int height;
	public boolean bBlackLine;
	public boolean bAxle;
	public int iQianYingNum;
	public String timeOfReceived;
	public long lTimeOfReceived_LineFitting;
	public int length_CurveFitting;//拟合后的长度位置
}
