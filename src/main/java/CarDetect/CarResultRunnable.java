/*
 * Consumes contours from the shared queue on its own thread and turns each one into a single
 * CAR_STATE_CHANGE_INTENT result event. LM1 detection sends the contour's stored measurements
 * directly. Other types run a fixed chain of algorithms that write into the contour (length,
 * width, height, trailer and tractor, axles, side panel, pin distance) before the event is built.
 * Both paths apply the output compensation from the shared settings, and the thread needs
 * CarDetectSetting.carDetectSetting to exist before it runs.
 */
package CarDetect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import Comparator.ComparatorThreeDPointHeight;

import NordaTix.CarAlgorithmAxle;
import NordaTix.CarAlgorithmGuaChe;
import NordaTix.CarAlgorithmHeight;
import NordaTix.CarAlgorithmLanBan;
import NordaTix.CarAlgorithmLength;
import NordaTix.CarAlgorithmWidth;
import NordaTix.CarAlgorithmXiao;

import SensorBase.LMSConstValue;
import SensorBase.LMSConstValue.enumCarState;
import SensorBase.LMSConstValue.enumDetectType;
import SensorBase.LMSLog;

import layer.algorithmLayer.Contour;
import layer.algorithmLayer.ContourMaxPoint;
import layer.algorithmLayer.ThreeDPoint;

import lmsBase.LMSProductInfo;

/**
 * 结果线程: 取 contourList 中的轮廓, 双头轮廓按顺序算出车长、宽、高、挂车、牵引、车轴、栏板和销轴距, 发出 CAR_RESULT
 */
public class CarResultRunnable {
	private static final String DEBUG_TAG = "CarResultRunnable";

	public Runnable thread() {
		return new Runnable() {
			public void run() {
				while (true) {
					try {
						// Blocks until a contour is queued, so the loop idles without spinning.
						Contour contour = CarDetectSetting.carDetectSetting.contourList.take();
						// LM1 contours skip the algorithm chain because their values are already
						// measured.
						if (LMSConstValue.defaultDetectType == enumDetectType.LM1) {
							lm1CarOut(contour);
						} else {
							twoHeadCarResult(contour);
						}
					} catch (OutOfMemoryError e) {
						LMSLog.outOfMemoryDialog(e);
					} catch (Exception e) {
						LMSLog.exceptionDialog(null, e);
					}
				}
			}
		};
	}

	/**
	 * LM1 的轮廓按 singleHeadCarOut 直接发出的事件发出
	 */
	void lm1CarOut(Contour contour) {
		HashMap<String, Comparable> eventExtra = new HashMap<String, Comparable>();
		// Sends the ordinal of CAR_RESULT, so reordering enumCarState changes the number consumers
		// receive.
		eventExtra.put("carState", (enumCarState.CAR_RESULT.ordinal()));
		eventExtra.put("carNum", contour.carNum);
		int[] carWHL = outputCompensate(contour);
		eventExtra.put("carWidth", carWHL[0]);
		eventExtra.put("carHeight", carWHL[1]);
		eventExtra.put("carLength", carWHL[2]);
		eventExtra.put("carTime", contour.carTime);
		// Volume is divided by 1000 and truncated to an int, as in the two-head event.
		eventExtra.put("realVolumn", (int)(contour.realVolumn / 1000));
		eventExtra.put("boxVolumn", contour.boxVolumn);
		eventExtra.put("rotateAngle", contour.angle);
		eventExtra.put("rotateCenterX", contour.rotateCenterX);
		eventExtra.put("rotateCenterY", contour.rotateCenterY);
		eventExtra.put("rotateWidth", contour.rotatedWdith);
		eventExtra.put("rotateLength", contour.rotatedLength);
		// Out time is the receive time of the last bubble line of sensor 0.
		eventExtra.put("carOutTime", contour.whBubble[0].bubble.get(contour.whBubble[0].bubble.size() - 1).timeOfReceived);
		LMSConstValue.lmsEventManager.sendEvent("CAR_STATE_CHANGE_INTENT", eventExtra);
	}

	/**
	 * 宽高长加输出补偿, 与 singleHeadCarOut 相同: 未授权、非指定机器的测机型输出 0
	 */
	int[] outputCompensate(Contour contour) {
		int[] carWHL = {contour.carWidth + LMSConstValue.iNvramWidthOutputCompensate.iValue,
			contour.carHeight + LMSConstValue.iNvramHeightOutputCompensate.iValue,
			contour.carLength + LMSConstValue.iNvramLengthOutputCompensate.iValue};
		// isMyMachine always returns false, so zeroing happens exactly when authorization failed
		// and the build is a test build.
		if (!LMSConstValue.bAuthOk && !LMSConstValue.isMyMachine() && LMSProductInfo.bTest) {
			// 测机型检测
			carWHL = new int[3];
		}
		return carWHL;
	}

