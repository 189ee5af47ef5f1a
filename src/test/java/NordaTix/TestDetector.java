package NordaTix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import CarDetect.CarDetectMain;
import CarDetect.CarDetectSetting;

import SensorBase.LMSConstValue;

import lmsEvent.LMSEventManager;

/**
 * The detector built from a stubs/scenes settings file, its scanners configured (50 Hz, 0.5
 * degree, 361 points) and their angle settings sent, with no thread started.
 */
class TestDetector {
	static List<HashMap> eventList = new ArrayList<HashMap>();

	static void setUp(String settings) throws Exception {
		LMSConstValue.loadSettingFile("stubs/scenes/" + settings);
		new CarDetectSetting();
		for (int s = 0; s < LMSConstValue.iRadarSensorNum; s++) {
			CarDetectSetting.carDetectSetting.dataLayerDataParseRunnable[s].scanConfig(50, 0.5f, 361);
			CarDetectMain.sendSettingTransfer(s, LMSConstValue.nvramAngleLROffset, "0");
		}
		LMSEventManager.addListener(event -> eventList.add(event.getEventExtra()));
	}
}
