/*
 * Plays back a scene as scanner and light-curtain frames for the data layer, so it needs
 * `CarDetectSetting.carDetectSetting` to exist before construction. The constructor reads the
 * vehicles and each scanner's plane, then sends scan configs. `start` spawns one thread per
 * device, and `join` waits for them. Each thread paces frame `counter` at `startTime +
 * counter/scanFreq/speedup`, running for counters 0 through `duration*scanFreq` inclusive, and
 * feeds the frame to `parseScan`. For each beam angle, `footprint` rotates a box by yaw and `cut`
 * slices it with the scan plane. `hit` gives the ray's slab distance, the nearest hit wins, and
 * anything beyond `MAX_RANGE` is sent as 0. An upward-fixed scanner also sees the road at
 * `h0/-dh`. `vehicleList` is shared by the threads and only read after construction.
 */
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import CarDetect.CarDetectSetting;

import SensorBase.LMSConstValue;

/**
 * 替身(stand-in): 代替激光扫描仪和光幕这些设备, 不是真设备。
 * 读场景文件(扫描仪安装高度和扫描配置, 车辆: 速度、起始位置、由长方体组成的车身), 按各扫描仪的扫描频率
 * 对路面和车辆做光线求交, 把距离(0 为无回波)和扫描计数交给数据层; 光幕交各光束是否被遮挡。
 * 扫描仪的位置取自设置(LWDistance, LWDistance2, LightCurtianLongDistance, LRDistance, LongWH0istance)。
 * 按真实时间播放, speedup 倍加速。
 */
public class ScannerStandIn {
	static final int MAX_RANGE = 80000;

	/**
	 * 车辆: 前端在 t 时的纵向位置 front + speed*t; 长方体 {距车头起, 距车头止, 横向起, 横向止, 高起, 高止}
	 */
	static class Vehicle {
		double front, speed, yaw;
		ArrayList<double[]> boxList = new ArrayList<double[]>();

		/** 长方体在 t 时的底面四角 (u, w) */
		double[][] footprint(double[] box, double t) {
			double head = front + speed * t;
			double cu = head - (box[0] + box[1]) / 2, cw = (box[2] + box[3]) / 2;
			double hl = (box[1] - box[0]) / 2, hw = (box[3] - box[2]) / 2;
			double c = Math.cos(Math.toRadians(yaw)), s = Math.sin(Math.toRadians(yaw));
			double[][] corner = new double[4][];
			double[][] sign = {{1, 1}, {1, -1}, {-1, -1}, {-1, 1}};
			for (int k = 0; k < 4; k++) {
				double du = sign[k][0] * hl, dw = sign[k][1] * hw;
				corner[k] = new double[] {cu + du * c - dw * s, cw + du * s + dw * c};
			}
			return corner;
		}
	}

	/**
	 * 一台扫描仪: 在平面内 (p, h) 的原点和扫描配置。WH 扫描仪的平面在 u 处横跨车道(p 为横向),
	 * 长条扫描仪的平面在横向 w 处沿车道(p 为纵向)。
	 */
	class Scanner {
		int sensorID, scanFreq, pointNum;
		float angleResolution, mountAngle;
		double p0, h0, planeAt;
		boolean bAlongLane, bUpFix;

		int[] scan(double t) {
			int[] range = new int[pointNum];
			for (int i = 0; i < pointNum; i++) {
				double a = Math.toRadians(i * angleResolution + mountAngle);
				double dp = -Math.cos(a), dh = bUpFix ? -Math.sin(a) : Math.sin(a);
				double tMin = (bUpFix && dh < 0) ? h0 / -dh : Double.MAX_VALUE;
				for (Vehicle vehicle : vehicleList) {
					for (double[] box : vehicle.boxList) {
						double[] span = cut(vehicle.footprint(box, t), bAlongLane ? 1 : 0, planeAt);
						if (span != null) {
							tMin = Math.min(tMin, hit(dp, dh, span[0], span[1], box[4], box[5]));
						}
					}
				}
				range[i] = tMin > MAX_RANGE ? 0 : (int)Math.round(tMin);
			}
			return range;
		}

