/*
 * Builds each contour's filtered point data from the per-sensor bubbles. For each sensor it resets
 * the point, z-plane and region lists, and turns every bubble line into 3D points in one list. It
 * records each line's index range as a z plane and, when filtering is on, moves isolated points
 * into a noise region. A second entry point drops light-curtain frames with an invalid fitted
 * length from the shared static list.
 */
package algorithmLayer;

import java.util.Iterator;

import NordaTix.LightCurtainAlgorithm;

import SensorBase.LMSConstValue;
import SensorBase.LMSConstValue.enumDetectType;

import layer.algorithmLayer.BubbleLine;
import layer.algorithmLayer.Contour;
import layer.algorithmLayer.ContourFilter;
import layer.algorithmLayer.CoutourRegion;
import layer.algorithmLayer.LightCurtainCarInLine;
import layer.algorithmLayer.ThreeDPoint;
import layer.algorithmLayer.ZPlane;

/**
 * 轮廓滤波: 由各传感器的气泡生成三维点、z平面和区域
 */
public class ContourFilterAlgorithm {
	final int POINT_INVALID = 500000;
	final int NEIGHBOUR_DISTANCE = 200;//与相邻点都超过该距离的点为噪点

	public void coutourFilterRadar(Contour contour) {
		ContourFilter contourFilter = contour.contourFilter;
		boolean bWH2 = LMSConstValue.defaultDetectType == enumDetectType.WH2_L1_SAME
				|| LMSConstValue.defaultDetectType == enumDetectType.WH2_L1_DIF
					|| LMSConstValue.defaultDetectType == enumDetectType.WH2_L2_SAME;
		// Lists are cleared and region0 added even for sensors without a bubble, so every sensor
		// slot ends with at least that first region.
		for (int sensorID = 0; sensorID < contour.whBubble.length; sensorID++) {
			CoutourRegion region0 = new CoutourRegion();
			CoutourRegion regionNoise = new CoutourRegion();
			regionNoise.region = 1;
			contourFilter.threeDPointListSide[sensorID].clear();
			contourFilter.zPlaneFilterResultList[sensorID].clear();
			contourFilter.regionListSide[sensorID].clear();
			contourFilter.regionListSide[sensorID].add(region0);
			if (contour.whBubble[sensorID] == null) {
				continue;
			}
			//WH2: 转到长条扫描仪的横向坐标
			int xOffset = 0;
			if (bWH2) {
				// In WH2 modes, x is shifted into the long scanner's frame. With iNvramLRDistance
				// 3000 and longWH0Distance 800, sensor 0 shifts by -800 and sensor 1 by 2200.
				xOffset = sensorID == 0 ? -LMSConstValue.longWH0Distance : LMSConstValue.iNvramLRDistance.iValue - LMSConstValue.longWH0Distance;
			}
			for (BubbleLine line : contour.whBubble[sensorID].bubble) {
				ZPlane zPlane = new ZPlane();
				zPlane.z = line.length_CurveFitting;
				zPlane.length_CurveFitting = line.length_CurveFitting;
				// startIndex is inclusive and endIndex exclusive within threeDPointListSide, so a
				// line with no valid points gives an empty plane.
				zPlane.startIndex = contourFilter.threeDPointListSide[sensorID].size();
				for (int i = line.beginIndex; i <= line.endIndex; i++) {
					// Invalid points are skipped before an index is assigned, so point indices
					// stay equal to list positions.
					if (line.x[i] == POINT_INVALID) {
						continue;
					}
					int index = contourFilter.threeDPointListSide[sensorID].size();
					ThreeDPoint point = new ThreeDPoint(sensorID, index, line.x[i] + xOffset, line.y[i], line.length_CurveFitting);
					contourFilter.threeDPointListSide[sensorID].add(point);
				}
				zPlane.endIndex = contourFilter.threeDPointListSide[sensorID].size();
				contourFilter.zPlaneFilterResultList[sensorID].add(zPlane);

				for (int i = zPlane.startIndex; i < zPlane.endIndex; i++) {
					ThreeDPoint point = contourFilter.threeDPointListSide[sensorID].get(i);
					// A point becomes noise only when neither same-plane neighbour lies within 200
					// by |dx| + |dy|; a lone point in a one-point plane has no neighbours, so it
					// is noise whenever filtering is on.
					if (contourFilter.bCoutourFilter && !bNear(contourFilter, sensorID, zPlane, point, i - 1) && !bNear(contourFilter, sensorID, zPlane, point, i + 1)) {
						point.region = regionNoise.region;
						regionNoise.index.add(i);
					} else {
						region0.index.add(i);
					}
				}
			}
			if (regionNoise.index.size() > 0) {
				contourFilter.regionListSide[sensorID].add(regionNoise);
			}
		}
	}

	boolean bNear(ContourFilter contourFilter, int sensorID, ZPlane zPlane, ThreeDPoint point, int i) {
		// Neighbours outside the plane's range count as not near, so planes never link across
		// lines.
		if (i < zPlane.startIndex || i >= zPlane.endIndex) {
			return false;
		}
		ThreeDPoint neighbour = contourFilter.threeDPointListSide[sensorID].get(i);
		return Math.abs(neighbour.x - point.x) + Math.abs(neighbour.y - point.y) < NEIGHBOUR_DISTANCE;
	}

	/**
	 * 光幕轮廓: 去掉长度拟合无效的光幕帧
	 */
	public void coutourLightCurtain(Contour contour) {
		Iterator<LightCurtainCarInLine> iterator = LightCurtainAlgorithm.lightCurtainCarInLineList.iterator();
		while (iterator.hasNext()) {
			// Removes through the iterator from LightCurtainAlgorithm's static list, not from
			// contour.lightCurtainCarInLineList.
			if (iterator.next().length_CurveFitting >= POINT_INVALID) {
				iterator.remove();
			}
		}
	}
}
