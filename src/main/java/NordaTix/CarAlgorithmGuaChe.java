/*
 * Finds a split position along z (carGuaCheZ) in a scanned vehicle Contour and derives the related
 * QianYing positions, lengths and heights, all stored back into that Contour. Most searches walk
 * the filtered z-planes of one sensor. For each plane they count side points that fall inside a
 * height and width band, then pick the first plane whose counts cross a threshold scaled by
 * 1/angleResolution. guaCheAlgo is the driver: it calls setCarQianYingTuQi before
 * preFittingCarGuaCheHeight, because the fit reads carQianYing_TuQiZEnd and writes dGuacheLeanA/B,
 * zDownPoint and yDownPoint, which later choose guaCheType and the search window.
 * fittingCarGuaCheHeight then corrects the height that guaCheAlgo stored, using that fitted line.
 */
package NordaTix;

import AppBase.appBase.CarTypeAdapter;

import Comparator.ComparatorThreeDPointHeight;

import SensorBase.LMSConstValue;
import SensorBase.LMSLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import layer.algorithmLayer.BubbleLine;
import layer.algorithmLayer.Contour;
import layer.algorithmLayer.LightCurtainCarInLine;
import layer.algorithmLayer.ParseLMSAckCommand;
import layer.algorithmLayer.SingleBubble;
import layer.algorithmLayer.ThreeDPoint;
import layer.algorithmLayer.ZPlane;
import layer.algorithmLayer.ZPlanePoint;
import layer.dataLayer.LineFitting;

public class CarAlgorithmGuaChe {
	private final String DEBUG_TAG = "CarAlgorithmGuaChe";

	/**
	 * Visits the sensor's z-planes in the order given by iGetZPlaneWithCarBacking. It returns true
	 * once more than 10 region-0 points lie within ±300 of widthMiddle and below y 600. The
	 * counter is not reset per plane, so the points may come from several selected planes; the
	 * 11th qualifying point ends the search.
	 */
	boolean generateGuaCheLouKong_ZPlaneList(Contour contour,
			int Z_START_OFFSET, int Z_END_OFFSET, int widthMiddle, int sensorID) {

		int pointMiddleNum = 0;

		int zPlaneSize = contour.contourFilter.zPlaneFilterResultList[sensorID]
				.size();
		for (int zPlaneLoop = 0; zPlaneLoop < zPlaneSize; zPlaneLoop++) {

			ZPlane zPlane = WidthHeightDetectRunnable
					.iGetZPlaneWithCarBacking(contour, sensorID, zPlaneSize,
							zPlaneLoop);

			// The plane window depends on direction. CAR_IN_LONG_FIRST measures back from
			// carLength, for example carLength 12000 with offsets 1500/6500 gives z in (5500,
			// 10500). CAR_IN_WH_FIRST uses (Z_START_OFFSET, Z_END_OFFSET) directly. Any other
			// direction key selects no plane. Every bound is strict.
			if ((zPlane.z > (contour.carLength - Z_END_OFFSET) && zPlane.z < (contour.carLength - Z_START_OFFSET) && LMSConstValue.enumCarInDirection.key
					.equals("CAR_IN_LONG_FIRST"))
					|| (zPlane.z < Z_END_OFFSET
							&& zPlane.z > Z_START_OFFSET && LMSConstValue.enumCarInDirection.key
								.equals("CAR_IN_WH_FIRST"))) {

				// startIndex is inclusive and endIndex exclusive, and both index
				// threeDPointListSide for this sensor.
				for (int i = zPlane.startIndex; i < zPlane.endIndex; i++) {
					ThreeDPoint threeDPoint = contour.contourFilter.threeDPointListSide[sensorID]
							.get(i);
					if ((threeDPoint.region == 0)
							&& (threeDPoint.x < (widthMiddle + 300))
							&& (threeDPoint.x > (widthMiddle - 300))
							&& (threeDPoint.y < 600)) {
						pointMiddleNum++;
						if (pointMiddleNum > 10) {
							return true;
						}
					}
				}
			}
		}

		// Reached only when the threshold was never passed, so the logged count is at most 10.
		LMSLog.d(DEBUG_TAG, "generateGuaCheLouKong_ZPlaneList="
				+ pointMiddleNum);

		return false;

	}

	/**
	 * Builds one ZPlanePoint for each plane in the same direction-dependent window, in visiting
	 * order, holding its z and two counts. The list is empty when no plane falls in the window,
	 * which is why callers check size() before searching it.
	 */
	ArrayList<ZPlanePoint> generateGuaCheZPlaneList(Contour contour,
			int Z_START_OFFSET, int Z_END_OFFSET, int GUACHE_VALID_HEIGHT,
			int widthMiddle, int sensorID, boolean bLog) {

		ArrayList<ZPlanePoint> guaCheZPlaneList = new ArrayList<ZPlanePoint>();

		int zPlaneSize = contour.contourFilter.zPlaneFilterResultList[sensorID]
				.size();
		for (int zPlaneLoop = 0; zPlaneLoop < zPlaneSize; zPlaneLoop++) {

			ZPlane zPlane = WidthHeightDetectRunnable
					.iGetZPlaneWithCarBacking(contour, sensorID, zPlaneSize,
							zPlaneLoop);

			if ((zPlane.z > (contour.carLength - Z_END_OFFSET) && zPlane.z < (contour.carLength - Z_START_OFFSET) && LMSConstValue.enumCarInDirection.key
					.equals("CAR_IN_LONG_FIRST"))
					|| (zPlane.z < Z_END_OFFSET
							&& zPlane.z > Z_START_OFFSET && LMSConstValue.enumCarInDirection.key
								.equals("CAR_IN_WH_FIRST"))) {

				// Both counters restart for every plane, unlike the running total in
				// generateGuaCheLouKong_ZPlaneList.
				int pointNum = 0;
				int pointMiddleNum = 0;
				for (int i = zPlane.startIndex; i < zPlane.endIndex; i++) {
					ThreeDPoint threeDPoint = contour.contourFilter.threeDPointListSide[sensorID]
							.get(i);
					if (threeDPoint.region == 0) {
						// pointNum counts every region-0 point above the height threshold.
						// pointMiddleNum also requires x strictly within ±100 of widthMiddle, for
						// example (-100, 100) when widthMiddle is 0.
						if ((threeDPoint.y > GUACHE_VALID_HEIGHT)) {
							pointNum++;
						}
						if ((threeDPoint.y > GUACHE_VALID_HEIGHT)
								&& (threeDPoint.x < (widthMiddle + 100))
								&& (threeDPoint.x > (widthMiddle - 100))) {
							pointMiddleNum++;
						}
					}
				}

				ZPlanePoint guaCheZPlane = new ZPlanePoint(zPlane.z,
						pointMiddleNum, pointNum);
				guaCheZPlaneList.add(guaCheZPlane);
				if (bLog) {
					LMSLog.d(DEBUG_TAG, "zPlane.z=" + zPlane.z + " pointNum="
							+ pointNum + " pointMiddleNum=" + pointMiddleNum);
				}
			}
		}

		return guaCheZPlaneList;

	}

