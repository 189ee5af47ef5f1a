package CarDetect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import AppBase.appBase.CarTypeAdapter;

import NordaTix.WidthHeightDetectRunnable;

import SensorBase.LMSConstValue;
import SensorBase.LMSLog;

import lmsEvent.LMSEvent;
import lmsEvent.LMSEventListener;
import lmsEvent.LMSEventManager;

import standin.ScannerStandIn;

/**
 * 检测仪入口: java CarDetect.CarDetectMain [设置文件] [场景文件]
 * 设置文件覆盖随程序发布的 lms.properties; 场景文件交给扫描仪替身(stubs/)播放。
 * 运行时标准输入的一行 "传感器号 设置名 值" 保存设置并发出 SETTING_TRANSFER_INTENT。
 */
public class CarDetectMain {
	private static final String DEBUG_TAG = "CarDetectMain";
	public static final String SETTING_TRANSFER_INTENT = "lmsApp.intent.action.SETTING_TRANSFER_INTENT";
	/**
	 * Settings sent for each radar sensor at start, each looked up as name.sensorNumber, so an
	 * absent key is sent with a null value.
	 */
	static final String[] sensorSettingName = {LMSConstValue.nvramFixMethod, LMSConstValue.nvramFilterStartAngle, LMSConstValue.nvramFilterEndAngle,
		LMSConstValue.nvramLeftWindow, LMSConstValue.nvramRightWindow, LMSConstValue.nvramHeightWindow, LMSConstValue.nvramAngleLROffset};

	public static void main(String[] args) throws Exception {
		ScannerStandIn standIn = start(args.length > 0 ? args[0] : null, args.length > 1 ? args[1] : null);
		Thread console = new Thread(CarDetectMain::readConsole, "Console");
		console.setDaemon(true);
		console.start();
		if (standIn == null) {
			// Without a scene the process lives as long as the console thread, which ends when
			// standard input closes.
			console.join();
		} else {
			//场景播放完毕, 等结果输出后退出
			standIn.join();
			// Gives the result thread time to print the last car before exit, since nothing
			// signals that results are done.
			Thread.sleep(3000);
			System.exit(0);
		}
	}

	/**
	 * 读设置, 建立并启动检测仪, 发出各传感器的设置, 再让扫描仪替身开始扫描
	 */
	public static ScannerStandIn start(String settingFile, String sceneFile) throws IOException {
		if (settingFile != null) {
			LMSConstValue.loadSettingFile(settingFile);
		}
		LMSEventManager.addListener(new LMSEventListener() {
			public void lmsTransferEvent(LMSEvent event) {
				if (event.getEventType().equals("CAR_STATE_CHANGE_INTENT")) {
					LMSLog.d(DEBUG_TAG, "CAR_STATE_CHANGE_INTENT " + event.getEventExtra());
					String text = WidthHeightDetectRunnable.carStateChangeParse(event.getEventExtra());
					if (text != null) {
						// The lane prefix is added only when the event carries a carNum entry.
						System.out.println((event.getEventExtra().containsKey("carNum") ? "车道" + LMSConstValue.carStateCarNum + " " : "") + text);
					}
				}
			}
		});
		// The constructor stores itself in CarDetectSetting.carDetectSetting, which the result
		// thread reads, so it must run before start below.
		new CarDetectSetting();
		ScannerStandIn standIn = sceneFile == null ? null : new ScannerStandIn(sceneFile);
		for (int s = 0; s < LMSConstValue.iRadarSensorNum; s++) {
			for (String name : sensorSettingName) {
				sendSettingTransfer(s, name, LMSConstValue.settings.getProperty(name + "." + s));
			}
		}
		// The car type goes out once, under sensor 0, as the setting's raw key string.
		sendSettingTransfer(0, CarTypeAdapter.nvramCarEnumType, CarTypeAdapter.carEnumType.key);
		CarDetectSetting.carDetectSetting.start();
		if (standIn != null) {
			standIn.start();
		}
		return standIn;
	}

	public static void sendSettingTransfer(int sensorID, String name, String value) {
		// Values mix Integer and String, hence the raw Comparable value type.
		HashMap<String, Comparable> eventExtra = new HashMap<String, Comparable>();
		eventExtra.put("SensorID", sensorID);
		eventExtra.put("SETTING_NVRAM", name);
		eventExtra.put("SETTING_VALUE", value);
		LMSConstValue.lmsEventManager.sendEvent(SETTING_TRANSFER_INTENT, eventExtra);
	}

	/**
	 * 设置界面的替身: 一行 "传感器号 设置名 值"
	 */
	static void readConsole() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] word = line.trim().split("\\s+");
				// Needs exactly three whitespace-separated words with a digits-only first word;
				// for example, "0 nvramLeftWindow 1500" passes, while "a b c" prints the format
				// hint.
				if (word.length != 3 || !word[0].matches("\\d+")) {
					System.out.println("格式: 传感器号 设置名 值");
				} else if (!LMSConstValue.setSetting(Integer.parseInt(word[0]), word[1], word[2])) {
					System.out.println("未知的设置: " + word[1]);
				} else {
					LMSLog.d(DEBUG_TAG, "setting " + line);
					sendSettingTransfer(Integer.parseInt(word[0]), word[1], word[2]);
				}
			}
		} catch (IOException e) {
			LMSLog.exception(e);
		}
	}
}