		/** 射线到平面内矩形 [pMin,pMax]x[hMin,hMax] 的距离, 不相交为 MAX_VALUE */
		double hit(double dp, double dh, double pMin, double pMax, double hMin, double hMax) {
			double tNear = 0, tFar = Double.MAX_VALUE;
			double[][] slab = {{p0, dp, pMin, pMax}, {h0, dh, hMin, hMax}};
			for (double[] s : slab) {
				if (Math.abs(s[1]) < 1e-12) {
					if (s[0] < s[2] || s[0] > s[3]) {
						return Double.MAX_VALUE;
					}
				} else {
					double t1 = (s[2] - s[0]) / s[1], t2 = (s[3] - s[0]) / s[1];
					tNear = Math.max(tNear, Math.min(t1, t2));
					tFar = Math.min(tFar, Math.max(t1, t2));
				}
			}
			return tNear <= tFar && tNear > 0 ? tNear : Double.MAX_VALUE;
		}
	}

	/** 底面四边形与直线 (axis 轴坐标 = at) 的交段, 返回另一轴的 {最小, 最大}, 不相交为 null */
	static double[] cut(double[][] corner, int axis, double at) {
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (int k = 0; k < 4; k++) {
			double[] a = corner[k], b = corner[(k + 1) % 4];
			if ((a[axis] - at) * (b[axis] - at) <= 0 && a[axis] != b[axis]) {
				double other = a[1 - axis] + (b[1 - axis] - a[1 - axis]) * (at - a[axis]) / (b[axis] - a[axis]);
				min = Math.min(min, other);
				max = Math.max(max, other);
			}
		}
		return min <= max ? new double[] {min, max} : null;
	}

	Properties scene = new Properties();
	ArrayList<Vehicle> vehicleList = new ArrayList<Vehicle>();
	ArrayList<Scanner> scannerList = new ArrayList<Scanner>();
	ArrayList<Thread> threadList = new ArrayList<Thread>();
	double duration, speedup;
	int lightCurtainFreq;
	double lightCurtainU;

	/**
	 * 读场景, 向数据层报告各扫描仪的扫描配置
	 */
	public ScannerStandIn(String sceneFile) throws IOException {
		try (InputStream in = new FileInputStream(sceneFile)) {
			scene.load(in);
		}
		duration = number("duration", 10);
		speedup = number("speedup", 1);
		for (int n = 0; scene.containsKey("vehicle." + n + ".speed"); n++) {
			Vehicle vehicle = new Vehicle();
			vehicle.speed = number("vehicle." + n + ".speed", 0);
			vehicle.front = number("vehicle." + n + ".front", 0);
			vehicle.yaw = number("vehicle." + n + ".yaw", 0);
			for (int b = 0; scene.containsKey("vehicle." + n + ".box." + b); b++) {
				String[] word = scene.getProperty("vehicle." + n + ".box." + b).trim().split("\\s+");
				double[] box = new double[6];
				for (int k = 0; k < 6; k++) {
					box[k] = Double.parseDouble(word[k]);
				}
				vehicle.boxList.add(box);
			}
			vehicleList.add(vehicle);
		}

		int lwDistance = LMSConstValue.iNvramLWDistance.iValue;
		int longWH0Distance = LMSConstValue.iNvramLongWH0istance.iValue == 0 ? LMSConstValue.iNvramLRDistance.iValue / 2 : LMSConstValue.iNvramLongWH0istance.iValue;
		for (int s = 0; s < LMSConstValue.iRadarSensorNum; s++) {
			Scanner scanner = new Scanner();
			scanner.sensorID = s;
			scanner.h0 = number("scanner." + s + ".height", 0);
			scanner.scanFreq = (int)number("scanner." + s + ".scanFreq", 50);
			scanner.angleResolution = (float)number("scanner." + s + ".angleResolution", 0.5);
			scanner.pointNum = (int)number("scanner." + s + ".points", 361);
			scanner.mountAngle = LMSConstValue.fAngleLROffset[s] / 10;
			scanner.bUpFix = LMSConstValue.fixMethod[s].key.equals("UP_FIX");
			scanner.bAlongLane = s >= LMSConstValue.LMS_WH_SENSOR_NUM;
			if (scanner.bAlongLane) {
				//长条扫描仪: 在车道上方 u = LWDistance, 横向在 longWH0Distance
				scanner.p0 = lwDistance;
				scanner.planeAt = longWH0Distance;
			} else if (s == 1) {
				//第二个 WH 扫描仪: 横向 LRDistance, 平面在 LWDistance - LWDistance2
				scanner.p0 = LMSConstValue.iNvramLRDistance.iValue;
				scanner.planeAt = LMSConstValue.iNvramLWDistance2.iValue == 0 ? 0 : lwDistance - LMSConstValue.iNvramLWDistance2.iValue;
			}
			CarDetectSetting.carDetectSetting.dataLayerDataParseRunnable[s].scanConfig(scanner.scanFreq, scanner.angleResolution, scanner.pointNum);
			scannerList.add(scanner);
		}
		if (!LMSConstValue.getSensorType(10).equals("UNKNOW")) {
			lightCurtainFreq = (int)number("lightCurtain.scanFreq", 100);
			lightCurtainU = lwDistance - LMSConstValue.iNvramLightCurtianLongDistance.iValue;
			CarDetectSetting.carDetectSetting.dataLayerLightCurtainRunnable.scanConfig(lightCurtainFreq);
		}
	}