	/**
	 * Counts, per plane, the points between heights 1600 and 2300 that lie more than 1000 outside
	 * widthMiddle on this sensor's side. For example, widthMiddle 200 gives WIDTH_MIN -800 and
	 * WIDTH_MAX 1200.
	 */
	ArrayList<ZPlanePoint> generateGuaChe_WithCheLan_ZPlaneList(
			Contour contour, int Z_START_OFFSET, int Z_END_OFFSET,
			int widthMiddle, int sensorID) {
		int HEIGHT_MIN = 1600;
		int HEIGHT_MAX = 2300;
		int WIDTH_MIN = -1000 + widthMiddle;
		int WIDTH_MAX = 1000
				+ widthMiddle;

		LMSLog.d("CarAlgorithmGuaChe",
				"generateGuaChe_WithCheLan_ZPlaneList WIDTH_MIN=" + WIDTH_MIN
						+ " WIDTH_MAX=" + WIDTH_MAX);

		ArrayList<ZPlanePoint> guaCheZPlaneList = new ArrayList<ZPlanePoint>();

		int zPlaneSize = contour.contourFilter.zPlaneFilterResultList[sensorID]
				.size();
		for (int zPlaneLoop = 0; zPlaneLoop < zPlaneSize; zPlaneLoop++) {

			ZPlane zPlane = WidthHeightDetectRunnable
					.iGetZPlaneWithCarBacking(contour, sensorID, zPlaneSize,
							zPlaneLoop);

			if ((zPlane.z > (contour.carLength - Z_END_OFFSET) && zPlane.z < (contour.carLength - Z_START_OFFSET) && LMSConstValue.enumCarInDirection.key
					.equals("CAR_IN_LONG_FIRST"))
					|| (zPlane.z < Z_END_OFFSET
							&& zPlane.z > Z_START_OFFSET && LMSConstValue.enumCarInDirection.key
								.equals("CAR_IN_WH_FIRST"))) {

				int pointNum = 0;
				for (int i = zPlane.startIndex; i < zPlane.endIndex; i++) {
					ThreeDPoint threeDPoint = contour.contourFilter.threeDPointListSide[sensorID]
							.get(i);
					if (threeDPoint.region == 0) {
						// A point counts only when sensorID is contour.minPointSensorID and x is
						// below WIDTH_MIN, or sensorID is maxPointSensorID and x is above
						// WIDTH_MAX. A sensor matching neither ID yields zero for every plane.
						if ((threeDPoint.y > HEIGHT_MIN)
								&& (threeDPoint.y < HEIGHT_MAX) && (((sensorID == contour.minPointSensorID) && threeDPoint.x < WIDTH_MIN) || ((sensorID == contour.maxPointSensorID) && threeDPoint.x > WIDTH_MAX))) {

							pointNum++;
						}
					}
				}

				ZPlanePoint guaCheZPlane = new ZPlanePoint(zPlane.z, pointNum);
				guaCheZPlaneList.add(guaCheZPlane);
			}
		}

		return guaCheZPlaneList;

	}

	/**
	 * Takes the first plane whose pointNum2 is below 1/angleResolution and stores its index and z
	 * in the contour. With resolution 0.5 the threshold is 2.0, so counts 0 and 1 qualify. When no
	 * plane qualifies, the contour is left unchanged and false is returned.
	 */
	boolean set_ZZZ_GuaCheStart(Contour contour,
			ArrayList<ZPlanePoint> guaCheZPlaneList, int sensorID) {
		boolean bGuacheAlgoStart = false;

		for (int i = 0; i < guaCheZPlaneList.size(); i++) {
			ZPlanePoint guaCheZPlane = guaCheZPlaneList.get(i);

			if (guaCheZPlane.pointNum2 < 1.0 / ParseLMSAckCommand.angleResolution[sensorID]) {
				contour.carGuaCheIndex = i;
				contour.carGuaCheZ = guaCheZPlane.z;
				LMSLog.d(DEBUG_TAG,
						"!!!!!!!ZZZ setGuaCheStart=" + contour.carGuaCheZ);
				bGuacheAlgoStart = true;
				break;
			}

		}

		return bGuacheAlgoStart;
	}

	/**
	 * Runs a small state machine. A low plane (pointNum2 < 4/res and pointNum1 < 2) opens a run at
	 * its z. Later low planes arm bGuaCheStart once they are more than 100 beyond that start. A
	 * high plane (pointNum2 > 6/res and pointNum1 > 4) closes the run and, if the run was armed,
	 * becomes the result. Planes that are neither low nor high leave the state as it is.
	 */
	boolean setGuaCheStart_CHELAN(Contour contour,
			ArrayList<ZPlanePoint> guaCheZPlaneList, int sensorID) {
		boolean bGuaCheStart = false;
		boolean bLowStart = false;
		float zLowDistance = 0;
		float zLowStart = 0;

		LMSLog.d(DEBUG_TAG,
				"setGuaCheStart_CHELAN="
						+ (4.0 / ParseLMSAckCommand.angleResolution[sensorID]));

		for (int i = 0; i < guaCheZPlaneList.size(); i++) {
			ZPlanePoint guaCheZPlane = guaCheZPlaneList.get(i);

			if (guaCheZPlane.pointNum2 < (4.0 / ParseLMSAckCommand.angleResolution[sensorID])
					&& guaCheZPlane.pointNum1 < 2) {
				// With res 0.5 the thresholds are 8 and 12. Low planes at z 3000 and 3150 arm the
				// run (distance 150), so a following high plane at 3300 is returned. A fresh low
				// run clears the arming.
				if (!bLowStart) {
					zLowStart = guaCheZPlane.z;
					bLowStart = true;
					bGuaCheStart = false;
					LMSLog.d(DEBUG_TAG, "setGuaCheStart_CHELAN bLowStart="
							+ guaCheZPlane.z);
				} else {
					// The distance assumes z grows along the list; if z falls, the difference
					// stays negative and the run never arms.
					zLowDistance = guaCheZPlane.z - zLowStart;
					if (zLowDistance > 100) {
						if (!bGuaCheStart) {
							LMSLog.d(DEBUG_TAG,
									"setGuaCheStart_CHELAN bGuaCheStart="
											+ guaCheZPlane.z);
						}
						bGuaCheStart = true;
					}
				}
			}

			if (guaCheZPlane.pointNum2 > (6.0 / ParseLMSAckCommand.angleResolution[sensorID])
					&& guaCheZPlane.pointNum1 > 4) {
				bLowStart = false;
				if (bGuaCheStart) {
					contour.carGuaCheIndex = i;
					contour.carGuaCheZ = guaCheZPlane.z;
					return true;
				}
			}

		}

		return false;
	}

