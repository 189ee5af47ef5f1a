/*
 * Estimates two sloped lines from side-scan point data when a stored setting enables the check: a
 * lower panel line, fitted to heights along the middle line, and an upper carriage line, found
 * from a point-count histogram over height. lanBanHeightAlgo is the entry point. It picks the
 * sensor, the z window and the central x band to exclude, then calls lanBanPanelAlgo, and calls
 * lanBanCheAlgo only when the panel intercept is in range. lanBanCheAlgo fills the shared
 * maxPointList through lanBanCheAlgoPre before getBoGu reads it, so that order must hold. All
 * results are written into the Contour passed in.
 */
package NordaTix;

import AppBase.appBase.CarTypeAdapter;

import SensorBase.LMSConstValue;
import SensorBase.LMSLog;

import java.util.ArrayList;

import layer.algorithmLayer.Contour;
import layer.algorithmLayer.ThreeDPoint;
import layer.algorithmLayer.ZPlane;

public class CarAlgorithmLanBan
{
    private final String DEBUG_TAG = "LanBanAlgorithm";

    /**
     * Read once, when the object is built, from the stored length compensation. With a value of
     * 20, START is 20 and END is 80.
     */
    final int LANBAN_Z_START = LMSConstValue.iNvramLengthOutputCompensate.iValue;
    final int LANBAN_Z_END = 100 - LMSConstValue.iNvramLengthOutputCompensate.iValue;
    final int LANBAN_PANEL_HIGH_MIN = 800;//最矮的车板高度
    final int LANBAN_HIGH_MIN = 260;//车板加上这个高度才是最低连板高度

    //生成中间线上的连板车板高度
    void lanBanPanelAlgo(Contour contour, int widthMiddle,int zLanBanMin,int zLanBanMax, int xMin, int xMax)
    {
        // The panel line has the form y = B + A*z, fitted over the z window of the rear half of
        // the car. Both fit passes overwrite the same Contour fields, so only the second pass's
        // values are kept.
        LMSLog.d(DEBUG_TAG,"generateMiddleLineHeight!!!");
        //生成的通用中间线上的高度
        ArrayList<MaxPoint> middleHeightMaxList = (new MaxPoint()).generateMiddleLineHeight(contour,
                contour.LANBAN_SENSOR_ID,
                zLanBanMin,
                zLanBanMax,
                xMin,xMax,false);

        // With an empty height list, every panel field keeps its earlier value, including
        // dLanbanPanelLeanB, which the caller then range-checks.
        if(middleHeightMaxList.size() > 0)
        {
            //连板如果有行李物品，也会使最高点偏高。
            //在中间线上进行一次处理
            int dCarPreLength = 100;//预估的车长

            new MaxPoint().preFittingMaxPoint(middleHeightMaxList,dCarPreLength,false);
            //进行线性拟合获得A、B 获得valid

            double[] lineFittingParam = (new MaxPoint()).fittingHeight(middleHeightMaxList);
            // lineFittingParam holds slope, intercept, and the start and end of the fitted range,
            // in that order, as the lines below read it.
            double A = lineFittingParam[0];
            double B = lineFittingParam[1];
            //第一次按10cm得到车板高度
            contour.dLanbanPanelLeanA = A;
            // The stored intercept is raised by 10 over the fitted one. The end heights below use
            // this raised intercept, e.g. B=990, A=0.01, begin=5000 gives 1000+50=1050.
            contour.dLanbanPanelLeanB = B + 10;
            contour.dLanbanPanelLeanAngle = Math.toDegrees(Math.atan(A));
            contour.dLanbanPanelValidXBegin = lineFittingParam[2];
            contour.dLanbanPanelValidXEnd = lineFittingParam[3];
            contour.iLanbanPanelValidYBegin = (int)(contour.dLanbanPanelLeanB + contour.dLanbanPanelLeanA *contour.dLanbanPanelValidXBegin);
            contour.iLanbanPanelValidYEnd = (int)(contour.dLanbanPanelLeanB + contour.dLanbanPanelLeanA *contour.dLanbanPanelValidXEnd);

            LMSLog.d(DEBUG_TAG, "dLanbanPanelLeanA=" + contour.dLanbanPanelLeanA + " dLanbanPanelLeanB=" + contour.dLanbanPanelLeanB);
            LMSLog.d(DEBUG_TAG, "dLanbanPanelLeanAngle=" + contour.dLanbanPanelLeanAngle);
            LMSLog.d(DEBUG_TAG, "dLanbanPanelValidXBegin=" + contour.dLanbanPanelValidXBegin + " dLanbanPanelValidXEnd=" + contour.dLanbanPanelValidXEnd);
            LMSLog.d(DEBUG_TAG, "iLanbanPanelValidYBegin=" + contour.iLanbanPanelValidYBegin + " iLanbanPanelValidYEnd=" + contour.iLanbanPanelValidYEnd);

            //进行迭代的线性拟合
            int diff = 20;
            (new CarAlgorithmHeight()).fittingHeight_lean(middleHeightMaxList, diff, lineFittingParam);

            // fittingHeight_lean is given the first fit and a tolerance of 20 before this refit.
            // The refit is then run on the same list.
            lineFittingParam = (new MaxPoint()).fittingHeight(middleHeightMaxList);
            A = lineFittingParam[0];
            B = lineFittingParam[1];
            //第二次拟合后同样按10cm增加B值
            contour.dLanbanPanelLeanA = A;
            contour.dLanbanPanelLeanB = B + 10;
            contour.dLanbanPanelLeanAngle = Math.toDegrees(Math.atan(A));
            contour.dLanbanPanelValidXBegin = lineFittingParam[2];
            contour.dLanbanPanelValidXEnd = lineFittingParam[3];
            contour.iLanbanPanelValidYBegin = (int)(contour.dLanbanPanelLeanB + contour.dLanbanPanelLeanA *contour.dLanbanPanelValidXBegin);
            contour.iLanbanPanelValidYEnd = (int)(contour.dLanbanPanelLeanB + contour.dLanbanPanelLeanA *contour.dLanbanPanelValidXEnd);

            LMSLog.d(DEBUG_TAG, "dLanbanPanelLeanA=" + contour.dLanbanPanelLeanA + " dLanbanPanelLeanB=" + contour.dLanbanPanelLeanB);
            LMSLog.d(DEBUG_TAG, "dLanbanPanelLeanAngle=" + contour.dLanbanPanelLeanAngle);
            LMSLog.d(DEBUG_TAG, "dLanbanPanelValidXBegin=" + contour.dLanbanPanelValidXBegin + " dLanbanPanelValidXEnd=" + contour.dLanbanPanelValidXEnd);
            LMSLog.d(DEBUG_TAG, "iLanbanPanelValidYBegin=" + contour.iLanbanPanelValidYBegin + " iLanbanPanelValidYEnd=" + contour.iLanbanPanelValidYEnd);
        }
    }

