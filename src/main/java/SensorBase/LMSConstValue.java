/*
 * Keeps all configuration and shared runtime state in static fields. Settings start from the
 * bundled lms.properties and may be overlaid by a file or by single setSetting calls. Every change
 * re-runs loadSetting, which recomputes the detection layout, the per-sensor arrays and every
 * Nvram registered through setting. Static initializers run in text order: settings is built
 * before the Nvram fields register, and the static block calling loadSetting runs last. The
 * geometry helpers turn scan indices into angles and heights from the per-sensor offsets, the
 * measured angle resolution and the mounting method.
 */
package SensorBase;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import layer.algorithmLayer.ParseLMSAckCommand;

import lmsEvent.LMSEventManager;

/**
 * 系统设置、传感器几何和共享状态。设置来自 lms.properties(随程序发布), 启动时可由命令行给出的文件覆盖。
 * 每个传感器的设置写作 "名字.传感器号"。
 */
public class LMSConstValue {
	public enum CarMoveState {NO_CAR, CAR_STOP, CAR_MOVING, CAR_STOP_TO_MOVE, CAR_MOVE_TO_STOP}
	public enum enumCarState {NO_CAR, CAR_COMMING, CAR_OUTING, CAR_RESULT, INVALID_THING, INVALID_THING_TO_NO_CAR, NOT_CAR_DETECT}
	public enum enumDetectType {WIDTH_HEIGHT_1_DETECT, WH_1_HIGH_SPEED, LM1, WH1_L1_SAME, WH1_L1_DIF, WH2_L1_SAME, WH2_L1_DIF, WH2_L2_SAME}
	public enum enumRadarFunctionType {WH_SENSOR_ID, LONG_SENSOR_ID}

	/**
	 * 一项设置: 按用法读 iValue / bValue / sValue / key
	 */
	public static class Nvram {
		public String name;
		public int iValue;
		public boolean bValue;
		public boolean isValid;
		public String sValue;
		public String key;

		public Nvram(String _name) {
			name = _name;
		}

		/**
		 * Fills every view from one raw string. null marks the entry invalid and leaves empty
		 * strings; " 12 " gives sValue "12", iValue 12 and bValue false, while "true" gives bValue
		 * true and iValue 0.
		 */
		void set(String value) {
			isValid = value != null;
			// key and sValue always hold the same trimmed string.
			sValue = key = (value == null ? "" : value.trim());
			bValue = sValue.equals("true");
			try {
				iValue = Integer.parseInt(sValue);
			} catch (NumberFormatException e) {
				iValue = 0;
			}
		}
	}

	public static final int SENSOR_NUM = 11;//0..9 激光雷达, 10 光幕
	public static final int MAX_CONTINUOUS_BLOCK = 100;
	/**
	 * Per-sensor tuning arrays, prefilled with the same value in all 11 slots.
	 */
	public static int[] I_CENTER_POINT_COUNT = filled(5);
	public static int[] I_LR_POINT_COUNT = filled(3);
	public static int[] MIN_CONTINUOUS_BLOCK_POINT_NUM = filled(3);
	public static int[] VALID_THING_HEIGHT = filled(200);

	//设置名
	public static final String nvramAngleLROffset = "nvramAngleLROffset";
	public static final String nvramAngleFBOffset = "nvramAngleFBOffset";
	public static final String nvramAngleRotateOffset = "nvramAngleRotateOffset";
	public static final String nvramFixMethod = "nvramFixMethod";
	public static final String nvramFilterStartAngle = "nvramFilterStartAngle";
	public static final String nvramFilterEndAngle = "nvramFilterEndAngle";
	public static final String nvramLeftWindow = "nvramLeftWindow";
	public static final String nvramRightWindow = "nvramRightWindow";
	public static final String nvramHeightWindow = "nvramHeightWindow";

	public static Properties settings = shippedSetting();
	static ArrayList<Nvram> nvramList = new ArrayList<Nvram>();

