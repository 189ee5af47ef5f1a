/*
 * Estimates vehicle roof height from laser points and filters height samples. generateHeightList
 * gathers points from the first region of each UP_FIX sensor within a z window. heightFilter then
 * looks for a cluster of points at nearly the same height and returns it as a ContourMaxPoint. It
 * can optionally move rejected points into a new region of that sensor, and it returns a 500000
 * value with no point when no cluster is found. fittingHeight_lean separately invalidates MaxPoint
 * samples that stray from a fitted line.
 */
package NordaTix;

import SensorBase.LMSConstValue;
import SensorBase.LMSLog;

import java.util.ArrayList;

import layer.algorithmLayer.Contour;
import layer.algorithmLayer.ContourFilter;
import layer.algorithmLayer.ContourMaxPoint;
import layer.algorithmLayer.CoutourRegion;
import layer.algorithmLayer.ThreeDPoint;

/**
    车辆高度算法
 */

public class CarAlgorithmHeight {
    private final String DEBUG_TAG = "CarAlgorithmHeight";

    //收集UP_FIX雷达首个region中 z在(zStart, zEnd)之间的点 存入heightList
    public void generateHeightList(Contour contour, ArrayList<ThreeDPoint> heightList, int zStart, int zEnd)
    {
        // Appends to heightList without clearing it. The first region is fetched for every sensor,
        // not only UP_FIX ones, so an empty regionListSide throws IndexOutOfBoundsException.
        for(int sensorID = 0; sensorID < LMSConstValue.LMS_WH_SENSOR_NUM; sensorID++) {
            //根据不同的雷达 获取 regionListSide 的首个region
            CoutourRegion region0 = contour.contourFilter.regionListSide[sensorID].get(0);
            if(LMSConstValue.fixMethod[sensorID].key.equals("UP_FIX")) {
                int size = region0.index.size();
                for(int j = 0; j < size ; j++) {
                    int index = region0.index.get(j);
                    ThreeDPoint threeDPoint = contour.contourFilter.threeDPointListSide[sensorID].get(index);

                    // Both z bounds are exclusive.
                    if ((threeDPoint.z > zStart) && (threeDPoint.z < zEnd))
                        heightList.add(threeDPoint);
                }
            }
        }

    }
    //在heightListFilter中寻找足够多高度相近的点 作为可信高度返回
    //不可信的点可选地存入新的region
    public ContourMaxPoint heightFilter(boolean bFilterOut, int sensorID, Contour contour, ArrayList<ThreeDPoint> heightListFilter)
    {

        //根据高度过滤等级设置有效点数
        if(LMSConstValue.enumHeightFilterType.key.equals("HEIGHT_FILTER_LEVEL1"))
        {
            // The threshold is written to a static field of ContourFilter, so every user of that
            // field sees the last level set here.
            ContourFilter.VALID_HEIGHT_POINT = 5;
        }
        else if(LMSConstValue.enumHeightFilterType.key.equals("HEIGHT_FILTER_LEVEL2"))
        {
            ContourFilter.VALID_HEIGHT_POINT = 8;
        }
        else if(LMSConstValue.enumHeightFilterType.key.equals("HEIGHT_FILTER_BODY"))
        {
            ContourFilter.VALID_HEIGHT_POINT = 10;
        }
        else
        {
            ContourFilter.VALID_HEIGHT_POINT = 3;
        }

        // Lists of 100 points or fewer skip the search and get the 500000 result; this check also
        // keeps the 20-point log loop within bounds.
        if(heightListFilter.size() > 100) //点数需大于100
        {
            //将虚假车顶点存入新Region存入regionlistSide中
            CoutourRegion heightFilterRegion = new CoutourRegion();

            for(int i = 0; i < 20; i++)
                LMSLog.d("CarAlgorithmHeight"+sensorID,"ori heightListFilter["+i+"]="+heightListFilter.get(i).y+" x="+heightListFilter.get(i).x+" z="+heightListFilter.get(i).z);

            for(int i = 0; i < heightListFilter.size(); i++) //遍历所有点
            {
                ThreeDPoint threeDPoint = heightListFilter.get(i);
                boolean bValidHeightPoint = false;
                int iValidHeightPointNum = 0;
                int iHeightSum = 0;

                // The scan starts at i itself and walks forward, stopping at the first point whose
                // height differs by 5 or more. Only a contiguous stretch after i can support the
                // anchor, so list order decides the result.
                for(int loop = i; loop < heightListFilter.size(); loop++) {

                    ThreeDPoint threeDPointLoop = heightListFilter.get(loop);
                    if(Math.abs(threeDPoint.y - threeDPointLoop.y) < 5.0F)     //高度差小于5时继续统计
                    {
                        boolean bValidXZ = false;
                        // With HEIGHT_FILTER_NONE any point within 100 in both x and z counts,
                        // including i itself. Other levels also require a distance of at least 50
                        // in x or z, so i and near-duplicates do not count.
                        if(Math.abs(threeDPoint.x - threeDPointLoop.x) <= 100 && Math.abs(threeDPoint.z - threeDPointLoop.z) <= 100) {
                            if(LMSConstValue.enumHeightFilterType.key.equals("HEIGHT_FILTER_NONE"))
                            {
                                bValidXZ = true;
                            }
                            else if (!LMSConstValue.enumHeightFilterType.key.equals("HEIGHT_FILTER_NONE")
                                    && (Math.abs(threeDPoint.x - threeDPointLoop.x) >= 50 || Math.abs(threeDPoint.z - threeDPointLoop.z) >= 50))
                            {
                                bValidXZ = true;
                            }
                        }
                        if(bValidXZ) {
                            iValidHeightPointNum++;
                            // Only the anchor's own height is summed, so the returned height is
                            // the anchor's y: y 1800 with a threshold of 5 sums to 9000, and
                            // 9000/5 gives 1800.
                            iHeightSum += threeDPoint.y;
                            if (iValidHeightPointNum >= ContourFilter.VALID_HEIGHT_POINT) //达到有效点数
                            {
                                bValidHeightPoint = true;
                                break;    //返回
                            }
                        }
                    }
                    else {
                        bValidHeightPoint = false;
                        break;    //返回
                    }
                }
                //存在一段可信区域 则return 可信高度
                if(bValidHeightPoint)
                {
                    LMSLog.d("CarAlgorithmHeight"+sensorID,"heightListFilter["+i+"]="+heightListFilter.get(i).y+" x="+heightListFilter.get(i).x+" z="+heightListFilter.get(i).z+ " iValidHeightPointNum="+iValidHeightPointNum);

                    // Rejected points reach regionListSide only when a trusted height is later
                    // found; otherwise the collected region is dropped with the 500000 result.
                    if(heightFilterRegion.index.size() > 0) //有虚假点则存入 regionListSide
                        contour.contourFilter.regionListSide[sensorID].add(heightFilterRegion);

                    return new ContourMaxPoint(iHeightSum/ContourFilter.VALID_HEIGHT_POINT,heightListFilter.get(i));
                }
                else  //否则 将该点存入新Region
                {
                    if(bFilterOut)
                    {
                        // The region number is the current list size, which is the index the new
                        // region takes when appended.
                        threeDPoint.region = contour.contourFilter.regionListSide[sensorID].size();
                        heightFilterRegion.region = threeDPoint.region;
                        heightFilterRegion.index.add(threeDPoint.index);
                    }
                    LMSLog.d("CarAlgorithmHeight"+sensorID,"heightListFilter["+i+"]="+heightListFilter.get(i).y+" x="+heightListFilter.get(i).x+" z="+heightListFilter.get(i).z+ " iValidHeightPointNum="+iValidHeightPointNum);
                    continue;
                }
            }
        }

        //找不到可信高度时 返回无效ContourMaxPoint
        return new ContourMaxPoint(500000,null);
    }

    //按拟合直线 y = B + A*z 将偏差超过OFFSET的点置为无效
    public void fittingHeight_lean(ArrayList<MaxPoint> heightMaxList, int OFFSET, double[] lineFittingParamIn)
    {
        // A is the slope and B the intercept of height against z.
        double A = lineFittingParamIn[0];
        double B = lineFittingParamIn[1];
        int loopSize = heightMaxList.size();
        for(int i = 0;i < loopSize; i++)
        {
            MaxPoint heightMaxLine = heightMaxList.get(i);
            // Example: A 0.01, B 1500 and z 2000 predict 1520. An iMax of 1560 with OFFSET 30 is
            // 40 off and is marked invalid; samples already invalid are never revalidated.
            int yMax = (int)(B + A*heightMaxLine.z);
            if((heightMaxLine.bValid) && (Math.abs(yMax - heightMaxLine.iMax) > OFFSET))  //偏离拟合直线过大，去除
            {
                heightMaxLine.bValid = false;
            }
        }
    }
}
