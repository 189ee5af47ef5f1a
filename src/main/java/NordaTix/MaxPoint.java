/*
 * Builds per-z-plane extreme values from a sensor's filtered side points, removes outliers, and
 * fits a straight line through what remains. The two generators walk every z plane fetched through
 * WidthHeightDetectRunnable.iGetZPlaneWithCarBacking and keep planes whose z lies in [zStart,
 * zEnd]. For each kept plane they record one MaxPoint holding the value, the z and valid=true.
 * preFittingMaxPoint then clears bValid on outliers in place, and fittingHeight regresses iMax on
 * z over the points still valid, so it is meant to run after that pruning step. The valid flag is
 * the only state passed between these steps.
 */
package NordaTix;

import SensorBase.LMSLog;

import java.util.ArrayList;

import layer.algorithmLayer.Contour;
import layer.algorithmLayer.ThreeDPoint;
import layer.algorithmLayer.ZPlane;

/**
 * 采样线上的最大点, 有x值,z值,和是否有效三个属性<br>
 *
 */
public class MaxPoint {
    private final String DEBUG_TAG = "MaxPoint";

    /**
     * 最大值
     */
    public int iMax;
    /**
     * z of the plane the value came from, cast to int; fittingHeight uses it as the regression's
     * x.
     */
    public int z;

    /**
     * 有效与否标志
     */
    public boolean bValid;

    /**
     * Creates a new instance of MaxPoint
     */
    public MaxPoint(int _iMax, int _z, boolean _bValid) {
        iMax = _iMax;
        z = _z;
        bValid = _bValid;
    }

    /**
     * Leaves iMax and z at 0 and bValid false, Java's defaults.
     */
    public MaxPoint() {
    }

    /**
     * 生成中部最大数据
     */
    public ArrayList<MaxPoint> generateMiddleLineHeight(Contour contour, int sensorID, int zStart, int zEnd,
            int xMin, int xMax, boolean bMax) {
        int zPlaneSize = contour.contourFilter.zPlaneFilterResultList[sensorID].size();
        ThreeDPoint threeDPoint;
        int iHeightMax;
        int i;
        ArrayList<MaxPoint> middleHeightMaxList = new ArrayList<MaxPoint>();
        // Planes are visited in index order, so the list follows that order and holds one entry
        // per plane in range.
        for (int zPlaneLoop = 0; zPlaneLoop < zPlaneSize; zPlaneLoop++) {
            ZPlane zPlane = WidthHeightDetectRunnable.iGetZPlaneWithCarBacking(contour, sensorID, zPlaneSize, zPlaneLoop);
            if (zPlane.z < zStart || zPlane.z > zEnd) {
                continue;
            }
            // Because of these seeds, a plane with no qualifying point still yields an entry,
            // marked valid, that holds 0 in max mode or 500000 in min mode.
            if (bMax) {
                iHeightMax = 0;
            } else {
                iHeightMax = 500000;
            }
            for (i = zPlane.startIndex; i < zPlane.endIndex; i++) {
                threeDPoint = contour.contourFilter.threeDPointListSide[sensorID].get(i);
                // Only region 0 points with x strictly between xMin and xMax count, and y is cast
                // to int before comparing.
                if (threeDPoint.region == 0 && threeDPoint.x < xMax && threeDPoint.x > xMin) {
                    if (bMax) {
                        if (iHeightMax < (int) threeDPoint.y) {
                            iHeightMax = (int) threeDPoint.y;
                        }
                    } else {
                        if (iHeightMax > (int) threeDPoint.y) {
                            iHeightMax = (int) threeDPoint.y;
                        }
                    }
                }
            }
            MaxPoint heightMax = new MaxPoint(iHeightMax, (int) zPlane.z, true);
            middleHeightMaxList.add(heightMax);
        }
        return middleHeightMaxList;
    }

    /**
     * 生成宽度最大数据
     */
    public ArrayList<MaxPoint> generateWidthMax(Contour contour, int sensorID, int zStart, int zEnd, boolean bMinSide) {
        int zPlaneSize = contour.contourFilter.zPlaneFilterResultList[sensorID].size();
        ThreeDPoint threeDPoint;
        int iWidthMax;
        int i;
        ArrayList<MaxPoint> widthMaxList = new ArrayList<MaxPoint>();
        for (int zPlaneLoop = 0; zPlaneLoop < zPlaneSize; zPlaneLoop++) {
            ZPlane zPlane = WidthHeightDetectRunnable.iGetZPlaneWithCarBacking(contour, sensorID, zPlaneSize, zPlaneLoop);
            if (zPlane.z < zStart || zPlane.z > zEnd) {
                continue;
            }
            // Both modes start from 0, so with bMinSide the value only drops when some x is
            // negative; e.g. x values 30, -12, -40 give -40, while 30 and 12 give 0.
            iWidthMax = 0;
            for (i = zPlane.startIndex; i < zPlane.endIndex; i++) {
                threeDPoint = contour.contourFilter.threeDPointListSide[sensorID].get(i);
                // Only region 0 points count; unlike the height generator there is no x window.
                if (threeDPoint.region == 0) {
                    if (!bMinSide) {
                        if (iWidthMax < (int) threeDPoint.x) {
                            iWidthMax = (int) threeDPoint.x;
                        }
                    } else {
                        if (iWidthMax > (int) threeDPoint.x) {
                            iWidthMax = (int) threeDPoint.x;
                        }
                    }
                }
            }
            MaxPoint widthMax = new MaxPoint(iWidthMax, (int) zPlane.z, true);
            widthMaxList.add(widthMax);
        }
        return widthMaxList;
    }

