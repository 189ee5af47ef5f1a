/*
 * Checks how sendSettingTransfer applies changed settings to shared state. An angle offset change
 * moves the 90-degree index and the filter window, and invalidates the learned base. A filter end
 * past the scan is held at the last point. After a car-type change, the state string of slot 0
 * reads "NULL". setSetting refuses unknown names.
 */
package CarDetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import AppBase.appBase.CarTypeAdapter;

import SensorBase.LMSConstValue;

import layer.algorithmLayer.ParseLMSAckCommand;

public class SettingTransferTest {
	@Test
	public void angleOffsetChangeResetsBaseFilterPointsAndDegree90Index() throws Exception {
		LMSConstValue.loadSettingFile("stubs/scenes/wh1_two_lanes.properties");
		new CarDetectSetting();
		// 50 scans/s, 0.5-degree steps and 361 points, so the indexes run 0..360.
		CarDetectSetting.carDetectSetting.dataLayerDataParseRunnable[0].scanConfig(50, 0.5f, 361);
		// Set to valid first, so the assertFalse below shows that the offset change cleared it.
		LMSConstValue.bBaseValid[0] = true;

		LMSConstValue.setSetting(0, LMSConstValue.nvramAngleLROffset, "20");
		CarDetectMain.sendSettingTransfer(0, LMSConstValue.nvramAngleLROffset, "20");
		// GeometryTest gets 180, 20 and 340 from this settings file; with offset 20, all three
		// move back by 4 points.
		assertEquals(176, ParseLMSAckCommand.degree90Index[0]);
		assertFalse(LMSConstValue.bBaseValid[0]);
		assertEquals(16, LMSConstValue.filterStartPoint[0]);
		assertEquals(336, LMSConstValue.filterEndPoint[0]);

		// the filter range stays inside the scan
		LMSConstValue.setSetting(0, LMSConstValue.nvramFilterEndAngle, "200");
		CarDetectMain.sendSettingTransfer(0, LMSConstValue.nvramFilterEndAngle, "200");
		// An end angle of 200 would lie past the last of the 361 points, so the end is held at
		// index 360.
		assertEquals(360, LMSConstValue.filterEndPoint[0]);

		CarDetectMain.sendSettingTransfer(0, CarTypeAdapter.nvramCarEnumType, "CAR_TYPE_GUACHE");
		assertEquals("NULL", CarDetectSetting.systemStateString[0]);

		// setSetting returns false for a name it does not know.
		assertFalse(LMSConstValue.setSetting(0, "nvramNoSuchSetting", "1"));
	}
}
