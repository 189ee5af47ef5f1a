/*
 * Light-curtain counterpart of the scanner data layer, fixed to sensor slot 10. scanConfig stores
 * the frequency. Each parseScan then copies the beam states, stamps a fitted time and queues the
 * frame.
 */
package layer.dataLayer;

import java.util.concurrent.LinkedBlockingQueue;

import SensorBase.LMSConstValue;

import layer.algorithmLayer.ParseLMSAckCommand;

/**
 * 光幕(传感器10)的数据层: 每帧各光束的遮挡状态
 */
public class DataLayerLightCurtainRunnable {
	public LinkedBlockingQueue<DataLayerDataParseLineLightCurtain> dataParseLineAlgorithmQueue_LightCurtain = new LinkedBlockingQueue<DataLayerDataParseLineLightCurtain>();

	public void scanConfig(int scanFreq) {
		ParseLMSAckCommand.scanFreq[10] = scanFreq;
	}

	public void parseScan(int iScanCounter, boolean[] bLightStatus) {
		long lReceived = System.currentTimeMillis();
		DataLayerDataParseLineLightCurtain line = new DataLayerDataParseLineLightCurtain();
		// Copies exactly iLPNum entries. A shorter input makes arraycopy throw. The copy also
		// keeps later changes to the caller's array out of the queued frame.
		System.arraycopy(bLightStatus, 0, line.bLightCurtainLightStatus, 0, line.bLightCurtainLightStatus.length);
		line.iScanCounter = iScanCounter;
		// Needs scanConfig to have run first, since the fit divides by the frequency stored at
		// slot 10.
		line.lTimeOfReceived_fitting = LineFitting.lTimeFitting(10, iScanCounter, lReceived);
		line.sTimeOfReceived = LMSConstValue.sLastTimeOfReceived[10];
		dataParseLineAlgorithmQueue_LightCurtain.add(line);
	}
}