	/**
	 * Returns the first plane that is high (pointNum2 > 6/res) and also has pointNum1 of at least
	 * 2, storing its index and z.
	 */
	boolean setGuaCheStart_LOW(Contour contour,
			ArrayList<ZPlanePoint> guaCheZPlaneList, int sensorID) {

		LMSLog.d(DEBUG_TAG,
				"setGuaCheStart_LOW="
						+ (6.0 / ParseLMSAckCommand.angleResolution[sensorID]));

		for (int i = 0; i < guaCheZPlaneList.size(); i++) {
			ZPlanePoint guaCheZPlane = guaCheZPlaneList.get(i);

			if (guaCheZPlane.pointNum2 > (6.0 / ParseLMSAckCommand.angleResolution[sensorID])
					&& guaCheZPlane.pointNum1 >= 2) {
				contour.carGuaCheIndex = i;
				contour.carGuaCheZ = guaCheZPlane.z;

				LMSLog.d(DEBUG_TAG, "contour.carGuaCheZ=" + contour.carGuaCheZ);

				return true;
			}

		}

		return false;
	}

	/**
	 * Searches backward for a run of consecutive low planes (pointNum2 < 3/res) spanning more than
	 * 100 in z, then searches forward from that run's highest index for the first plane above
	 * 6/res.
	 */
	boolean setGuaCheStart_OTHER(Contour contour,
			ArrayList<ZPlanePoint> guaCheZPlaneList, int sensorID) {

		boolean bStart = false;
		boolean bGuacheStart = false;
		int iStartIndex = 0;
		float zStart = 0;

		LMSLog.d(DEBUG_TAG,
				"setGuaCheStart_OTHER down point="
						+ (3.0 / ParseLMSAckCommand.angleResolution[sensorID]));

		// Going backward, the first low plane of a run fixes zStart and iStartIndex, and any
		// non-low plane restarts the run. For planes at 4000, 4050, 4100, 4150 and 4200 that are
		// all low, starting at 4200, the plane at 4050 is the first more than 100 below and
		// accepts the run.
		for (int i = guaCheZPlaneList.size() - 1; i >= 0; i--) {
			ZPlanePoint guaCheZPlane = guaCheZPlaneList.get(i);

			if (guaCheZPlane.pointNum2 < (3.0 / ParseLMSAckCommand.angleResolution[sensorID])) {
				if (!bStart) {
					bStart = true;
					zStart = guaCheZPlane.z;
					iStartIndex = i;

					LMSLog.d(DEBUG_TAG, "setGuaCheStart_OTHER down zStart="
							+ zStart);

				} else {
					if ((zStart - guaCheZPlane.z) > 100) {
						bGuacheStart = true;
						break;
					}
				}
			} else {
				bStart = false;
			}
		}

		if (bGuacheStart) {
			LMSLog.d(DEBUG_TAG,
					"setGuaCheStart_OTHER up point="
							+ (6.0 / ParseLMSAckCommand.angleResolution[sensorID]));
			// The scan includes iStartIndex itself. That plane was below 3/res, so with a positive
			// resolution it cannot also exceed 6/res.
			for (int i = iStartIndex; i < guaCheZPlaneList.size(); i++) {
				ZPlanePoint guaCheZPlane = guaCheZPlaneList.get(i);
				if (guaCheZPlane.pointNum2 > (6.0 / ParseLMSAckCommand.angleResolution[sensorID])) {
					contour.carGuaCheIndex = i;
					contour.carGuaCheZ = guaCheZPlane.z;

					LMSLog.d(DEBUG_TAG, "setGuaCheStart_OTHER up="
							+ contour.carGuaCheZ);

					return true;
				}
			}

			return false;

		} else {
			return false;
		}

	}

	/**
	 * Starts at index 1, skipping the first plane. It returns the z of the first plane whose
	 * pointNum1 exceeds 3, or 0 when none does; guaCheAlgo then adds zStart to this value.
	 */
	float setGuaCheWithCheLanStart(Contour contour,
			ArrayList<ZPlanePoint> guaCheZPlaneList) {

		for (int i = 1; i < guaCheZPlaneList.size(); i++) {
			ZPlanePoint guaCheZPlane = guaCheZPlaneList.get(i);

			LMSLog.d(DEBUG_TAG, "chelan z=" + guaCheZPlane.z + " num="
					+ guaCheZPlane.pointNum1);

			if (guaCheZPlane.pointNum1 > 3) {
				return guaCheZPlane.z;
			}

		}

		return 0;
	}

	/**
	 * Records the z of the first plane whose pointNum2 falls below 12/res as carQianYing_TuQiZEnd.
	 * When no plane qualifies, the field keeps its earlier value, which guaCheAlgo and
	 * preFittingCarGuaCheHeight still read.
	 */
	void setCarQianYingTuQi(Contour contour,
			ArrayList<ZPlanePoint> guaCheZPlaneList, int sensorID) {

		for (int i = 0; i < guaCheZPlaneList.size(); i++) {
			ZPlanePoint guaCheZPlane = guaCheZPlaneList.get(i);

			if (guaCheZPlane.pointNum2 < (12.0 / ParseLMSAckCommand.angleResolution[sensorID])) {
				contour.carQianYing_TuQiZEnd = guaCheZPlane.z;

				LMSLog.d(DEBUG_TAG, "!!!!!!!carQianYing_TuQiZEnd="
						+ contour.carQianYing_TuQiZEnd);

				break;
			}

		}

	}

