/*
 * Turns one sensor's parsed scan distances into runs of points that look like a vehicle, and
 * corrects the edge positions of those runs. All results live in static arrays indexed by
 * sensorID, sized for 10 sensors and 721 scan indices. invalidPointFilter runs first: it copies
 * the parsed X, Y and R distances into carDistanceX/Y/R and replaces short readings with the
 * 500000 marker. getContinuousBlock then reads those copies to record each run's index range, the
 * first and last index whose height passes the threshold, and how many unmarked points lead and
 * trail the run. leftEdgeFilter and rightEdgeFilter read the same copies near a start or end index
 * to find a sharp jump, then store a correction amount and coordinate.
 */
package NordaTix;

import CarDetect.CarDetectSetting;

import SensorBase.LMSConstValue;
import SensorBase.LMSLog;

import layer.algorithmLayer.ParseLMSAckCommand;

public class WidthHeightDetectAlgorithm {
    private static final String DEBUG_TAG = "WidthHeightDetectAlgorithm";
    public static final boolean WINDOW_FILTER = true;

    /************************************************* 车辆分类辅助参数 *************************************************************/
    /*
     * 判断不同车型的高度基准値
     */
    public final static int CAR_HEIGHT_STANDARD = 200;

    public final static int CAR_WIDTH_STANDARD = 100;

    public static int[] carArrayCount = new int[10];

    public final static int TWO_POINT_Y_DISTANCE = 200;

    /**
     * Per-sensor copies of the parsed X, Y and range values, filled by invalidPointFilter; 500000
     * marks a dropped point, and indices outside the filter range keep whatever was written
     * before.
     */
    public static int[][] carDistanceX = new int[10][721];

    public static int[][] carDistanceY = new int[10][721];

    public static int[][] carDistanceR = new int[10][721];

    // 声明全局变量
    public static float[] xLeftRepay = new float[10];

    /**
     * Edge results written by leftEdgeFilter and rightEdgeFilter: the corrected index goes in the
     * Coor arrays and the correction amount in the Repay arrays.
     */
    public static int[] xLeftRepayCoor = new int[10];

    public static float[] xRightRepay = new float[10];

    public static int[] xRightRepayCoor = new int[10];

    static boolean bValid = false;

    /**
     * Turns on the debug logging in the edge filters.
     */
    public static boolean[] bDebugCarPoint = new boolean[10];

    static boolean bDebugCarDeep = false;

    public static int[] bDebugCarDeepCount = new int[10];

    /**
     * Number of finished runs for the sensor, and also the slot that the run being built is
     * written into.
     */
    public static int[] continuousBlockCount = new int[10];

    /**
     * Start and end scan index of each run, kept in ascending order by addContinuousBlock.
     */
    public static int[][][] continuousBlock = new int[10][LMSConstValue.MAX_CONTINUOUS_BLOCK][2];

    /**
     * End index minus start index, so a one-point run stores 0.
     */
    public static int[][] continuousBlockPointNum = new int[10][LMSConstValue.MAX_CONTINUOUS_BLOCK];

    /**
     * Count of unmarked points from the run's start (and, in validContinuousNumEnd, back from its
     * end) up to the first 500000 marker.
     */
    public static int[][] validContinuousNumBegin = new int[10][LMSConstValue.MAX_CONTINUOUS_BLOCK];

    public static int[][] validContinuousNumEnd = new int[10][LMSConstValue.MAX_CONTINUOUS_BLOCK];

    /**
     * First and last index in the run whose height passes VALID_THING_HEIGHT, or -1 for both when
     * no point passes.
     */
    public static int[][] validCarPointBegin = new int[10][LMSConstValue.MAX_CONTINUOUS_BLOCK];

    public static int[][] validCarPointEnd = new int[10][LMSConstValue.MAX_CONTINUOUS_BLOCK];

    /**
     * 对无效点进行对点过滤
     * @param sensorID : 哪个传感器
     * @param dataLength : 数据长度
     */
    public static void invalidPointFilter(int sensorID, int dataLength) {

        // Only indices in [filterStartPoint, filterEndPoint) of this sensor are written.
        int loopStart = LMSConstValue.filterStartPoint[sensorID];
        int loopEnd = LMSConstValue.filterEndPoint[sensorID];

        for (int i = loopStart; i < loopEnd; i++) {
            // 距离小于500 直接置为500000
            if (LMSConstValue.fixMethod[sensorID].key.equals("UP_FIX")
                    && CarDetectSetting.carDetectSetting.widthHeightDetectRunnable[sensorID].dataParseLineAlgorithm.distanceR[i] < 500) {
                // All three values get the marker, so the point reads as dropped whichever of R, X
                // or Y is checked; getContinuousBlock tests R against 500000.
                carDistanceR[sensorID][i] = 500000;
                carDistanceX[sensorID][i] = 500000;
                carDistanceY[sensorID][i] = 500000;
            } else {
                // Readings under a fix method other than UP_FIX, and UP_FIX readings of 500 or
                // more, are copied unchanged.
                carDistanceR[sensorID][i] = CarDetectSetting.carDetectSetting.widthHeightDetectRunnable[sensorID].dataParseLineAlgorithm.distanceR[i];
                carDistanceX[sensorID][i] = CarDetectSetting.carDetectSetting.widthHeightDetectRunnable[sensorID].dataParseLineAlgorithm.distanceX[i];
                carDistanceY[sensorID][i] = CarDetectSetting.carDetectSetting.widthHeightDetectRunnable[sensorID].dataParseLineAlgorithm.distanceY[i];
            }
        }
    }