    /**
     * Shared histogram of counts per height, rebuilt by lanBanCheAlgo and read by getBoGu and
     * iGetValidChangShanIndex. It only holds entries with a positive count, in ascending height
     * order.
     */
    ArrayList<MaxPoint> maxPointList = new ArrayList<MaxPoint>();
    //统计zStart~zEnd范围内，高度在车板斜线(yStart)附近的侧线点数
    MaxPoint lanBanCheAlgoPre(Contour contour,int zStart,int zEnd,int yStart, double lean,int yOffsetMax,int xMin,int xMax)
    {
        // Counts side points, over every width/height sensor, whose z lies in [zStart, zEnd] and
        // whose y lies strictly within yOffsetMax of the slanted line yStart + lean*z. Points must
        // be in region 0 and have x outside [xMin, xMax], so the central band is skipped. The
        // result carries the count and yStart, which callers read back as iMax and z.
        int pointNum = 0;
        int y,yMin,yMax;
        ThreeDPoint threeDPoint;

        for(int sensorID = 0; sensorID < LMSConstValue.LMS_WH_SENSOR_NUM; sensorID++)
        {
            int zPlaneSize = contour.contourFilter.zPlaneFilterResultList[sensorID].size();
            for(int zPlaneLoop = 0;zPlaneLoop < zPlaneSize; zPlaneLoop++)
            {
                ZPlane zPlane =
                        WidthHeightDetectRunnable.iGetZPlaneWithCarBacking(contour,sensorID, zPlaneSize,zPlaneLoop);

                if (zPlane.z >= zStart && zPlane.z <= zEnd)
                {
                    //得到这个z上的y的统计范围
                    y = (int)(yStart + lean*zPlane.z);
                    // The bounds are exclusive, so a yOffsetMax of 0 never matches any point and
                    // the count stays 0.
                    yMin = y - yOffsetMax;
                    yMax = y + yOffsetMax;

                    //遍历点，获取点数，从contourFilter取
                    for(int i=zPlane.startIndex; i<zPlane.endIndex; i++)
                    {
                        threeDPoint = contour.contourFilter.threeDPointListSide[sensorID].get(i);
                        if(threeDPoint.region == 0)
                        {
                            if(threeDPoint.y > yMin && threeDPoint.y < yMax)
                            {
                                //加入统计计算数
                                //加入过滤,不能为中心柱子
                                if((threeDPoint.x < xMin || threeDPoint.x > xMax))
                                {
                                    pointNum ++;
                                }
                            }
                        }
                    }
                }
           }
        }

        MaxPoint maxPoint;
        // The flag is true only when at least one point was counted.
        if(pointNum > 0)
        {
            maxPoint = new MaxPoint(pointNum,yStart,true);
        }
        else
        {
            maxPoint = new MaxPoint(pointNum,yStart,false);
        }

        return maxPoint;
    }