	/**
	 * Runs only for contours longer than 9500 whose carEnumType key is one of the three listed
	 * types. It records that decision in contour.bGuaChe, picks the reference sensor, chooses a
	 * search strategy for carGuaCheZ, and finally recomputes the height behind that position.
	 */
	public void guaCheAlgo(Contour contour) {
		boolean bGuaChe = false;

		if ((contour.carLength > 9500)
				&& ((CarTypeAdapter.carEnumType.key
						.equals("CAR_TYPE_GUACHE"))
						|| (CarTypeAdapter.carEnumType.key
								.equals("CAR_TYPE_ZZZ_GC")) || (CarTypeAdapter.carEnumType.key
							.equals("CAR_TYPE_ZZZ_Q_GC")))) {
			bGuaChe = true;
			contour.bGuaChe = true;
		} else {
			contour.bGuaChe = false;
		}

		if (bGuaChe) {

			int Z_START_OFFSET;
			int GUACHE_VALID_HEIGHT_MIN = 1000;
			int GUACHE_VALID_HEIGHT_MAX = 2000;
			int Z_END_OFFSET = 6500;

			// This test reads the NVRAM type string rather than carEnumType. It shortens the
			// window end to two thirds of carLength using integer division (12000 gives 8000) and
			// widens the height sweep to 100–1800.
			if (CarTypeAdapter.sNvramCarTypeString.sValue
					.equals("CAR_TYPE_ZZZ_GC")) {
				Z_END_OFFSET = contour.carLength * 2 / 3;
				GUACHE_VALID_HEIGHT_MIN = 100;
				GUACHE_VALID_HEIGHT_MAX = 1800;
			}

			// Adds contourFilter.iZStart so the end offset counts from that start value; the start
			// offsets below are shifted the same way.
			Z_END_OFFSET += contour.contourFilter.iZStart;

			// take up sensor as the guache reference
			if (LMSConstValue.fixMethod[0].key.equals("UP_FIX")) {
				contour.GUA_SENSOR_ID = 0;
			} else {
				contour.GUA_SENSOR_ID = LMSConstValue.LMS_WH_SENSOR_NUM - 1;
			}

			ArrayList<ZPlanePoint> guaCheZPlaneList = null;

			if (CarTypeAdapter.carEnumType.key
					.equals("CAR_TYPE_ZZZ_GC")) {

				Z_START_OFFSET = contour.carLength / 3;

				Z_START_OFFSET += contour.contourFilter.iZStart;

				// special for zzz
				int widthMiddle = new CarAlgorithmWidth().getCarMiddle(contour,
						Z_START_OFFSET, Z_START_OFFSET + 1000);

				LMSLog.d(DEBUG_TAG, "guaCheAlgo widthMiddle=" + widthMiddle);

				// Raises the height threshold in steps of 50 until set_ZZZ_GuaCheStart succeeds.
				// From 100 to 1800 that is up to 35 passes. If every pass fails, carGuaCheZ keeps
				// whatever value it had.
				for (int GUACHE_VALID_HEIGHT = GUACHE_VALID_HEIGHT_MIN; GUACHE_VALID_HEIGHT <= GUACHE_VALID_HEIGHT_MAX; GUACHE_VALID_HEIGHT += 50) {
					LMSLog.d(DEBUG_TAG,
							"!!!!!!!CAR_TYPE_ZZZ_GC GUACHE_VALID_HEIGHT="
									+ GUACHE_VALID_HEIGHT);
					guaCheZPlaneList = generateGuaCheZPlaneList(contour,
							Z_START_OFFSET, Z_END_OFFSET,
							GUACHE_VALID_HEIGHT, widthMiddle,
							contour.GUA_SENSOR_ID, true);

					if (guaCheZPlaneList.size() > 0) {
						if (set_ZZZ_GuaCheStart(contour, guaCheZPlaneList,
								contour.GUA_SENSOR_ID)) {
							break;
						}

					}
				}
			} else {
				if (CarTypeAdapter.carEnumType.key
						.equals("CAR_TYPE_ZZZ_Q_GC")) {
					// This type takes its position from light-curtain lines instead of z-planes.
					getIGuaChe_ZZZ_QC_GC(contour);
				} else {

					// the car middle near the head is the gua che reference
					Z_START_OFFSET = 1500;

					Z_START_OFFSET += contour.contourFilter.iZStart;

					contour.carGuaCheWidthMiddle = new CarAlgorithmWidth()
							.getCarMiddle(contour, Z_START_OFFSET,
									Z_START_OFFSET + 500);

					guaCheZPlaneList = generateGuaCheZPlaneList(contour,
							Z_START_OFFSET, Z_END_OFFSET,
							1600,
							contour.carGuaCheWidthMiddle, contour.GUA_SENSOR_ID,
							false);
					
					setCarQianYingTuQi(contour, guaCheZPlaneList,
							contour.GUA_SENSOR_ID);

					// If setCarQianYingTuQi found no plane, this start comes from the previous
					// carQianYing_TuQiZEnd.
					Z_START_OFFSET = (int) (contour.carQianYing_TuQiZEnd + 100);

					contour.carGuaCheWidthMiddle = new CarAlgorithmWidth()
							.getCarMiddle(contour, 5000, 5500);

					LMSLog.d(DEBUG_TAG, "contour.carGuaCheWidthMiddle="
							+ contour.carGuaCheWidthMiddle);

					// preFitting for get A/B for guache fixing
					preFittingCarGuaCheHeight(contour);
					// The type must be chosen after preFittingCarGuaCheHeight, because the
					// HIGH/LOW choice compares the fitted yDownPoint with 2000. The NVRAM filter
					// flag overrides that comparison.
					if (CarTypeAdapter.bNvramFilterCheLan.bValue) {					
						guaCheType = enumGuaCheType.CHELAN_GUACHE;
					} else {

						if (contour.yDownPoint > 2000) {
							guaCheType = enumGuaCheType.HIGH_GUACHE;
						} else {
							guaCheType = enumGuaCheType.LOW_GUACHE;
						}

					}

					LMSLog.d(DEBUG_TAG, "!!!!!!!guaCheType=" + guaCheType);

					if (guaCheType == enumGuaCheType.CHELAN_GUACHE) {
						// This branch uses height 2500. It then reads carGuaCheZ as the reference
						// whether or not setGuaCheStart_CHELAN set it, since that method's return
						// value is not checked.
						guaCheZPlaneList = generateGuaCheZPlaneList(contour,
								Z_START_OFFSET, Z_END_OFFSET, 2500,
								contour.carGuaCheWidthMiddle,
								contour.GUA_SENSOR_ID, true);

						setGuaCheStart_CHELAN(contour, guaCheZPlaneList,
								contour.GUA_SENSOR_ID);

						int GUACHE_CHELAN_MAX_LENGTH = 1000;
						int REJECT_LADDER_OFFSET = 250;

						// for guache start with chelan
						int Z_START = (int) (contour.carGuaCheZ);

						contour.carGuaCheZ = 0;

						LMSLog.d(DEBUG_TAG, "chelan zStart=" + Z_START);

						// Limits the second search to between 250 and 1000 beyond the first
						// position; for example a reference of 9000 gives offsets 9250 and 10000.
						ArrayList<ZPlanePoint> guaCheWithCheLanZPlaneList = generateGuaChe_WithCheLan_ZPlaneList(
								contour, Z_START + REJECT_LADDER_OFFSET,
								Z_START + GUACHE_CHELAN_MAX_LENGTH,
								contour.carGuaCheWidthMiddle,
								contour.GUA_SENSOR_ID);
						contour.carGuaCheWithCheLanZ = setGuaCheWithCheLanStart(
								contour, guaCheWithCheLanZPlaneList);
						// The result from setGuaCheWithCheLanStart is shifted by this sensor's
						// zStart. A result of 0 leaves only that shift.
						contour.carGuaCheZ = contour.carGuaCheWithCheLanZ
								+ contour.zStart[contour.GUA_SENSOR_ID];
						LMSLog.d(DEBUG_TAG, "contour.carGuaCheZ="
								+ contour.carGuaCheZ);
					} else {
						if (guaCheType == enumGuaCheType.LOW_GUACHE) {
							// Sweeps thresholds from yDownPoint−100 upward in steps of 30. For
							// yDownPoint 1500 that is 1400, 1430, 1460 and 1490. Each pass looks
							// from 200 before to 1000 after zDownPoint.
							for (int GUACHE_VALID_HEIGHT = contour.yDownPoint - 100; GUACHE_VALID_HEIGHT <= contour.yDownPoint; GUACHE_VALID_HEIGHT += 30) {
								LMSLog.d(DEBUG_TAG, "!!!!!!!GUACHE_VALID_HEIGHT="
										+ GUACHE_VALID_HEIGHT);
								guaCheZPlaneList = generateGuaCheZPlaneList(
										contour,
										(int) (contour.zDownPoint - 200),
										(int) (contour.zDownPoint + 1000),
										GUACHE_VALID_HEIGHT,
										contour.carGuaCheWidthMiddle,
										contour.GUA_SENSOR_ID, true);

								if (guaCheZPlaneList.size() > 0) {
									if (setGuaCheStart_LOW(contour,
											guaCheZPlaneList,
											contour.GUA_SENSOR_ID)) {
										break;
									}

								}
							}
						} else {
							// larger to smaller
							LMSLog.d(DEBUG_TAG, "start=" + contour.zDownPoint
									+ " end=" + Z_START_OFFSET);
							// Lowers the threshold from GUACHE_VALID_HEIGHT_MAX in steps of 30,
							// which from 2000 ends at 1010 after 34 passes. The window runs from
							// the start offset up to zDownPoint.
							for (int GUACHE_VALID_HEIGHT = GUACHE_VALID_HEIGHT_MAX; GUACHE_VALID_HEIGHT >= GUACHE_VALID_HEIGHT_MIN; GUACHE_VALID_HEIGHT -= 30) {

								guaCheZPlaneList = generateGuaCheZPlaneList(
										contour, Z_START_OFFSET,
										(int) (contour.zDownPoint),
										GUACHE_VALID_HEIGHT,
										contour.carGuaCheWidthMiddle,
										contour.GUA_SENSOR_ID, true);
								LMSLog.d(DEBUG_TAG,
										"!!!!!!!GUACHE_VALID_HEIGHT="
												+ GUACHE_VALID_HEIGHT
												+ " size="
												+ guaCheZPlaneList.size());
								if (guaCheZPlaneList.size() > 0) {
									if (setGuaCheStart_OTHER(contour,
											guaCheZPlaneList,
											contour.GUA_SENSOR_ID)) {
										break;
									}
								}

							}
						}
					}
				}
			}

			// Both line-head types move the position 120 further along z.
			if (CarTypeAdapter.sNvramCarTypeString.sValue
					.equals("CAR_TYPE_LINE_HEAD_GUACHE")
					|| CarTypeAdapter.sNvramCarTypeString.sValue
							.equals("CAR_TYPE_LINE_HEAD_LB_GC")) {
				contour.carGuaCheZ = contour.carGuaCheZ
						+ 120;
			}

			// recalculate the guache height
			ArrayList<ThreeDPoint> guaCheHeightList = new ArrayList<ThreeDPoint>();
			// The list covers everything from carGuaCheZ up to z 500000. It is sorted with the
			// height comparator before heightFilter picks the maximum, and that maximum is stored
			// uncorrected until fittingCarGuaCheHeight applies the lean line.
			int heightEnd = 500000;
			new CarAlgorithmHeight().generateHeightList(contour,
					guaCheHeightList, (int) contour.carGuaCheZ, heightEnd);

			ComparatorThreeDPointHeight comparatorThreeDPointHeight = new ComparatorThreeDPointHeight();
			Collections.sort(guaCheHeightList, comparatorThreeDPointHeight);

			contour.heightMaxPointGuaChe = new CarAlgorithmHeight()
					.heightFilter(false, contour.GUA_SENSOR_ID,contour,
							guaCheHeightList);

			contour.carGuaCheHeightLeanOriginal = contour.heightMaxPointGuaChe.maxValue;

			LMSLog.d(DEBUG_TAG, "heightList contour.carGuaCheHeightLeanOriginal="
					+ contour.carGuaCheHeightLeanOriginal);
		}
	}