    /**
     * 添加连续区间
     */
    static void addContinuousBlock(int i, int sensorID) {
        // The swap keeps the start index no greater than the end before the length is taken.
        if (continuousBlock[sensorID][continuousBlockCount[sensorID]][1] < continuousBlock[sensorID][continuousBlockCount[sensorID]][0]) {
            int tmp = continuousBlock[sensorID][continuousBlockCount[sensorID]][1];
            continuousBlock[sensorID][continuousBlockCount[sensorID]][1] = continuousBlock[sensorID][continuousBlockCount[sensorID]][0];
            continuousBlock[sensorID][continuousBlockCount[sensorID]][0] = tmp;
        }
        continuousBlockPointNum[sensorID][continuousBlockCount[sensorID]] = continuousBlock[sensorID][continuousBlockCount[sensorID]][1]
                - continuousBlock[sensorID][continuousBlockCount[sensorID]][0];
        // Incrementing the count closes this run; the next run is written into the following slot.
        continuousBlockCount[sensorID]++;
    }

    /**
     * 寻找有效的连续区间
     * @param sensorID : 哪个传感器
     * @param dataLength : 数据长度
     */
    public static void getContinuousBlock(int sensorID, int dataLength) {
        boolean bFirstPoint = true;
        // Counting restarts on every call, so runs from the previous scan are overwritten slot by
        // slot.
        continuousBlockCount[sensorID] = 0;
        int leftWindow = LMSConstValue.getLeftWindow(sensorID);
        int rightWindow = LMSConstValue.getRightWindow(sensorID);
        int frontWindow = LMSConstValue.getHeightWindow(sensorID);
        int loopStart = LMSConstValue.filterStartPoint[sensorID];
        int loopEnd = LMSConstValue.filterEndPoint[sensorID];
        for (int i = loopStart; i < loopEnd; i++) {
            // A point joins a run if it is a 500000 marker inside the base index range. It also
            // joins if it lies inside the windows: X between -rightWindow and leftWindow, Y
            // between 0 and frontWindow, and a getHeight value above VALID_THING_HEIGHT and below
            // 500000. All of these bounds are exclusive.
            if ((carDistanceR[sensorID][i] == 500000 && (i >= LMSConstValue.baseBeginIndex[sensorID] && i <= LMSConstValue.baseEndIndex[sensorID]))
                    || (carDistanceX[sensorID][i] > -rightWindow && carDistanceX[sensorID][i] < leftWindow && carDistanceY[sensorID][i] > 0
                            && carDistanceY[sensorID][i] < frontWindow && LMSConstValue.getHeight(sensorID, carDistanceY[sensorID][i]) > LMSConstValue.VALID_THING_HEIGHT[sensorID] && LMSConstValue
                            .getHeight(sensorID, carDistanceY[sensorID][i]) < 500000)) {
                if (bFirstPoint) {
                    bFirstPoint = false;
                    continuousBlock[sensorID][continuousBlockCount[sensorID]][0] = i;
                    continuousBlock[sensorID][continuousBlockCount[sensorID]][1] = i;
                    // When the opening point's height fails this test, the valid car bounds start
                    // at -1, and the first passing point later sets both.
                    if (LMSConstValue.getHeight(sensorID, carDistanceY[sensorID][i]) >= LMSConstValue.VALID_THING_HEIGHT[sensorID]
                            && LMSConstValue.getHeight(sensorID, carDistanceY[sensorID][i]) < 500000) {
                        validCarPointBegin[sensorID][continuousBlockCount[sensorID]] = i;
                        validCarPointEnd[sensorID][continuousBlockCount[sensorID]] = i;
                    } else {
                        validCarPointBegin[sensorID][continuousBlockCount[sensorID]] = -1;
                        validCarPointEnd[sensorID][continuousBlockCount[sensorID]] = -1;
                    }
                } else {
                    continuousBlock[sensorID][continuousBlockCount[sensorID]][1] = i;
                    if (LMSConstValue.getHeight(sensorID, carDistanceY[sensorID][i]) >= LMSConstValue.VALID_THING_HEIGHT[sensorID]
                            && LMSConstValue.getHeight(sensorID, carDistanceY[sensorID][i]) < 500000) {
                        if (validCarPointBegin[sensorID][continuousBlockCount[sensorID]] == -1) {
                            validCarPointBegin[sensorID][continuousBlockCount[sensorID]] = i;
                            validCarPointEnd[sensorID][continuousBlockCount[sensorID]] = i;
                        } else {
                            validCarPointEnd[sensorID][continuousBlockCount[sensorID]] = i;
                        }
                    }
                }
                // A run still open at the last scanned index is closed here, because no failing
                // point follows to close it.
                if (i == loopEnd - 1) {
                    addContinuousBlock(i, sensorID);
                }
            } else {
                // The first failing point after a run closes it; the failing index itself is not
                // part of the run.
                if (!bFirstPoint) {
                    bFirstPoint = true;
                    addContinuousBlock(i, sensorID);
                }
            }
        }

        // 在连续区间内，找到除500000以外的有效点
        for (int i = 0; i < continuousBlockCount[sensorID]; i++) {
            validContinuousNumBegin[sensorID][i] = 0;
            for (int j = continuousBlock[sensorID][i][0]; j <= continuousBlock[sensorID][i][1] && carDistanceR[sensorID][j] != 500000; j++) {
                validContinuousNumBegin[sensorID][i]++;
            }
            validContinuousNumEnd[sensorID][i] = 0;
            for (int j = continuousBlock[sensorID][i][1]; j >= continuousBlock[sensorID][i][0] && carDistanceR[sensorID][j] != 500000; j--) {
                validContinuousNumEnd[sensorID][i]++;
            }
        }
    }