    //从MaxPointListMax中取逐步上升的连板车，高到低，返回最接近连板车板，且其他点云少 的index
    //根据车板线进行筛选
    int iGetValidChangShanIndex(ArrayList<MaxPoint> maxPointListMax, double A, double B)
    {
        // Tries each candidate in list order and returns the first index whose window 30 to 100
        // above it in maxPointList holds enough sparse rows. Returns -1 if no candidate qualifies.
        for(int loop = 0; loop < maxPointListMax.size();loop++)
        {
            MaxPoint maxPointMax = maxPointListMax.get(loop);

            int iLowNum1 = 0;
            int iLowNum2 = 0;//低需要2个参数
            //循环其他maxPointList
            for(int i = 0; i < maxPointList.size(); i++)
            {
                //只看当前点以上30~100范围内的点
                MaxPoint maxPointMin = maxPointList.get(i);
                if(maxPointMin.z >= maxPointMax.z + 30 && maxPointMin.z <= maxPointMax.z + 100)
                {
                    // Value of the line B + A*z at that height. With 300, a row counts toward
                    // iLowNum1 below 100 and toward iLowNum2 below 150.
                    int iPoint = (int)(B+A*maxPointMin.z);

                    if(maxPointMin.iMax > 0)
                    {
                        if(maxPointMin.iMax < iPoint/3)
                        {
                            iLowNum1 ++;
                        }
                        if(maxPointMin.iMax < iPoint/2)
                        {
                            iLowNum2 ++;
                        }

                        //imax是否超标
                        if(iLowNum1 >= 4 && iLowNum2 >= 6)
                        {
                            LMSLog.d(DEBUG_TAG,"iValidChangShanIndex=" + loop);
                            return loop;
                        }
                    }

                }
            }
        }
        return -1;
    }

    /**
     * Window for peak search in getBoGu: a peak must sit 30 to 100 below the trough's height.
     */
    int iBoFengZOffsetMin = 30;
    int iBoFengZOffsetMax = 100;
    //判定是否有波谷：波谷前有波峰时返回该波谷点，否则返回最后一个点
    MaxPoint getBoGu()
    {
        // Grows a prefix of maxPointList one entry at a time and refits a line to each prefix. The
        // current entry is a trough when its count is at most 5/8 of the fitted value. It is
        // confirmed only if a row 30 to 100 lower has more than 8/5 of the line value there.
        int iPointMin;// 车板线在当前z上的值
        int size = maxPointList.size();
        ArrayList<MaxPoint> maxPointListTmp = new ArrayList<MaxPoint>();
        for(int i = 0; i < size; i++)
        {
            //逐步取比较少的数据，直到全部进行线性拟合
            MaxPoint boGuPoint = maxPointList.get(i);
            maxPointListTmp.add(boGuPoint);

            // Pre-fitting is applied to the growing temporary list with 40 in place of the 100
            // used for the panel.
            new MaxPoint().preFittingMaxPoint(maxPointListTmp, 40, false);
            //进行一次线性拟合
            double[] lineFittingParam = (new MaxPoint()).fittingHeight(maxPointListTmp);
            double A = lineFittingParam[0];
            double B = lineFittingParam[1];

            boolean bBoGu = false;
            //波谷
            iPointMin = (int)(B + A*boGuPoint.z);
            // The multiplication happens before the division. A fitted value of 80 gives a
            // threshold of 50, and a peak at the same fit value would need more than 128.
            if(boGuPoint.iMax > 0 && boGuPoint.iMax <= iPointMin*5/8)
            {
                LMSLog.d(DEBUG_TAG,"BoGu=" + boGuPoint.z + " iMax=" + boGuPoint.iMax + " iPointMin=" + iPointMin);
                //检测波峰
                for(int j=0; j<maxPointList.size(); j++)
                {
                    MaxPoint maxPointMax = maxPointList.get(j);
                    //（1）如果在这个波谷的前面
                    if(maxPointMax.z <= boGuPoint.z - iBoFengZOffsetMin && maxPointMax.z >= boGuPoint.z - iBoFengZOffsetMax)
                    {
                        //（2）点数超过拟合值的8/5才算波峰
                        int iPointMax;// 车板线在当前z上的值
                        iPointMax = (int)(B+A*maxPointMax.z);

                        if(maxPointMax.iMax > iPointMax*8/5)
                        {
                            //结束
                            bBoGu = true;
                            LMSLog.d(DEBUG_TAG,"BoFeng =" + maxPointMax.z + " iMax=" + maxPointMax.iMax);
                            break;
                        }
                    }
                }
            }

            if(bBoGu)
            {
                return boGuPoint;
            }

        }

        //没有波谷点，返回最后一个点
        if(size > 0)
        {
            // With no confirmed trough, the highest counted row stands in. This means the peak
            // search below still runs over the top 200 of the histogram.
            return maxPointList.get(size-1);
        }

        //点数为0
        return null;
    }