	public static enumDetectType defaultDetectType;
	public static int LMS_WH_SENSOR_NUM;
	public static int iRadarSensorNum;
	/**
	 * Recomputed on each load: width-height for the first LMS_WH_SENSOR_NUM slots, long for the
	 * rest.
	 */
	public static enumRadarFunctionType[] radarFunctionType = new enumRadarFunctionType[SENSOR_NUM];

	//每个传感器的设置
	public static float[] fAngleLROffset = new float[SENSOR_NUM];
	public static float[] fFilterStartAngle = new float[SENSOR_NUM];
	public static float[] fFilterEndAngle = new float[SENSOR_NUM];
	public static int[] iLeftWindow = new int[SENSOR_NUM];
	public static int[] iRightWindow = new int[SENSOR_NUM];
	public static int[] iHeightWindow = new int[SENSOR_NUM];
	/**
	 * Replaced with new objects on every loadSetting and defaulting to UP_FIX, so a reference kept
	 * from an older load misses later changes.
	 */
	public static Nvram[] fixMethod = new Nvram[SENSOR_NUM];

	public static Nvram iNvramLRDistance = setting("iNvramLRDistance");
	public static Nvram iNvramLWDistance = setting("iNvramLWDistance");
	public static Nvram iNvramLWDistance2 = setting("iNvramLWDistance2");
	public static Nvram iNvramLongWH0istance = setting("iNvramLongWH0istance");
	public static Nvram iNvramLightCurtianLongDistance = setting("iNvramLightCurtianLongDistance");
	public static Nvram iNvramValidThingWidthMin = setting("iNvramValidThingWidthMin");
	public static Nvram iNvramValidThingWidthMax = setting("iNvramValidThingWidthMax");
	public static Nvram iNvramValidThingHeightMin = setting("iNvramValidThingHeightMin");
	public static Nvram iNvramValidThingHeightMax = setting("iNvramValidThingHeightMax");
	public static Nvram iNvramValidThingLengthMin = setting("iNvramValidThingLengthMin");
	public static Nvram iNvramValidThingLengthMax = setting("iNvramValidThingLengthMax");
	public static Nvram iNvramWidthOutputCompensate = setting("iNvramWidthOutputCompensate");
	public static Nvram iNvramHeightOutputCompensate = setting("iNvramHeightOutputCompensate");
	public static Nvram iNvramLengthOutputCompensate = setting("iNvramLengthOutputCompensate");
	public static Nvram bNvramBackingCarOutput = setting("bNvramBackingCarOutput");
	public static Nvram bNvramCreateThreeDImage = setting("bNvramCreateThreeDImage");
	public static Nvram bNvramRulerCalibration = setting("bNvramRulerCalibration");
	public static Nvram enumCarInDirection = setting("enumCarInDirection");
	public static Nvram enumWidthFilterType = setting("enumWidthFilterType");
	public static Nvram enumHeightFilterType = setting("enumHeightFilterType");
	public static Nvram enumLengthFilterType = setting("enumLengthFilterType");

	public static boolean bCarRoadOutputTurn;
	public static boolean bDoubleEdgeDetect;
	public static boolean bWHPositionLess90;
	public static int iCarRoadNum;
	public static int[] iCarRoadWidth;
	public static int iConVeyerSpeed;//传送带速度 mm/s

	//光幕
	public static int iLPNum;
	public static int yLPStart;
	public static int yLPStep;
	public static int yXiaoStart;
	public static int yXiaoEnd;

	//运行状态
	public static boolean[] bBaseValid = new boolean[SENSOR_NUM];
	public static int[] yBaseValue = new int[SENSOR_NUM];
	public static int[] baseBeginIndex = new int[SENSOR_NUM];
	public static int[] baseEndIndex = new int[SENSOR_NUM];
	public static int[] filterStartPoint = new int[SENSOR_NUM];
	public static int[] filterEndPoint = new int[SENSOR_NUM];
	public static long[] lLastTimeOfReceived_fitting = new long[SENSOR_NUM];
	public static String[] sLastTimeOfReceived = new String[SENSOR_NUM];
	public static int longWH0Distance;
	public static int carStateCarNum;

