/*
 * One scan, holding ranges and derived coordinates for up to 721 points plus receive times.
 */
package layer.dataLayer;

/**
 * 激光雷达一帧数据(已转换为坐标)
 */
public class DataLayerDataParseLineRadar {
	public int[] distanceR = new int[721];
	public int[] distanceX = new int[721];
	public int[] distanceY = new int[721];
	public String sTimeOfReceived;
	public long lTimeOfReceived_fitting;
}