	void twoHeadCarResult(Contour contour) {
		//1 车长
		new CarAlgorithmLength().carLengthAfterfilter(contour);
		// Length filtering runs first because it sets the z range that the width and height steps
		// are limited to.
		int iZStart = contour.contourFilter.iZStart;
		int iZEnd = contour.contourFilter.iZEnd;

		//2 车宽
		ContourMaxPoint[] widthMaxPoint = new CarAlgorithmWidth().widthFilter(contour, iZStart, iZEnd);
		if (widthMaxPoint[0] != null) {
			// Width is the gap between the max points of the two sides; if the first side is null,
			// carWidth keeps its previous value.
			contour.carWidth = widthMaxPoint[1].maxValue - widthMaxPoint[0].maxValue;
		}

		//3 车高
		ArrayList<ThreeDPoint> heightList = new ArrayList<ThreeDPoint>();
		new CarAlgorithmHeight().generateHeightList(contour, heightList, iZStart, iZEnd);
		// heightFilter receives the list tallest first.
		Collections.sort(heightList, new ComparatorThreeDPointHeight());
		contour.carHeight = new CarAlgorithmHeight().heightFilter(false, 0, contour, heightList).maxValue;

		//4 挂车和牵引
		CarAlgorithmGuaChe carAlgorithmGuaChe = new CarAlgorithmGuaChe();
		carAlgorithmGuaChe.guaCheAlgo(contour);
		boolean bGroundFix = false;
		for (int s = 0; s < LMSConstValue.LMS_WH_SENSOR_NUM; s++) {
			// If any width-height sensor is not top-mounted, tractor detection uses the ground
			// path; only when all are UP_FIX does it use the light curtain.
			bGroundFix |= !LMSConstValue.fixMethod[s].key.equals("UP_FIX");
		}
		if (bGroundFix) {
			carAlgorithmGuaChe.qianYingAlgoWithGround(contour, contour.whBubble);
		} else {
			carAlgorithmGuaChe.qianYingAlgoWithLightCurtain(contour);
		}
		carAlgorithmGuaChe.qianYingHeight(contour);
		contour.carGuaCheLength = carAlgorithmGuaChe.determineCarGuacheLength(contour);
		carAlgorithmGuaChe.fittingCarGuaCheHeight(contour);

		//5 车轴
		CarAlgorithmAxle carAlgorithmAxle = new CarAlgorithmAxle();
		carAlgorithmAxle.getCarAxle(contour, contour.whBubble);
		carAlgorithmAxle.getQianYingCarAxle(contour);
		carAlgorithmAxle.getGuaCheCarAxle(contour);

		//6 栏板
		new CarAlgorithmLanBan().lanBanHeightAlgo(contour);

		//7 销轴距, 至少要有一个车轴
		if (contour.iCarZNum >= 1) {
			new CarAlgorithmXiao().getIXiao(contour);
		}

		int[] carWHL = outputCompensate(contour);
		HashMap<String, Comparable> eventExtra = new HashMap<String, Comparable>();
		eventExtra.put("carState", (enumCarState.CAR_RESULT.ordinal()));
		eventExtra.put("carNum", contour.carNum);
		eventExtra.put("carWidth", carWHL[0]);
		eventExtra.put("carHeight", carWHL[1]);
		eventExtra.put("carLength", carWHL[2]);
		eventExtra.put("carTime", contour.carTime);
		eventExtra.put("carLBHeight", contour.carLanBanHeight);
		eventExtra.put("carGLength", contour.carGuaCheLength);
		eventExtra.put("carGHeight", contour.carGuaCheHeight);
		eventExtra.put("carXZJ", contour.carXZJ);
		eventExtra.put("carZNum", contour.iCarZNum);
		// n axles give n-1 gaps as carZD0..carZD(n-2); with 0 or 1 axle, no gap keys are added.
		for (int i = 0; i < contour.iCarZNum - 1; i++) {
			eventExtra.put("carZD" + i, contour.iCarZDistance[i]);
		}
		eventExtra.put("realVolumn", (int)(contour.realVolumn / 1000));
		eventExtra.put("carOutTime", contour.carOutTime);
		LMSLog.d(DEBUG_TAG, "result carTypeString=" + contour.carTypeString + " " + eventExtra
				+ " carSpeed=" + contour.carSpeed + " bGuaChe=" + contour.bGuaChe + " carGuaCheZ=" + contour.carGuaCheZ
				+ " carGuaCheLength=" + contour.carGuaCheLength + " carGuaCheHeight=" + contour.carGuaCheHeight
				+ " bQianYing=" + contour.bQianYing + " carQianYingZStart=" + contour.carQianYingZStart + " carQianYingZEnd=" + contour.carQianYingZEnd
				+ " carQianYingLength=" + contour.carQianYingLength + " carQianYingHeight=" + contour.carQianYingHeight
				+ " iCarQianYingZNum=" + contour.iCarQianYingZNum + " iCarGuaCheZNum=" + contour.iCarGuaCheZNum
				+ " iXiao_length_CurveFitting=" + contour.iXiao_length_CurveFitting + " carXZJ=" + contour.carXZJ
				+ " bLanBanChe=" + contour.bLanBanChe + " carLanBanHeight=" + contour.carLanBanHeight);
		LMSConstValue.lmsEventManager.sendEvent("CAR_STATE_CHANGE_INTENT", eventExtra);
	}
}
