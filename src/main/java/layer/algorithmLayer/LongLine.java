/*
 * One long-laser frame's length result, with receive times and a validity flag.
 */
package layer.algorithmLayer;

/**
 * 长条激光一帧的车长结果
 */
public class LongLine {
	public String timeOfReceived;
	public long lTimeOfReceived_LineFitting;
	public boolean bValidLine;
	public int length;
}
