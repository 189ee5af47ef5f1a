/*
 * One light-curtain frame kept while a vehicle passes: beam states, scan counter, receive times,
 * an axle flag and a fitted length.
 */
package layer.algorithmLayer;

import SensorBase.LMSConstValue;

/**
 * 有车时光幕的一帧
 */
public class LightCurtainCarInLine {
	public boolean[] bLightCurtainLightStatus = new boolean[LMSConstValue.iLPNum];
	public int[] y = new int[LMSConstValue.iLPNum];
	public int iScanCounter;
	public String timeOfReceived;
	public long lTimeOfReceived_LineFitting;
	public boolean bAxle;
	public int length_CurveFitting;
}
