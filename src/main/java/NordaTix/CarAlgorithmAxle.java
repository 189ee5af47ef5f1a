/*
 * Detects wheels along a vehicle's length from points that are each flagged as wheel or not and
 * carry a fitted length position, then derives wheel midpoints and spacings. getCarAxle chooses
 * the source: the first sensor not fixed as UP_FIX, or else the light-curtain line list for
 * certain sensor types. It converts those points to AxleLine and runs axleAlgorithmIntenel, which
 * fills the wheel start, end and count fields of Contour. getCarAxle then computes midpoints, gaps
 * and overall span. getQianYingCarAxle and getGuaCheCarAxle read those midpoints, so they only
 * give results after getCarAxle has run.
 */
package NordaTix;

import SensorBase.LMSConstValue;
import SensorBase.LMSLog;

import java.util.ArrayList;
import java.util.List;

import layer.algorithmLayer.Contour;
import layer.algorithmLayer.SingleBubble;

/**
 车轴算法
 通过每个点的 bAxle 标记来判断车轴所在的位置
 连续为车轴的点 长度达到 AXLE_TRUE_ERASE_LENGTH 时 认定为一个车轮
 非车轴点离开车轮末端超过 AXLE_FALSE_ERASE_LENGTH 时 认为该车轮结束
 */

public class CarAlgorithmAxle {

    private String DEBUG_TAG = "CarAlgorithmAxle";

    /**
     * 内部跟一维激光雷达 光幕 拟合直线雷达通用的车轮判断结构体
     */
    class AxleLine
    {
        public boolean bAxle;			//标识是否是车轴
        public int length_CurveFitting;	//拟合后的长度位置

        //赋值
        public AxleLine(boolean _bAxle,int _length_CurveFitting)
        { this.bAxle = _bAxle;
            this.length_CurveFitting = _length_CurveFitting;
        }
    }

    final int AXLE_TRUE_ERASE_LENGTH = 160;    //车轮内部点小于该值  则不记入车轮点
    final int AXLE_FALSE_ERASE_LENGTH = 100;    //非车轴点与车轮最后一个点的偏差大于该值 则认为车轮结束
    /**
     * Compared against the distance between the end of a new wheel and the end of the previous
     * accepted wheel, not between midpoints.
     */
    final int TOW_AXLE_MIN_DISTANCE = 1000;    //前后车轮最少1m