	/**
	 * The single event manager through which settings, car states and results are sent.
	 */
	public static LMSEventManager lmsEventManager = new LMSEventManager();

	//授权
	public static boolean bAuthOk = false;

	static {
		// Runs after every field initializer above, so the arrays and the registered Nvram list
		// exist when settings are first applied.
		loadSetting();
	}

	static Properties shippedSetting() {
		Properties shipped = new Properties();
		try (InputStream in = LMSConstValue.class.getResourceAsStream("/lms.properties")) {
			shipped.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			LMSLog.exception(e);
		}
		return shipped;
	}

	/**
	 * 登记一项设置, 设置改变时重新读取
	 */
	public static Nvram setting(String name) {
		// Reads the current value at once and registers the entry for later refreshes; calling it
		// twice with one name registers two entries.
		Nvram nvram = new Nvram(name);
		nvram.set(settings.getProperty(name));
		nvramList.add(nvram);
		return nvram;
	}

	static int[] filled(int value) {
		int[] array = new int[SENSOR_NUM];
		Arrays.fill(array, value);
		return array;
	}

	/**
	 * 用文件中的设置覆盖随程序发布的设置
	 */
	public static void loadSettingFile(String fileName) throws IOException {
		// Properties.load adds and replaces keys, so keys absent from the file keep their shipped
		// values.
		try (InputStream in = new FileInputStream(fileName)) {
			settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		loadSetting();
	}

	/**
	 * 保存一项设置; 未知的设置名返回 false
	 */
	public static boolean setSetting(int sensorID, String name, String value) {
		// A global name wins; otherwise the per-sensor key name.sensorID is used. That key is
		// accepted if it or name.0 exists, so setting nvramLeftWindow for sensor 3 works when only
		// nvramLeftWindow.0 is defined.
		String key = settings.containsKey(name) ? name : name + "." + sensorID;
		if (!settings.containsKey(key) && !settings.containsKey(name + ".0")) {
			return false;
		}
		settings.setProperty(key, value);
		// Reloads everything so derived fields see the value; a malformed number stored here makes
		// loadSetting throw after the value is already saved.
		loadSetting();
		return true;
	}

	static String get(String name) {
		return settings.getProperty(name);
	}

	static int getInt(String name, int defaultValue) {
		String value = get(name);
		// A missing key gives the default, while a present but non-numeric value throws
		// NumberFormatException.
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	static float getFloat(String name) {
		String value = get(name);
		// A missing key gives 0.
		return value == null ? 0 : Float.parseFloat(value.trim());
	}

	static void loadSetting() {
		// defaultDetectType must be set to an enumDetectType name; a missing key throws
		// NullPointerException and an unknown name throws IllegalArgumentException.
		defaultDetectType = enumDetectType.valueOf(get("defaultDetectType").trim());
		// The layout comes from the type name. A WH2 prefix means two width-height sensors, _L2
		// adds two long sensors and _L1 adds one. For example, WH2_L1_DIF gives 2 + 1 = 3 radar
		// sensors, and LM1 gives 1 + 0 = 1.
		LMS_WH_SENSOR_NUM = defaultDetectType.name().startsWith("WH2") ? 2 : 1;
		iRadarSensorNum = LMS_WH_SENSOR_NUM + (defaultDetectType.name().contains("_L2") ? 2 : (defaultDetectType.name().contains("_L1") ? 1 : 0));
		for (int s = 0; s < SENSOR_NUM; s++) {
			radarFunctionType[s] = s < LMS_WH_SENSOR_NUM ? enumRadarFunctionType.WH_SENSOR_ID : enumRadarFunctionType.LONG_SENSOR_ID;
			fAngleLROffset[s] = getFloat(nvramAngleLROffset + "." + s);
			fFilterStartAngle[s] = getFloat(nvramFilterStartAngle + "." + s);
			fFilterEndAngle[s] = getFloat(nvramFilterEndAngle + "." + s);
			iLeftWindow[s] = getInt(nvramLeftWindow + "." + s, 0);
			iRightWindow[s] = getInt(nvramRightWindow + "." + s, 0);
			iHeightWindow[s] = getInt(nvramHeightWindow + "." + s, 0);
			fixMethod[s] = new Nvram(nvramFixMethod);
			// Each sensor without nvramFixMethod.N is treated as top-mounted.
			fixMethod[s].set(settings.getProperty(nvramFixMethod + "." + s, "UP_FIX"));
		}
		for (Nvram nvram : nvramList) {
			nvram.set(get(nvram.name));
		}
		bCarRoadOutputTurn = Boolean.parseBoolean(get("bCarRoadOutputTurn"));
		bDoubleEdgeDetect = Boolean.parseBoolean(get("bDoubleEdgeDetect"));
		bWHPositionLess90 = Boolean.parseBoolean(get("bWHPositionLess90"));
		iCarRoadNum = getInt("iCarRoadNum", 1);
		// The array is reallocated on each load; a negative iCarRoadNum makes the allocation
		// throw.
		iCarRoadWidth = new int[iCarRoadNum];
		for (int j = 0; j < iCarRoadNum; j++) {
			iCarRoadWidth[j] = getInt("iCarRoadWidth." + j, 0);
		}
		iConVeyerSpeed = getInt("iConVeyerSpeed", 0);
		iLPNum = getInt("iLPNum", 0);
		yLPStart = getInt("yLPStart", 0);
		yLPStep = getInt("yLPStep", 0);
		yXiaoStart = getInt("yXiaoStart", 0);
		yXiaoEnd = getInt("yXiaoEnd", 0);
	}

	public static String getSensorType(int sensorID) {
		// CarDetectSetting.start checks this for sensor 10.
		return settings.getProperty("sensorType." + sensorID, "UNKNOW").trim();
	}

	public static int getLongSensorID() {
		// Long sensors are numbered right after the width-height sensors, so the first long
		// sensor's ID equals their count.
		return LMS_WH_SENSOR_NUM;
	}

	public static long getCurrentLTime() {
		return System.currentTimeMillis();
	}

	/**
	 * 指定机器检查: 本机没有指定机器的密钥
	 */
	public static boolean isMyMachine() {
		return false;
	}

	/**
	 * 第index个点的角度(度), 90度垂直向下(UP_FIX)
	 */
	public static float indexToAngle(int sensorID, int index) {
		// The offset is in tenths of a degree; for example, index 180, resolution 0.5 and offset
		// 20 give 90 + 2 = 92 degrees.
		return index * ParseLMSAckCommand.angleResolution[sensorID] + fAngleLROffset[sensorID] / 10;
	}

	public static double getTanLR(int sensorID, int index) {
		return Math.tan(Math.toRadians(indexToAngle(sensorID, index)));
	}

	public static double getSin(int sensorID, int index) {
		return Math.sin(Math.toRadians(indexToAngle(sensorID, index)));
	}

	/**
	 * 顶装时高度 = 基准 - distanceY; 地装(向上看)时高度 = distanceY
	 */
	public static int getHeight(int sensorID, int distanceY) {
		// A top-mounted sensor measures down from the learned base, so base 5000 and distance 3500
		// give height 1500; any other mounting returns the distance unchanged.
		if (fixMethod[sensorID].key.equals("UP_FIX")) {
			return yBaseValue[sensorID] - distanceY;
		}
		return distanceY;
	}

	public static int getLeftWindow(int sensorID) {
		return iLeftWindow[sensorID];
	}

	public static int getRightWindow(int sensorID) {
		return iRightWindow[sensorID];
	}

	public static int getHeightWindow(int sensorID) {
		return iHeightWindow[sensorID];
	}
}