    /**
     * 左边缘车体边界修正
     * @param sensorID : 哪个传感器
     * @param beginPointCoor : 数据起始点是哪个
     */
    public static void leftEdgeFilter(int sensorID, int beginPointCoor) {
        float widthGapFirstMean;
        float widthGapFirstSum;
        float heightGapFirstMean;
        float heightGapFirstSum;
        widthGapFirstSum = 0;
        heightGapFirstSum = 0;
        widthGapFirstMean = 0;
        heightGapFirstMean = 0;
        xLeftRepayCoor[sensorID] = beginPointCoor;
        // Offsets are tried from I_LR_POINT_COUNT down to 0, so the largest offset with a jump
        // wins. Each "Sum" is one absolute difference across I_CENTER_POINT_COUNT points, divided
        // by that count plus one to give a typical step.
        for (int i = LMSConstValue.I_LR_POINT_COUNT[sensorID]; i >= 0; i--) {
            widthGapFirstSum = Math.abs(carDistanceX[sensorID][xLeftRepayCoor[sensorID] + i]
                    - carDistanceX[sensorID][xLeftRepayCoor[sensorID] + i + LMSConstValue.I_CENTER_POINT_COUNT[sensorID] - 1]);
            heightGapFirstSum = Math.abs(carDistanceY[sensorID][xLeftRepayCoor[sensorID] + i]
                    - carDistanceY[sensorID][xLeftRepayCoor[sensorID] + i + LMSConstValue.I_CENTER_POINT_COUNT[sensorID] - 1]);
            widthGapFirstMean = widthGapFirstSum / (LMSConstValue.I_CENTER_POINT_COUNT[sensorID] + 1);
            heightGapFirstMean = heightGapFirstSum / (LMSConstValue.I_CENTER_POINT_COUNT[sensorID] + 1);
            try {
                // A step into index coor+i from its left neighbour counts as a jump when it
                // exceeds three times the typical step in X or in Y. Example: with count 5 and X
                // rising 100 across the span, the step is about 16.7, so a step over 50 is a jump.
                if ((Math.abs(carDistanceX[sensorID][xLeftRepayCoor[sensorID] + i] - carDistanceX[sensorID][xLeftRepayCoor[sensorID] + i - 1]) > widthGapFirstMean * 3)
                        || (Math.abs(carDistanceY[sensorID][xLeftRepayCoor[sensorID] + i] - carDistanceY[sensorID][xLeftRepayCoor[sensorID]
                                + i - 1]) > heightGapFirstMean * 3)) {
                    xLeftRepayCoor[sensorID] += i;
                    break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // An index below 0 here, such as i = 0 with beginPointCoor 0, is logged and the
                // loop moves on.
                LMSLog.exception(sensorID, e);
            }
        }
        // With no jump, the correction comes from the beam model using the height step from the
        // last pass (i = 0): that step divided by getSin at the start index, times
        // beamDiameterArgument, plus beamDiameterAtFrontScreen.
        if (xLeftRepayCoor[sensorID] == beginPointCoor) {
            // 获取到ak
            xLeftRepay[sensorID] = (float) (heightGapFirstMean / LMSConstValue.getSin(sensorID, beginPointCoor) * ParseLMSAckCommand.beamDiameterArgument[sensorID]
                    + ParseLMSAckCommand.beamDiameterAtFrontScreen[sensorID]);
            if (bDebugCarPoint[sensorID]) {
                LMSLog.d(DEBUG_TAG + sensorID, "xLeftRepay 0=" + xLeftRepay[sensorID] + " angle=" + beginPointCoor
                        * ParseLMSAckCommand.angleResolution[sensorID]);
            }
        } else {
            // With a jump, the correction is the number of points moved times the typical width
            // step at that offset; e.g. a jump at i = 3 with a step of 16.7 gives about 50.
            xLeftRepay[sensorID] = (xLeftRepayCoor[sensorID] - beginPointCoor) * widthGapFirstMean;
        }
    }

    /**
     * 右边缘车体边界修正
     * @param sensorID : 哪个传感器
     * @param endPointCoor : 数据结束点是哪个
     */
    public static void rightEdgeFilter(int sensorID, int endPointCoor) {
        float widthGapLastMean;
        float widthGapLastSum;
        float heightGapLastMean;
        float heightGapLastSum;
        widthGapLastSum = 0;
        heightGapLastSum = 0;
        widthGapLastMean = 0;
        heightGapLastMean = 0;
        // Mirrors leftEdgeFilter, with spans running leftwards from the end index and each step
        // compared between coor-i and coor-i+1.
        xRightRepayCoor[sensorID] = endPointCoor;
        for (int i = LMSConstValue.I_LR_POINT_COUNT[sensorID]; i >= 0; i--) {
            widthGapLastSum = Math.abs(carDistanceX[sensorID][xRightRepayCoor[sensorID] - i]
                    - carDistanceX[sensorID][xRightRepayCoor[sensorID] - i - LMSConstValue.I_CENTER_POINT_COUNT[sensorID] + 1]);
            heightGapLastSum = Math.abs(carDistanceY[sensorID][xRightRepayCoor[sensorID] - i]
                    - carDistanceY[sensorID][xRightRepayCoor[sensorID] - i - LMSConstValue.I_CENTER_POINT_COUNT[sensorID] + 1]);
            widthGapLastMean = widthGapLastSum / (LMSConstValue.I_CENTER_POINT_COUNT[sensorID] + 1);
            heightGapLastMean = heightGapLastSum / (LMSConstValue.I_CENTER_POINT_COUNT[sensorID] + 1);
            try {
                if ((Math.abs(carDistanceX[sensorID][xRightRepayCoor[sensorID] - i + 1] - carDistanceX[sensorID][xRightRepayCoor[sensorID] - i]) > widthGapLastMean * 3)
                        || (Math.abs(carDistanceY[sensorID][xRightRepayCoor[sensorID] - i + 1] - carDistanceY[sensorID][xRightRepayCoor[sensorID]
                                - i]) > heightGapLastMean * 3)) {
                    // The corrected end moves left by the offset where the jump was found.
                    xRightRepayCoor[sensorID] -= i;
                    break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                LMSLog.exception(sensorID, e);
            }
        }
        if (endPointCoor == xRightRepayCoor[sensorID]) {
            // 获取到ak
            xRightRepay[sensorID] = (float) (heightGapLastMean / LMSConstValue.getSin(sensorID, endPointCoor) * ParseLMSAckCommand.beamDiameterArgument[sensorID]
                    + ParseLMSAckCommand.beamDiameterAtFrontScreen[sensorID]);
            if (bDebugCarPoint[sensorID]) {
                LMSLog.d(DEBUG_TAG + sensorID, "xRightRepay 0=" + xRightRepay[sensorID]);
            }
        } else {
            // Points moved times the width step at the jump, counted back from the original end.
            xRightRepay[sensorID] = (endPointCoor - xRightRepayCoor[sensorID]) * widthGapLastMean;
            if (bDebugCarPoint[sensorID]) {
                LMSLog.d(DEBUG_TAG + sensorID, "xRightRepay 1=" + xRightRepay[sensorID]);
            }
        }
        if (bDebugCarPoint[sensorID]) {
            LMSLog.d(DEBUG_TAG + sensorID, "xRightRepayCoor=" + xRightRepayCoor[sensorID] + " endPointCoor=" + endPointCoor);
            LMSLog.d(DEBUG_TAG + sensorID, "widthGapLastMean=" + widthGapLastMean + " heightGapLastMean=" + heightGapLastMean);
        }
    }
}