    /**
     * 最大数据有效性前处理
     */
    public void preFittingMaxPoint(ArrayList<MaxPoint> maxPointList, final int OFFSET, boolean bLog) {
        MaxPoint maxPointListLine;
        int yMean = 0;
        int ySum;
        int loop = 0;
        int validSize;
        int loopSize;
        loopSize = maxPointList.size();
        // Each pass averages the valid values, finds the valid point farthest from that integer
        // mean, and invalidates it if its distance exceeds OFFSET; passes repeat until none
        // exceeds it or no valid point remains. Example with OFFSET 20: 100, 102, 98, 200 give
        // mean 125, so 200 (75 away) is cleared; the next mean is 100, the largest distance is 2,
        // and the loop ends.
        do {
            ySum = 0;
            validSize = 0;
            int i;
            for (i = 0; i < loopSize; i++) {
                maxPointListLine = maxPointList.get(i);
                if (maxPointListLine.bValid) {
                    ySum = ySum + maxPointListLine.iMax;
                    validSize ++;
                }
                if (bLog) {
                    LMSLog.d(DEBUG_TAG, "ALL:" + loop + " X=" + maxPointListLine.z +
                            " y=" + maxPointListLine.iMax + " " + maxPointListLine.bValid);
                }
            }
            loop++;
            if (validSize <= 0) {
                break;
            }
            yMean = ySum / validSize;
            if (bLog) {
                LMSLog.d(DEBUG_TAG, "yMean=" + yMean);
            }
            int iMaxOffsetIndex = 0;
            int iMaxOffset = 0;
            for (i = 0; i < loopSize; i++) {
                MaxPoint heightMaxLine = maxPointList.get(i);
                if (heightMaxLine.bValid) {
                    // The strict comparison keeps the earliest index on a tie; when every valid
                    // value equals the mean, iMaxOffset stays 0 and the loop stops.
                    if (Math.abs(yMean - heightMaxLine.iMax) > iMaxOffset) {
                        iMaxOffsetIndex = i;
                        iMaxOffset = Math.abs(yMean - heightMaxLine.iMax);
                    }
                }
            }
            if (iMaxOffset > OFFSET) {
                // Only one point is cleared per pass, so the mean is recomputed before the next
                // rejection.
                maxPointList.get(iMaxOffsetIndex).bValid = false;
            } else {
                break;
            }
        } while (true);
    }

    /**
     * 直线拟合 获得直线斜率和截距
     * 最小二乘法，即一元线性回归
     * Ax+B = y
     * A = (N*(∑xi*yi)-(∑xi)*(∑yi))/(N*∑xi*xi)-(∑xi)*(∑xi))
     * B = (1/N)*(∑yi-b*∑xi)
     * @return [0] = A, [1] = B, [2] = 第一个有效点的z, [3] = 最后一个有效点的z
     */
    public double[] fittingHeight(ArrayList<MaxPoint> maxPointList) {
        MaxPoint maxPointListLine;
        MaxPoint heightMaxLine;
        double xmean = 0, ymean = 0;
        int i;
        int validSize = 0;
        int loopSize = maxPointList.size();
        boolean bBegin = true;
        int validXBegin = 0;
        int validXEnd = 0;
        // The first pass sums z and iMax over valid points and records the z of the first and last
        // valid ones; with a single valid point, validXEnd stays 0.
        for (i = 0; i < loopSize; i++) {
            maxPointListLine = maxPointList.get(i);
            if (maxPointListLine.bValid) {
                long x = maxPointListLine.z;
                long y = maxPointListLine.iMax;
                xmean = xmean + x;
                ymean = ymean + y;
                validSize++;
                if (bBegin) {
                    bBegin = false;
                    validXBegin = (int) x;
                } else {
                    validXEnd = (int) x;
                }
            }
        }
        // 求均值
        xmean = xmean / validSize;
        ymean = ymean / validSize;
        double sumx2 = 0; // 保存每个数据值与所有数据值之平均值之差的平方值的和即∑(xi - xmean)^2
        double sumxy = 0; // 保存每个数据点的（xi -xmean）*（yi-ymean）的和即∑(xi-xmean)*(yi-ymean)
        // Sums are taken about the means, which gives the same slope as the formula above.
        // Example: points (z=0, 10) and (z=10, 30) give means 5 and 20, sumx2 50 and sumxy 100, so
        // A = 2 and B = 20 - 2*5 = 10.
        for (i = 0; i < loopSize; i++) {
            heightMaxLine = maxPointList.get(i);
            if (heightMaxLine.bValid) {
                long x = heightMaxLine.z;
                long y = heightMaxLine.iMax;
                sumx2 = sumx2 + (x - xmean) * (x - xmean);
                sumxy = sumxy + (y - ymean) * (x - xmean);
            }
        }
        double A = sumxy / sumx2;
        double B = ymean - A * xmean;
        return new double[] {A, B, validXBegin, validXEnd};
    }
}