    //计算连板车厢线
    void lanBanCheAlgo(Contour contour,int widthMiddle, int xMin, int xMax)
    {
        // Scanning starts 260 above the panel intercept and stops below carHeight. Each row
        // follows the panel slope, so row h is the line h + A*z.
        int lanbanCheHeightStart = (int)(contour.dLanbanPanelLeanB + LANBAN_HIGH_MIN);//车板以上才是连板车高度
        int lanbanCheHeightMax = contour.carHeight;

        LMSLog.d(DEBUG_TAG,"lanbanCheHeightStart=" + lanbanCheHeightStart);
        LMSLog.d(DEBUG_TAG,"lanbanCheHeightMax=" + lanbanCheHeightMax);
        LMSLog.d(DEBUG_TAG,"lanBanCheAlgoPre xMin=" + xMin + " xMax=" + xMax);

        // Cleared first, so getBoGu and the peak search only see rows from this call.
        maxPointList.clear();

        //跟传感器的型号有关
        int HEIGHT_STEP = 0;//每个高度上下统计的范围
        // Half-height of each counting window. Rows step by 5, so windows of 20 or 30 overlap. Any
        // other sensor type leaves 0, which counts nothing, leaves the list empty and makes the
        // carriage intercept 0.
        if(LMSConstValue.getSensorType(contour.LANBAN_SENSOR_ID).equals("RADAR_B"))
        {
            HEIGHT_STEP = 10;
        }
        else if(LMSConstValue.getSensorType(contour.LANBAN_SENSOR_ID).equals("LMS1XX"))
        {
            HEIGHT_STEP = 15;
        }

        for(int h = lanbanCheHeightStart; h < lanbanCheHeightMax; h += 5)
        {
            //获得侧线的，范围内每个高度的点云数，生成直方图
            MaxPoint maxPoint = lanBanCheAlgoPre(contour,(int)contour.dLanbanPanelValidXBegin,(int)contour.dLanbanPanelValidXEnd,
                    h,contour.dLanbanPanelLeanA,HEIGHT_STEP,xMin,xMax);

            if(maxPoint.iMax > 0)
            {
                LMSLog.d(DEBUG_TAG,"maxPoint y=" + maxPoint.z + " num=" + maxPoint.iMax);
                maxPointList.add(maxPoint);
            }
        }

        MaxPoint boFengPoint = null;

        //取波谷z以下200内点数最多的波峰
        MaxPoint boGuPoint = getBoGu();
        // The peak is the row with the largest count from the trough height down to 200 below it.
        // Strict comparison keeps the lowest row on ties.
        if(boGuPoint != null)
        {
            int iValidNum = 0;

            //循环所有波峰
            int size = maxPointList.size();
            for(int i = 0; i < size; i++)
            {
                //寻找符合条件的波峰柱子最高点
                MaxPoint maxPoint = maxPointList.get(i);
                //z不大于波谷
                if(maxPoint.z <= boGuPoint.z )
                {
                    if(maxPoint.z >= boGuPoint.z - 200 && iValidNum < maxPoint.iMax)
                    {
                        boFengPoint = maxPoint;
                        iValidNum = maxPoint.iMax;
                    }
                }
            }
        }


        if(boFengPoint != null)
        {
            // The carriage line reuses the panel slope, angle and valid range. Only the intercept
            // comes from the peak height, again raised by 10.
            double dLanbanCheLeanB = boFengPoint.z;
            LMSLog.d(DEBUG_TAG,"dLanbanCheLeanB=" + dLanbanCheLeanB);
            contour.dLanbanCheLeanA = contour.dLanbanPanelLeanA;
            contour.dLanbanCheLeanB = dLanbanCheLeanB + 10;
            contour.dLanbanCheLeanAngle = contour.dLanbanPanelLeanAngle;
            contour.dLanbanCheValidXBegin = contour.dLanbanPanelValidXBegin;
            contour.dLanbanCheValidXEnd = contour.dLanbanPanelValidXEnd;
            contour.iLanbanCheValidYBegin = (int)(contour.dLanbanCheLeanB + contour.dLanbanCheLeanA *contour.dLanbanCheValidXBegin);
            contour.iLanbanCheValidYEnd = (int)(contour.dLanbanCheLeanB + contour.dLanbanCheLeanA *contour.dLanbanCheValidXEnd);
        }
        else
        {
            // A zero intercept tells the caller that no carriage line was found.
            contour.dLanbanCheLeanB = 0;
        }
    }


