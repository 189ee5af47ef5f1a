/*
 * One light-curtain frame: a state for each of iLPNum beams, the scan counter, and the receive
 * time as text and as fitted milliseconds.
 */
package layer.dataLayer;

import SensorBase.LMSConstValue;

/**
 * 光幕一帧数据: 各光束是否被遮挡
 */
public class DataLayerDataParseLineLightCurtain {
	public boolean[] bLightCurtainLightStatus = new boolean[LMSConstValue.iLPNum];
	public int iScanCounter;
	public String sTimeOfReceived;
	public long lTimeOfReceived_fitting;
}