	/**
	 * Returns the absolute distance from carQianYingZEnd to the QianYing sensor's last z-plane
	 * when the contour was a CAR_CREATE, or to its first plane otherwise. It expects at least one
	 * plane for that sensor, and returns 0 when bGuaChe is false.
	 */
	int determineCarQianYingLengthGroundFix(Contour contour) {
		if (contour.bGuaChe) {
			// generate the zplane for calculate the distance
			int zPlaneSize = contour.contourFilter.zPlaneFilterResultList[contour.QIANYING_SENSOR_ID]
					.size();
			// we use the down sensor's z as the calculation
			if (contour.carCreateBreak == SingleBubble.SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_CREATE) {
				return (int) Math
						.abs(contour.contourFilter.zPlaneFilterResultList[contour.QIANYING_SENSOR_ID]
								.get(zPlaneSize - 1).z
								- contour.carQianYingZEnd);
			} else {
				return (int) Math
						.abs(contour.contourFilter.zPlaneFilterResultList[contour.QIANYING_SENSOR_ID]
								.get(0).z - contour.carQianYingZEnd);
			}

		}
		return 0;
	}

	public void qianYingAlgoWithGround(Contour contour,
			SingleBubble[] singleBubble) {

		LMSLog.d(DEBUG_TAG, "AAAAA=" + contour.bGuaChe);

		if (contour.bGuaChe) {

			contour.bQianYing = false;

			contour.QIANYING_SENSOR_ID = 0;
			contour.QIANYING_HEIGHT_SENSOR_ID = 0;

			// take down sensor as the qianying reference
			if (!LMSConstValue.fixMethod[0].key.equals("UP_FIX")) {
				contour.bQianYing = true;
				contour.QIANYING_SENSOR_ID = 0;
				contour.QIANYING_HEIGHT_SENSOR_ID = 1;
			}

			if (!LMSConstValue.fixMethod[1].key.equals("UP_FIX")) {
				contour.bQianYing = true;
				contour.QIANYING_SENSOR_ID = 1;
				contour.QIANYING_HEIGHT_SENSOR_ID = 0;
			}

			if (contour.bQianYing) {
				// Both bounds drop by the NVRAM length compensation; with compensation 500 the
				// window is (3000, 7000).
				int Z_START_OFFSET = 3500
						- LMSConstValue.iNvramLengthOutputCompensate.iValue;
				int Z_END_OFFSET = 7500
						- LMSConstValue.iNvramLengthOutputCompensate.iValue;

				for (int i = 0; i < singleBubble[contour.QIANYING_SENSOR_ID].bubble
						.size(); i++) {
					BubbleLine bubbleLine = singleBubble[contour.QIANYING_SENSOR_ID].bubble
							.get(i);
					if ((bubbleLine.length_CurveFitting > Z_START_OFFSET)
							&& (bubbleLine.length_CurveFitting < Z_END_OFFSET)) {

						LMSLog.d(DEBUG_TAG,
								"bubbleLine.length_CurveFitting="
										+ bubbleLine.length_CurveFitting
										+ " bubbleLine.iQianYingNum="
										+ bubbleLine.iQianYingNum);
						// The first bubble line in the window with fewer than 10 QianYing points
						// gives carQianYingZEnd. If none qualifies, the earlier value remains and
						// still feeds the length.
						if (bubbleLine.iQianYingNum < 10) {
							contour.carQianYingZEnd = bubbleLine.length_CurveFitting;
							break;
						}
					}
				}

				// Takes the start from the first bubble of the chosen sensor, so that sensor must
				// have at least one bubble line.
				contour.carQianYingZStart = singleBubble[contour.QIANYING_SENSOR_ID].bubble
						.get(0).length_CurveFitting;

				contour.carQianYingLength = determineCarQianYingLengthGroundFix(contour);
			} else {
				contour.carQianYingZEnd = 0;
			}
		}
	}

