/*
 * Turns one scanner's reports into queued frames. scanConfig must run first, because it stores the
 * frequency, resolution and point count in the shared ParseLMSAckCommand arrays, and the time
 * fitting divides by that frequency. Each parseScan converts the ranges to coordinates and stamps
 * a fitted time. While the base is marked invalid, it also learns the road base into
 * LMSConstValue. It then queues the frame for the algorithm side, which takes frames in arrival
 * order.
 */
package layer.dataLayer;

import java.util.concurrent.LinkedBlockingQueue;

import SensorBase.LMSConstValue;

import layer.algorithmLayer.ParseLMSAckCommand;

/**
 * 一个激光雷达的数据层: 取扫描配置和每帧原始距离, 转为坐标, 打时间戳, 学习基准, 放入队列
 */
public class DataLayerDataParseRunnable {
	/**
	 * The queue uses the default capacity of Integer.MAX_VALUE, so add does not block in practice.
	 */
	public LinkedBlockingQueue<DataLayerDataParseLineRadar> dataParseLineAlgorithmQueue = new LinkedBlockingQueue<DataLayerDataParseLineRadar>();
	int _sensorID;

	public DataLayerDataParseRunnable(int sensorID) {
		_sensorID = sensorID;
	}

	/**
	 * 传感器上报的扫描配置
	 */
	public void scanConfig(int scanFreq, float angleResolution, int pointNum) {
		ParseLMSAckCommand.scanFreq[_sensorID] = scanFreq;
		ParseLMSAckCommand.angleResolution[_sensorID] = angleResolution;
		ParseLMSAckCommand.measureData16bit_amount[_sensorID] = pointNum;
		//光斑直径: 发散角(弧度)和出射窗处直径(mm)
		if (LMSConstValue.getSensorType(_sensorID).equals("LMS511")) {
			// For any other sensor type, both beam values keep what they held before, which is 0
			// at start.
			ParseLMSAckCommand.beamDiameterArgument[_sensorID] = 0.0047f;
			ParseLMSAckCommand.beamDiameterAtFrontScreen[_sensorID] = 13.6f;
		} else if (LMSConstValue.getSensorType(_sensorID).equals("LMS1XX")) {
			ParseLMSAckCommand.beamDiameterArgument[_sensorID] = 0.015f;
			ParseLMSAckCommand.beamDiameterAtFrontScreen[_sensorID] = 8f;
		}
	}

	/**
	 * 一帧原始距离(mm, 0为无回波)
	 */
	public void parseScan(int iScanCounter, int[] range) {
		long lReceived = System.currentTimeMillis();
		DataLayerDataParseLineRadar line = new DataLayerDataParseLineRadar();
		// Stops at the shorter of the input and 721. Extra points are dropped, and points the
		// input does not reach stay 0 in all three arrays.
		for (int i = 0; i < range.length && i < 721; i++) {
			double angle = Math.toRadians(LMSConstValue.indexToAngle(_sensorID, i));
			line.distanceR[i] = range[i];
			// A range of 0 means no echo and gives the 500000 marker for both coordinates.
			// Otherwise the negation makes X negative below 90 degrees. For example, 2000 mm at 30
			// degrees gives X = -1732 and Y = 1000.
			line.distanceX[i] = range[i] == 0 ? 500000 : (int)Math.round(-range[i] * Math.cos(angle));
			line.distanceY[i] = range[i] == 0 ? 500000 : (int)Math.round(range[i] * Math.sin(angle));
		}
		// This call also writes the sensor's last received time string, which the next line reads,
		// so the two lines must stay in this order.
		line.lTimeOfReceived_fitting = LineFitting.lTimeFitting(_sensorID, iScanCounter, lReceived);
		line.sTimeOfReceived = LMSConstValue.sLastTimeOfReceived[_sensorID];

		// Runs only while the base is invalid. The flag is set at the end of this block, so later
		// frames skip learning until something clears the flag.
		if (!LMSConstValue.bBaseValid[_sensorID]) {
			//空路面学习基准
			int start = LMSConstValue.filterStartPoint[_sensorID];
			int end = LMSConstValue.filterEndPoint[_sensorID];
			// Reset to -1 first, so a window with no echo at all leaves both values at -1.
			LMSConstValue.baseBeginIndex[_sensorID] = -1;
			LMSConstValue.baseEndIndex[_sensorID] = -1;
			// Keeps the first and last echoing point in the window; gaps between them are ignored.
			// Every index up to end is read, so end must be below 721.
			for (int i = start; i <= end; i++) {
				if (line.distanceR[i] != 0) {
					if (LMSConstValue.baseBeginIndex[_sensorID] == -1) {
						LMSConstValue.baseBeginIndex[_sensorID] = i;
					}
					LMSConstValue.baseEndIndex[_sensorID] = i;
				}
			}
			int degree90Index = ParseLMSAckCommand.degree90Index[_sensorID];
			// The base is Y at the 90-degree index, or 0 if that beam had no echo, so the 500000
			// marker never becomes the base. For a road 6000 below, the base is 6000.
			LMSConstValue.yBaseValue[_sensorID] = line.distanceR[degree90Index] == 0 ? 0 : line.distanceY[degree90Index];
			LMSConstValue.bBaseValid[_sensorID] = true;
		}
		// Queued after the shared base values are written; the queue's put and take order those
		// writes before a consumer's reads.
		dataParseLineAlgorithmQueue.add(line);
	}
}