    /**
     * 跟据传入的车轴点列表 计算车轴数 和 车轴位置
     * @param contour  临时区域车轮相关参数结果 可以被多个雷达公共存储
     * @param axleLineList 传入的 一般成员boolean bAxle表示是否有车轴 ；length_CurveFitting表示激光点的长度位置
     */
    void axleAlgorithmIntenel(Contour contour, List<AxleLine> axleLineList)
    {
        //车轮上相关变量的初始化
        contour.iCarZNum = 0;
        // The count and gaps are cleared before the range check, so an out-of-range carLength
        // leaves zero wheels; start, end and middle arrays are not cleared and are overwritten
        // slot by slot.
        for(int i = 0; i<10; i++)    //相邻车轮的距离
        {
            contour.iCarZDistance[i] = 0;
        }

        //进行车轮判断和车轮之间的距离计算
        if(contour.carLength <= 0|| contour.carLength >= 100000)
            return ;

        // Start position of the wheel run in progress; bFirstAxleIndex is true when the next wheel
        // point opens a new run.
        int lengthStartFirst = 0;
        boolean bFirstAxleIndex = true;

        // Every wheel point sets bStopFirst, so a non-wheel gap that returns to wheel points
        // within AXLE_FALSE_ERASE_LENGTH extends the same run, and the stop is taken again at the
        // next gap.
        int lengthStopFirst  = 0;
        boolean bStopFirst = false;

        // Marks that the current run has reached wheel length; it is cleared only when a run
        // closes.
        boolean bAxleAdded =false;

        int startLengthDif = 0;
        int stopLengthDif = 0;

        //%%% 车轮规则1
        //一个轮胎不会小于AXLE_TRUE_ERASE_LENGTH
        //且认定为一个轮胎的两点之间的距离不会大于AXLE_FALSE_ERASE_LENGTH
        int size = axleLineList.size();
        for(int i = 0; i<axleLineList.size(); i++)
        {
            // Points are visited in the order given by iGetLoopIndexWithCarBacking rather than by
            // raw list index.
            int iAdjustIndex = WidthHeightDetectRunnable.iGetLoopIndexWithCarBacking(contour,size,i);
            AxleLine axleLine = axleLineList.get(iAdjustIndex);
            if(axleLine.bAxle)		//该点为车轮时不做删除处理
            {
                bStopFirst = true;		// 第一个点是车轮时 初始就为curveFitiing右侧首点

                //结合 bFirstAxleIndex变量 若是上一个点AXLE=FALSE时  这是车轮的首点  取curveFitting值赋值给Start
                if(bFirstAxleIndex)
                {
                    bFirstAxleIndex = false;
                    lengthStartFirst = axleLine.length_CurveFitting;
                    // The start goes straight into the slot for the next wheel; if that wheel is
                    // later rejected, the slot is reused by the following run.
                    contour.iCarZStart[contour.iCarZNum] = lengthStartFirst;
                    LMSLog.d(DEBUG_TAG,"bAxle start="+lengthStartFirst);
                }

                startLengthDif = Math.abs(axleLine.length_CurveFitting - lengthStartFirst);
                // Example: a run starting at 2000 becomes a candidate once a wheel point reaches
                // 2160. Once iCarZNum is 10 no run is marked, so no more wheels are added.
                if(startLengthDif >= AXLE_TRUE_ERASE_LENGTH)//车轮长度达到AXLE_TRUE_ERASE_LENGTH
                {
                    if(!bAxleAdded && contour.iCarZNum < 10)
                    {
                        bAxleAdded =true ;

                    }
                }
            }
            else		//不是车轮时
            {
                //车轮后的第一个非车轮点 取值在Stop变量里
                if(bStopFirst)
                {
                    lengthStopFirst = axleLine.length_CurveFitting;
                    bStopFirst = false;
                }

                // Before any wheel has been seen, lengthStopFirst is 0, so early non-wheel points
                // exceed the gap at once but close nothing because bAxleAdded is false.
                stopLengthDif = Math.abs(axleLine.length_CurveFitting - lengthStopFirst);
                if(stopLengthDif > AXLE_FALSE_ERASE_LENGTH)	//点到车轮末端的距离超过该值 ：车轮结束
                {
                    //结合start相关点位计算车轮 状态的切换
                    bFirstAxleIndex = true;
                    // A run that never reached wheel length is dropped here, and a run still open
                    // when the points run out is never counted.
                    if(bAxleAdded)
                    {
                        bAxleAdded = false;
                        //如果不符合规则则删除
                        contour.iCarZEnd[contour.iCarZNum] = lengthStopFirst;
                        LMSLog.d(DEBUG_TAG,"bAxle stop="+lengthStopFirst);
                        //%%%车轮规则2 车轮的长度大于0 才算进车轮
                        int lengthDif = contour.iCarZEnd[contour.iCarZNum] - contour.iCarZStart[contour.iCarZNum];
                        if(lengthDif> 0)
                        {
                            if(contour.iCarZNum == 0)
                            {
                                contour.iCarZNum++;
                                LMSLog.d(DEBUG_TAG,"axle dif="+ stopLengthDif);
                            }
                            else if(contour.iCarZNum > 0)
                            {
                                //%%% 后续车轮离前一个车轮必须在1m之外
                                lengthDif = contour.iCarZEnd[contour.iCarZNum] - contour.iCarZEnd[contour.iCarZNum-1];    //检查车轮轴距
                                // Example: the previous wheel ended at 2210. A wheel ending at
                                // 3000 is only 790 away and is discarded, while one ending at 3500
                                // is accepted.
                                if(lengthDif > TOW_AXLE_MIN_DISTANCE)
                                {
                                    contour.iCarZNum++;
                                    LMSLog.d(DEBUG_TAG,"axle dif="+ stopLengthDif);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 基于一维激光的 车辆轮胎判定
     * @param contour
     * @param singleBubble
     */
    void axle_with_ground_radar(Contour contour,SingleBubble singleBubble)
    {
        List<AxleLine> axleLineList = new ArrayList();
        for(int i = 0; i<singleBubble.bubble.size(); i++) {
            AxleLine axleLine = new AxleLine(singleBubble.bubble.get(i).bAxle, singleBubble.bubble.get(i).length_CurveFitting);
            axleLineList.add(axleLine);
        }
        axleAlgorithmIntenel(contour,axleLineList);
    }
    /**
     * 基于光幕激光雷达 的 车辆轮胎判定
     * @param contour  车辆处理结果的相关参数
     */
    void axle_with_lightCurtain(Contour contour)
    {
        List<AxleLine> axleLineList = new ArrayList();
        for(int i = 0; i<contour.lightCurtainCarInLineList.size(); i++) {
            AxleLine axleLine = new AxleLine(contour.lightCurtainCarInLineList.get(i).bAxle, contour.lightCurtainCarInLineList.get(i).length_CurveFitting);//传入的参数 一般成员boolean bAxle表示是否有车轴 ；length_CurveFitting表示激光点的长度位置
            axleLineList.add(axleLine);
        }
        axleAlgorithmIntenel(contour,axleLineList);
    }

    /***
     * 根据雷达的固定方式和类型 选择一维雷达或光幕计算车轴 再计算各车轴中点 轴间距 和总轴距
     * @param contour  车辆的相关参数
     * @param singleBubble  各雷达的单雷达结构体
     */
    public void getCarAxle(Contour contour,SingleBubble []singleBubble)
    {
        //首先检查雷达的固定方式 存在非UP_FIX的雷达时 使用该一维雷达计算车轴
        boolean bAxleWithGroundRadar = false; //调用车轮方法函数flag
        // Defaults to sensor 0 but is only used when a non-UP_FIX sensor was found.
        int iGroundRadarSensorID = 0;
        //取第一个不是UP_FIX的雷达组号
        for (int sensorID = 0; sensorID< LMSConstValue.LMS_WH_SENSOR_NUM; sensorID ++) {
            if(!LMSConstValue.fixMethod[sensorID].key.equals("UP_FIX")) {
                bAxleWithGroundRadar =true;
                iGroundRadarSensorID = sensorID;    //记录该雷达的组号
                break;
            }
        }


        // If neither branch applies, no wheel detection runs, and iCarZNum keeps whatever value
        // Contour already held.
        if(bAxleWithGroundRadar)
        {
            axle_with_ground_radar(contour, singleBubble[iGroundRadarSensorID]);
        }
        //否则检查雷达类型中是否为 光幕 和 XZY 系列
        else if (LMSConstValue.getSensorType(10).equals("LIGHT_CURTAIN") || LMSConstValue.getSensorType(10).equals("XZY_2") || LMSConstValue.getSensorType(10).equals("XZY_840") || LMSConstValue.getSensorType(10).equals("XZY_1600") || LMSConstValue.getSensorType(10).equals("PS_16I") || LMSConstValue.getSensorType(10).equals("ZM10"))
        {
            axle_with_lightCurtain(contour);
        }

        //打印最终得到的车轮轮胎数字 有几个轮胎
        LMSLog.d(DEBUG_TAG,"carZNum="+ contour.iCarZNum);

        for(int i = 0;i<contour.iCarZNum; i++) //计算每个车轮的中点
        {
            // Integer midpoint: start 2000 and end 2210 give 2105.
            contour.iCarZMiddle[i] = (contour.iCarZStart[i] + contour.iCarZEnd[i])/ 2;
            LMSLog.d(DEBUG_TAG,"iCarZStart[" + i + "]=" + contour.iCarZStart[i] + " iCarZEnd[" + i + "]=" + contour.iCarZEnd[i]
                                + " length=" + Math.abs(contour.iCarZStart[i] - contour.iCarZEnd[i]) + " iCarZMiddle[" + i + "]=" + contour.iCarZMiddle[i] );
        }

        if(contour.iCarZNum >= 2) //有超过两个轮胎 计算两轮胎间距
        {
            for(int i = 0;i < contour.iCarZNum-1 ; i++)
            {
                // Gap i lies between wheel i and wheel i+1, so n wheels fill n-1 gaps; middles
                // 2105 and 4805 give 2700.
                contour.iCarZDistance[i] = Math.abs((contour.iCarZMiddle[i+1] - contour.iCarZMiddle[i]));
                LMSLog.d(DEBUG_TAG," iCarZDistance[" + i + "]=" + contour.iCarZDistance[i] );
            }

            if(contour.iCarZNum >= 2) //两轮子的车
            {
                // Span from the first to the last wheel midpoint; with two wheels it equals
                // iCarZDistance[0].
                contour.iCarZJ = Math.abs((contour.iCarZMiddle[contour.iCarZNum-1] - contour.iCarZMiddle[0]));
            }
        }
    }

    public void getQianYingCarAxle(Contour contour )
    {
        // Appends wheels whose midpoint lies before carQianYingZEnd after any entries already
        // counted in iCarQianYingZNum, which is not reset here.
        for ( int i = 0; i <contour.iCarZNum;i++)
        {
            if (contour.iCarZMiddle[i] < contour.carQianYingZEnd)
            {
                // Copies the gap from this wheel to the next one in the full list, which may be a
                // wheel beyond carQianYingZEnd.
                contour.iCarQianYingZDistance[contour.iCarQianYingZNum] = contour.iCarZDistance[i];
                contour.iCarQianYingZMiddle[contour.iCarQianYingZNum] = contour.iCarZMiddle[i];
                contour.iCarQianYingZNum++;
            }

            if (contour.iCarQianYingZNum >= 2) //有前影长度记录的车轮数
            {
                // Recomputed on each pass, so the final value is the span from the first to the
                // last selected midpoint.
                contour.iCarQianYingZJ = Math.abs((contour.iCarQianYingZMiddle[contour.iCarQianYingZNum - 1] - contour.iCarQianYingZMiddle[0]));
            }
        }

    }

    /**
     * 挂车部分的轮胎轴距
     * @param contour
     */
    public void getGuaCheCarAxle(Contour contour)
    {
        // The split point is carQianYingZEnd, or a fixed 8000 when that is 0; the trailer counters
        // and arrays are appended to without reset.
        if(contour.bGuaChe)
        {
            for(int i = 0;i<contour.iCarZNum; i++)
            {
                if((contour.carQianYingZEnd != 0 && contour.iCarZMiddle[i] > contour.carQianYingZEnd) ||(contour.carQianYingZEnd == 0 && contour.iCarZMiddle[i] > 8000))
                {
                    contour.iCarGuaCheZDistance[contour.iCarGuaCheZNum] = contour.iCarZDistance[i];
                    contour.iCarGuaCheZMiddle[contour.iCarGuaCheZNum] = contour.iCarZMiddle[i];
                    contour.iCarGuaCheZNum++;
                }

                if(contour.iCarGuaCheZNum >= 2) //有挂车轮胎
                {
                    // Final value is the span from the first to the last trailer wheel midpoint.
                    contour.iCarGuaCheZJ = Math.abs((contour.iCarGuaCheZMiddle[contour.iCarGuaCheZNum - 1] - contour.iCarGuaCheZMiddle[0]));
                }
            }
        }
    }
}