	/**
	 * Counts the points between filterStartPoint and filterEndPoint (end exclusive) whose x lies
	 * strictly between -rightWindow and leftWindow and whose height from getHeight lies strictly
	 * between 65 and 1000.
	 */
	public int groundFixGetQianYingNum(int sensorID) {

		int iQianYingNum = 0;
		int leftWindow = LMSConstValue.getLeftWindow(sensorID);
		int rightWindow = LMSConstValue.getRightWindow(sensorID);
		LMSConstValue.getHeightWindow(sensorID);

		int loopStart = LMSConstValue.filterStartPoint[sensorID];
		int loopEnd = LMSConstValue.filterEndPoint[sensorID];

		for (int i = loopStart; i < loopEnd; i++) {
			if ((WidthHeightDetectAlgorithm.carDistanceX[sensorID][i] > -rightWindow)
					&& (WidthHeightDetectAlgorithm.carDistanceX[sensorID][i] < leftWindow)
					&& (LMSConstValue.getHeight(sensorID,
							WidthHeightDetectAlgorithm.carDistanceY[sensorID][i]) > 65)
					&& (LMSConstValue.getHeight(sensorID,
							WidthHeightDetectAlgorithm.carDistanceY[sensorID][i]) < 1000)) {

				iQianYingNum++;
			}
		}
		return iQianYingNum;
	}

	/**
	 * Uses the same window as groundFixGetQianYingNum but a height band of (25, 80). It stops at
	 * the first matching point.
	 */
	public static boolean groundFixIsCarAxle(int sensorID) {

		int leftWindow = LMSConstValue.getLeftWindow(sensorID);
		int rightWindow = LMSConstValue.getRightWindow(sensorID);
		LMSConstValue.getHeightWindow(sensorID);

		int loopStart = LMSConstValue.filterStartPoint[sensorID];
		int loopEnd = LMSConstValue.filterEndPoint[sensorID];

		for (int i = loopStart; i < loopEnd; i++) {
			if ((WidthHeightDetectAlgorithm.carDistanceX[sensorID][i] > -rightWindow)
					&& (WidthHeightDetectAlgorithm.carDistanceX[sensorID][i] < leftWindow)
					&& (LMSConstValue.getHeight(sensorID,
							WidthHeightDetectAlgorithm.carDistanceY[sensorID][i]) > 25)
					&& (LMSConstValue.getHeight(sensorID,
							WidthHeightDetectAlgorithm.carDistanceY[sensorID][i]) < 80)) {
				return true;
			}
		}
		return false;
	}

