/*
 * Holds the detector's per-sensor runnables and the bounded contour queue, and keeps itself as the
 * static singleton that other threads reach through carDetectSetting. Construction must come
 * before start: the constructor fills the arrays for the configured radar sensors and marks their
 * bases invalid. start then launches one detection thread per sensor, the light-curtain thread
 * when sensor 10 has a type, and the result thread. Static helpers turn filter angles into point
 * indices and record per-sensor state strings.
 */
package CarDetect;

import java.util.concurrent.LinkedBlockingQueue;

import NordaTix.LightCurtainAlgorithm;
import NordaTix.WidthHeightDetectRunnable;

import SensorBase.LMSConstValue;
import SensorBase.LMSLog;

import layer.algorithmLayer.Contour;
import layer.algorithmLayer.ParseLMSAckCommand;
import layer.dataLayer.DataLayerDataParseRunnable;
import layer.dataLayer.DataLayerLightCurtainRunnable;

/**
 * 检测仪核心: 各传感器的数据层、检测线程、光幕线程和结果线程
 */
public class CarDetectSetting {
	private static final String DEBUG_TAG = "CarDetectSetting";

	public static CarDetectSetting carDetectSetting;
	public static String[] systemStateString = new String[LMSConstValue.SENSOR_NUM];

	public DataLayerDataParseRunnable[] dataLayerDataParseRunnable = new DataLayerDataParseRunnable[LMSConstValue.SENSOR_NUM];
	public WidthHeightDetectRunnable[] widthHeightDetectRunnable = new WidthHeightDetectRunnable[LMSConstValue.SENSOR_NUM];
	public DataLayerLightCurtainRunnable dataLayerLightCurtainRunnable = new DataLayerLightCurtainRunnable();
	/**
	 * Holds at most 100 contours; the result thread takes from it, and a put blocks once 100 are
	 * waiting.
	 */
	public LinkedBlockingQueue<Contour> contourList = new LinkedBlockingQueue<Contour>(100);

	public CarDetectSetting() {
		// A second construction replaces the singleton that the running threads read.
		carDetectSetting = this;
		for (int s = 0; s < LMSConstValue.iRadarSensorNum; s++) {
			dataLayerDataParseRunnable[s] = new DataLayerDataParseRunnable(s);
			widthHeightDetectRunnable[s] = new WidthHeightDetectRunnable(s);
			resetBaseValue(s);
		}
	}

	/**
	 * 启动各检测线程、光幕线程(传感器10已设置时)和结果线程
	 */
	public void start() {
		for (int s = 0; s < LMSConstValue.iRadarSensorNum; s++) {
			new Thread(widthHeightDetectRunnable[s].thread(s), "WidthHeightDetect" + s).start();
		}
		// getSensorType returns UNKNOW for an unset sensor, so the light curtain runs only when
		// sensorType.10 is configured.
		if (!LMSConstValue.getSensorType(10).equals("UNKNOW")) {
			new Thread(new LightCurtainAlgorithm().thread(), "LightCurtain").start();
		}
		new Thread(new CarResultRunnable().thread(), "CarResult").start();
		WidthHeightDetectRunnable.clear_WH2_data();
	}

	/**
	 * 基准失效, 下一帧(空路面)重新学习
	 */
	public static void resetBaseValue(int sensorID) {
		LMSConstValue.bBaseValid[sensorID] = false;
	}

	/**
	 * 由过滤起止角度计算过滤起止点, 限制在扫描范围内
	 */
	public static void resetFilterPoint(int sensorID) {
		// Caps indices at 720, the last slot of the 721-point BubbleLine arrays, and at the last
		// measured point.
		int lastPoint = Math.min(720, ParseLMSAckCommand.measureData16bit_amount[sensorID] - 1);
		LMSConstValue.filterStartPoint[sensorID] = angleToIndex(sensorID, LMSConstValue.fFilterStartAngle[sensorID], lastPoint);
		LMSConstValue.filterEndPoint[sensorID] = angleToIndex(sensorID, LMSConstValue.fFilterEndAngle[sensorID], lastPoint);
		LMSLog.d(DEBUG_TAG, "filterStartPoint[" + sensorID + "]=" + LMSConstValue.filterStartPoint[sensorID] + " filterEndPoint[" + sensorID + "]=" + LMSConstValue.filterEndPoint[sensorID]);
	}

	static int angleToIndex(int sensorID, float angle, int lastPoint) {
		// Inverse of LMSConstValue.indexToAngle; the LR offset is in tenths of a degree. For
		// example, angle 45, offset 50 and resolution 0.5 give round((45 - 5) / 0.5) = 80, which
		// is then clamped to 0..lastPoint.
		int index = Math.round((angle - LMSConstValue.fAngleLROffset[sensorID] / 10) / ParseLMSAckCommand.angleResolution[sensorID]);
		return Math.max(0, Math.min(lastPoint, index));
	}

	public static void resetSystemStateString(String state, int sensorID) {
		systemStateString[sensorID] = state;
		LMSLog.d(DEBUG_TAG, "systemStateString[" + sensorID + "]=" + state);
	}
}