	double number(String key, double defaultValue) {
		String value = scene.getProperty(key);
		return value == null ? defaultValue : Double.parseDouble(value.trim());
	}

	/** 光幕: 各光束高度上是否有车身 */
	boolean[] lightCurtainScan(double t) {
		boolean[] status = new boolean[LMSConstValue.iLPNum];
		for (int j = 0; j < status.length; j++) {
			int height = LMSConstValue.yLPStart + (LMSConstValue.iLPNum - j) * LMSConstValue.yLPStep;
			for (Vehicle vehicle : vehicleList) {
				for (double[] box : vehicle.boxList) {
					status[j] |= height >= box[4] && height <= box[5] && cut(vehicle.footprint(box, t), 0, lightCurtainU) != null;
				}
			}
		}
		return status;
	}

	/**
	 * 各设备一个线程, 从同一时刻起按扫描频率扫描
	 */
	public void start() {
		for (Scanner scanner : scannerList) {
			scanner.scan(0);//预热, 让各设备的第一帧同时到达
		}
		lightCurtainScan(0);
		final long startTime = System.nanoTime();
		for (final Scanner scanner : scannerList) {
			device(startTime, scanner.scanFreq, counter -> CarDetectSetting.carDetectSetting.dataLayerDataParseRunnable[scanner.sensorID]
				.parseScan(counter, scanner.scan((double)counter / scanner.scanFreq)));
		}
		if (lightCurtainFreq > 0) {
			device(startTime, lightCurtainFreq, counter -> CarDetectSetting.carDetectSetting.dataLayerLightCurtainRunnable
				.parseScan(counter, lightCurtainScan((double)counter / lightCurtainFreq)));
		}
	}

	void device(final long startTime, final int scanFreq, final java.util.function.IntConsumer scan) {
		Thread thread = new Thread(() -> {
			try {
				for (int counter = 0; counter <= duration * scanFreq; counter++) {
					long wait = startTime + (long)(counter * 1e9 / scanFreq / speedup) - System.nanoTime();
					if (wait > 0) {
						Thread.sleep(wait / 1000000, (int)(wait % 1000000));
					}
					scan.accept(counter);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}, "StandIn");
		threadList.add(thread);
		thread.start();
	}

	/** 等场景播放完 */
	public void join() throws InterruptedException {
		for (Thread thread : threadList) {
			thread.join();
		}
	}
}