	// get the qianyingzstart/qianyingzend
	// we use the lightcurtain's continuity
	public void qianYingAlgoWithLightCurtain(Contour contour) {

		// Runs only when sensor type 10 is one of the two listed kinds and the car type is GUACHE
		// or ZZZ_GC.
		if ((LMSConstValue.getSensorType(10)
				.equals("LIGHT_CURTAIN") || LMSConstValue
				.getSensorType(10).equals(
						"XZY_1600"))
				&& (CarTypeAdapter.carEnumType.key
						.equals("CAR_TYPE_GUACHE")||CarTypeAdapter.carEnumType.key
						.equals("CAR_TYPE_ZZZ_GC"))) {
			contour.bQianYing = true;
			int iTuoEnd = 8500;

			LMSLog.d(DEBUG_TAG, "contour.carGuaCheZ=" + contour.carGuaCheZ);

			// for get qian ying

			boolean bValidQianYing = false;
			int iLastIndex = 0;

			List<LightCurtainCarInLine> lightCurtainQianYingList = new ArrayList<LightCurtainCarInLine>();

			int size = contour.lightCurtainCarInLineList.size();

			for (int i = 0; i < size; i++) {
				int iAdjustIndex = WidthHeightDetectRunnable
						.iGetLoopIndexWithCarBacking(contour, size, i);

				LightCurtainCarInLine lightCurtainCarInLine = contour.lightCurtainCarInLineList
						.get(iAdjustIndex);

				// first continuous scan marks the qian ying start
				if (!bValidQianYing
						&& (i > 0)
						&& (new LineFitting().bScanCounterContinued_Get(10,
								contour.lightCurtainCarInLineList
										.get(iLastIndex).iScanCounter,
								lightCurtainCarInLine.iScanCounter))) {
					bValidQianYing = true;
					// set qian ying zstart
					contour.carQianYingZStart = contour.lightCurtainCarInLineList
							.get(iLastIndex).length_CurveFitting;
				}

				// This update comes after the check, so the next iteration compares against the
				// line just visited. It stores the adjusted index, not the loop index.
				iLastIndex = iAdjustIndex;

				// take qian ying part
				if ((lightCurtainCarInLine.length_CurveFitting > (iTuoEnd - 4000))
						&& (lightCurtainCarInLine.length_CurveFitting < iTuoEnd)) {
					lightCurtainQianYingList.add(lightCurtainCarInLine);
				}
			}

			for (int i = 0; i < lightCurtainQianYingList.size(); i++) {
				int iQianYingNum = getIQianYingNum(false,
						lightCurtainQianYingList, i);

				LMSLog.d(DEBUG_TAG, "iQianYingNum=" + iQianYingNum
						+ " length="
						+ lightCurtainQianYingList.get(i).length_CurveFitting);

				// The first collected line with fewer than 3 lit beams in the height band marks
				// carQianYingZEnd.
				if (iQianYingNum < 3) {
					contour.carQianYingZEnd = lightCurtainQianYingList.get(i).length_CurveFitting;
					break;
				}
			}

			// If either end was never found in this call, the length uses whatever the fields
			// already held.
			if (contour.lightCurtainCarInLineList.size() > 0) {
				contour.carQianYingLength = Math
						.abs(contour.carQianYingZStart
								- contour.carQianYingZEnd);
				LMSLog.d(DEBUG_TAG, "carQianYingZStart="
						+ contour.carQianYingZStart);
				LMSLog.d(DEBUG_TAG, "carQianYingZEnd="
						+ contour.carQianYingZEnd);
				LMSLog.d(DEBUG_TAG, "carQianYingLength="
						+ contour.carQianYingLength);
			}
		}
	}

	/**
	 * Returns contourFilter.iZEnd minus carGuaCheZ, truncated to int, in both carCreateBreak
	 * cases. For example 15000 − 9120.5 gives 5879. It returns 0 when bGuaChe is false.
	 */
	public int determineCarGuacheLength(Contour contour) {
		if (contour.bGuaChe) {
			contour.contourFilter.zPlaneFilterResultList[contour.GUA_SENSOR_ID]
					.size();
			if (contour.carCreateBreak == SingleBubble.SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_CREATE) {
				return (int) (contour.contourFilter.iZEnd
						- contour.carGuaCheZ);
			} else {
				return (int) (contour.contourFilter.iZEnd
						- contour.carGuaCheZ);
			}
		}

		return 0;
	}

	int getIQianYingNum(boolean bLog,
			List<LightCurtainCarInLine> lightCurtainQianYingList, int i) {
		LightCurtainCarInLine qianYing = lightCurtainQianYingList.get(i);

		if (bLog) {
			LMSLog.d(DEBUG_TAG, "qianYing.length_CurveFitting="
					+ qianYing.length_CurveFitting);
		}

		int iTuoNum = 0;
		for (int j = 0; j < LMSConstValue.iLPNum; j++) {

			// Beam j sits at yLPStart + (iLPNum − j)·yLPStep, so a larger j gives a lower height.
			// With start 0, 100 beams and step 10, j=0 is at 1000 and j=99 at 10.
			int height = LMSConstValue.yLPStart
					+ (LMSConstValue.iLPNum - j)
					* LMSConstValue.yLPStep;

			// Only beams from 300 to 1100 inclusive are counted.
			if (!((height < 300) || ((height > 1100)))) {
				if (qianYing.bLightCurtainLightStatus[j]) {
					iTuoNum++;
				}
				if (bLog) {
					LMSLog.d(DEBUG_TAG, "qianYIng height=" + height + ":["
							+ j + "]="
							+ qianYing.bLightCurtainLightStatus[j]);
				}
			}
		}
		if (bLog) {
			LMSLog.d(DEBUG_TAG, "iTuoNum=" + iTuoNum);
		}

		return iTuoNum;
	}

	/**
	 * Subtracted from each chosen light-curtain length in getIGuaChe_ZZZ_QC_GC. It is a public
	 * static field, so any change applies to every instance.
	 */
	public static int ZZZ_QC_XIAO_LENGTH = 140;

	/**
	 * Sets the shared yXiaoStart/yXiaoEnd to 300/600 and collects the lines with length strictly
	 * between 8000 and 12000. The line with the smallest getIXiaoNum count gives carGuaCheZ, minus
	 * ZZZ_QC_XIAO_LENGTH.
	 */
	public void getIGuaChe_ZZZ_QC_GC(Contour contour) {

		int iXiaoStart = 8000;
		int iXiaoEnd = 12000;
		LMSConstValue.yXiaoStart = 300;
		LMSConstValue.yXiaoEnd = 600;

		List<LightCurtainCarInLine> lightCurtainXZJList = new ArrayList<LightCurtainCarInLine>();

		int size = contour.lightCurtainCarInLineList.size();

		for (int i = 0; i < size; i++) {
			int iAdjustIndex = WidthHeightDetectRunnable
					.iGetLoopIndexWithCarBacking(contour, size, i);

			LightCurtainCarInLine lightCurtainCarInLine = contour.lightCurtainCarInLineList
					.get(iAdjustIndex);
			if ((lightCurtainCarInLine.length_CurveFitting > iXiaoStart)
					&& (lightCurtainCarInLine.length_CurveFitting < iXiaoEnd)) {
				lightCurtainXZJList.add(lightCurtainCarInLine);
			}
		}

		int iXiaoNumMin = 500000;
		for (int i = 0; i < lightCurtainXZJList.size(); i++) {
			int iXiaoNum = new CarAlgorithmXiao().getIXiaoNum(false,
					lightCurtainXZJList, i);

			LMSLog.d(DEBUG_TAG, "iXiaoNum=" + iXiaoNum + " length="
					+ lightCurtainXZJList.get(i).length_CurveFitting);

			// A strict comparison keeps the earliest line on ties. carGuaCheIndex then indexes
			// this filtered list, not the z-planes. An empty list leaves the contour unchanged and
			// the logged minimum at 500000.
			if (iXiaoNum < iXiaoNumMin) {
				iXiaoNumMin = iXiaoNum;
				contour.carGuaCheIndex = i;
				contour.carGuaCheZ = lightCurtainXZJList.get(i).length_CurveFitting;
				contour.carGuaCheZ = contour.carGuaCheZ - ZZZ_QC_XIAO_LENGTH;
			}
		}

		LMSLog.d(DEBUG_TAG, "iXiaoNumMin=" + iXiaoNumMin);
		LMSLog.d(DEBUG_TAG, "contour.carGuaCheZ=" + contour.carGuaCheZ);
	}

