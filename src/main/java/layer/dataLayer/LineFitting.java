/*
 * Derives frame times from scan counters rather than arrival times, per sensor. The first call for
 * a sensor anchors its arrival time, measured from class load, and its counter. Every later time
 * follows from the counter difference and the scan frequency, so arrival jitter does not show. All
 * state is static and shared by every data layer, and the fitting method is synchronized.
 */
package layer.dataLayer;

import java.text.SimpleDateFormat;
import java.util.Date;

import SensorBase.LMSConstValue;

import layer.algorithmLayer.ParseLMSAckCommand;

/**
 * 扫描计数与时间的拟合: 时间 = 第一帧到达的时间 + (计数 - 第一帧计数) x 1000 / 扫描频率,
 * 以检测仪启动为零点(毫秒)
 */
public class LineFitting {
	/**
	 * Zero point for all fitted times, taken when the class loads.
	 */
	static final long lStartTime = System.currentTimeMillis();
	static long[] lFirstTime = new long[LMSConstValue.SENSOR_NUM];
	static int[] iFirstCounter = new int[LMSConstValue.SENSOR_NUM];
	static boolean[] bFirst = new boolean[LMSConstValue.SENSOR_NUM];

	/**
	 * 两帧的扫描计数是否相邻
	 */
	public boolean bScanCounterContinued_Get(int sensorID, int lastCounter, int counter) {
		// Only a step of exactly one counts. A repeated counter, a gap or a counter going back all
		// return false.
		return counter - lastCounter == 1;
	}

	/**
	 * 拟合一帧的时间(lReceived 为收到的时刻), 并记为该传感器最后收到的时间
	 */
	static synchronized long lTimeFitting(int sensorID, int iScanCounter, long lReceived) {
		// Only the first frame of each sensor sets the anchor; it is never reset here.
		if (!bFirst[sensorID]) {
			bFirst[sensorID] = true;
			lFirstTime[sensorID] = lReceived - lStartTime;
			iFirstCounter[sensorID] = iScanCounter;
		}
		// Example: anchor counter 7 at 0 ms, frequency 50, counter 57 gives 0 + 50 x 1000 / 50 =
		// 1000 ms. If the frequency is still 0, the long division throws ArithmeticException.
		long lTime = lFirstTime[sensorID] + (long)(iScanCounter - iFirstCounter[sensorID]) * 1000 / ParseLMSAckCommand.scanFreq[sensorID];
		LMSConstValue.lLastTimeOfReceived_fitting[sensorID] = lTime;
		// Adds lStartTime back to turn the offset into a clock time for the text.
		LMSConstValue.sLastTimeOfReceived[sensorID] = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(lStartTime + lTime));
		return lTime;
	}
}