    public void lanBanHeightAlgo(Contour contour)
    {
        // With the setting off, only bLanBanChe is reset and no other Contour field is touched.
        if(CarTypeAdapter.bNvramLanBanDetect.bValue)
        {
            contour.bLanBanChe = true;

            LMSLog.d(DEBUG_TAG,"lanBanCheAlgo start!!! " + CarTypeAdapter.sNvramCarTypeString.sValue);
            //判定是前固定还是后固定
            if(LMSConstValue.fixMethod[0].key.equals("UP_FIX"))
            {
                contour.LANBAN_SENSOR_ID = 0;
            }
            else
            {
                contour.LANBAN_SENSOR_ID = LMSConstValue.LMS_WH_SENSOR_NUM - 1;
            }


            // Example: carLength 10000 with compensation 20 gives a z window of 4980 to 9920.
            int zLanBanMin = contour.carLength / 2 - LANBAN_Z_START;
            int zLanBanMax = contour.carLength - LANBAN_Z_END;
            int zLanBanMiddle = (zLanBanMin + zLanBanMax)/2;
            // The car centre is measured within 500 either side of the window's midpoint. Points
            // within 3/8 of carWidth of it are excluded, e.g. width 2400 and middle 1200 give the
            // band 300 to 2100.
            int widthMiddle = (new CarAlgorithmWidth()).getCarMiddle(contour,
                    zLanBanMiddle - 500,
                    zLanBanMiddle + 500);
            int xMin = widthMiddle - contour.carWidth*3/8;
            int xMax = widthMiddle + contour.carWidth*3/8;

            LMSLog.d(DEBUG_TAG,"lanBanHeightAlgo!!! contour.carWidth=" + contour.carWidth
                    + " widthMiddle=" + widthMiddle + " xMin=" + xMin + " xMax=" + xMax);

            //计算车板线
            lanBanPanelAlgo(contour, widthMiddle,
                    zLanBanMin,zLanBanMax, xMin, xMax);
            // The carriage step runs only for a panel intercept strictly between 500 and 1800.
            // Otherwise, or when no carriage line is found, carLanBanHeight is left unchanged.
            if(contour.dLanbanPanelLeanB > 500 && contour.dLanbanPanelLeanB < 1800)
            {
                //计算车厢线
                lanBanCheAlgo(contour, widthMiddle,
                        xMin,xMax);
                //获得连板本体高度（车板到车厢）
                if(contour.dLanbanCheLeanB != 0)
                    contour.carLanBanHeight = (int)(contour.dLanbanCheLeanB - contour.dLanbanPanelLeanB);
                LMSLog.d(DEBUG_TAG,"carLanBanHeight=" + contour.carLanBanHeight);
            }
        }
        else
        {
            contour.bLanBanChe = false;
        }
    }
}