	// the zplane is from zstart to xia ying
	public void qianYingHeight(Contour contour) {
		if (contour.bQianYing) {
			ArrayList<ThreeDPoint> heightList = new ArrayList<ThreeDPoint>();
			int heightStart = -500000;
			int heightEnd = (int) contour.carQianYing_TuQiZEnd;
			new CarAlgorithmHeight().generateHeightList(contour, heightList,
					heightStart, heightEnd);

			ComparatorThreeDPointHeight comparatorThreeDPointHeight = new ComparatorThreeDPointHeight();
			Collections.sort(heightList, comparatorThreeDPointHeight);

			contour.heightMaxPointQianYing = new CarAlgorithmHeight()
					.heightFilter(false, contour.QIANYING_HEIGHT_SENSOR_ID,contour,
					heightList);

			contour.carQianYingHeight = contour.heightMaxPointQianYing.maxValue;

			LMSLog.d(DEBUG_TAG, "heightList contour.carQianYingHeight="
					+ contour.carQianYingHeight);
		} else {
			contour.carQianYingHeight = 0;
		}
	}

	void preFittingCarGuaCheHeight(Contour contour) {

		// here we just use the guache sensor
		int sensorID = contour.GUA_SENSOR_ID;

		// fit from the qian ying tu qi end onward
		int zStart = (int) contour.carQianYing_TuQiZEnd;
		// Fits over 6000 of z starting at the QianYing end, with no width limit (±500000).
		int zEnd = (int) (contour.carQianYing_TuQiZEnd + 6000);

		ArrayList<MaxPoint> heightMaxList = new MaxPoint()
				.generateMiddleLineHeight(contour, sensorID, zStart, zEnd,
						-500000,
						500000, true);

		if (heightMaxList.size() > 0) {
			// notice the 100mm
			new MaxPoint().preFittingMaxPoint(heightMaxList, 100, false);

			double[] lineFittingParam = new MaxPoint()
					.fittingHeight(heightMaxList);

			// fittingHeight returns slope A, intercept B and the valid x range, in that order. The
			// line is y = B + A·z, and A=0.01 gives an angle of about 0.573 degrees.
			double A = lineFittingParam[0];
			double B = lineFittingParam[1];

			contour.dGuacheLeanA = A;
			contour.dGuacheLeanB = B;
			contour.dGuacheLeanAngle = Math.toDegrees(Math.atan(contour.dGuacheLeanA));

			LMSLog.d(DEBUG_TAG, "preFittingCarGuaCheHeight A=" + A + " B=" + B);
			LMSLog.d(DEBUG_TAG, "preFittingCarGuaCheHeight angle="
					+ contour.dGuacheLeanAngle);
			LMSLog.d(DEBUG_TAG, "preFittingCarGuaCheHeight validXBegin="
					+ lineFittingParam[2] + " validXEnd=" + lineFittingParam[3]);

			// this is used for multi guache(big guache),we want fit the guache
			// when drop, when more than 80 below the line

			int y = 0;
			for (int i = 0; i < heightMaxList.size(); i++) {
				MaxPoint maxPointListLine = heightMaxList.get(i);

				y = (int) (B + A * maxPointListLine.z);
				// A point counts as invalid when it lies more than 80 below the fitted line. For a
				// line value of 1500, an iMax of 1410 is invalid and 1430 stays valid.
				if (maxPointListLine.iMax
						- y < -80) {
					maxPointListLine.bValid = false;
				} else {
					maxPointListLine.bValid = true;
				}
				LMSLog.d(DEBUG_TAG, "loop:" + i + " X=" + maxPointListLine.z
						+ " iMax=" + maxPointListLine.iMax + " y=" + y + " "
						+ maxPointListLine.bValid);
			}

			// get the big guache down index
			boolean bStart = false;
			float zStart100mm = 0;
			contour.zDownPoint = 0;
			// Scans backward. The highest-index valid point fixes zStart100mm, and the first
			// invalid point further back whose z is more than 1000 below it becomes zDownPoint.
			// Invalid points closer than that are passed over.
			for (int i = heightMaxList.size() - 1; i >= 0; i--) {
				MaxPoint maxPointListLine = heightMaxList.get(i);

				if (maxPointListLine.bValid) {
					if (!bStart) {
						zStart100mm = maxPointListLine.z;
					}
					bStart = true;
				} else {
					if (bStart && (zStart100mm - maxPointListLine.z) > 1000) {
						contour.zDownPoint = maxPointListLine.z;
						break;
					}
				}
			}

			// yDownPoint comes from the fitted line, not from a measured point. When no drop was
			// found, zDownPoint is 0, so yDownPoint equals B.
			contour.yDownPoint = (int) (B + A * contour.zDownPoint);

			LMSLog.d(DEBUG_TAG, "zDownPoint=" + contour.zDownPoint
					+ " yDownPoint=" + contour.yDownPoint);
		}

	}

	/**
	 * Applies the lean line at carGuaCheZ: yOffset is B minus (B + A·z), which is −A·z truncated.
	 * With A −0.02 and z 9000, yOffset is 180 and the height drops by 180. It relies on
	 * dGuacheLeanA/B set by preFittingCarGuaCheHeight.
	 */
	public void fittingCarGuaCheHeight(Contour contour) {

		if (contour.bGuaChe) {
			int yGuacheStart = (int) (contour.dGuacheLeanB + contour.dGuacheLeanA
					* contour.carGuaCheZ);

			int yOffset = (int) (contour.dGuacheLeanB - yGuacheStart);

			LMSLog.d(DEBUG_TAG, "yOffset=" + yOffset);

			contour.carGuaCheHeight = contour.carGuaCheHeightLeanOriginal
					- yOffset;

		}

	}

	public enum enumGuaCheType {
		CHELAN_GUACHE, LOW_GUACHE, HIGH_GUACHE,
	}

	/**
	 * guaCheAlgo assigns this only in its general branch. It is an instance field, so on other
	 * paths it keeps the value from an earlier call.
	 */
	enumGuaCheType guaCheType;

}
