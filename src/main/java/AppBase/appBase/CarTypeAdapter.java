/*
 * Registers the car-type settings as Nvram entries read from the shared settings table when the
 * class loads. Each entry is added to nvramList, so every later LMSConstValue.loadSetting
 * refreshes it.
 */
package AppBase.appBase;

import SensorBase.LMSConstValue;
import SensorBase.LMSConstValue.Nvram;

/**
 * 车型设置
 */
public class CarTypeAdapter {
	/**
	 * Also used by CarDetectMain as the setting name under which the car type is sent at start.
	 */
	public static final String nvramCarEnumType = "carEnumType";

	public static Nvram carEnumType = LMSConstValue.setting(nvramCarEnumType);
	public static Nvram sNvramCarTypeString = LMSConstValue.setting("sNvramCarTypeString");
	public static Nvram bNvramFilterCheLan = LMSConstValue.setting("bNvramFilterCheLan");
	public static Nvram bNvramFilterEndGas = LMSConstValue.setting("bNvramFilterEndGas");
	public static Nvram bNvramLanBanDetect = LMSConstValue.setting("bNvramLanBanDetect");
	public static Nvram bNvramPauseDetect = LMSConstValue.setting("bNvramPauseDetect");
}
