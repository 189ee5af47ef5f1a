/*
 * Computes a vehicle's length from the z-planes of a scanned contour. setCarInOutCarLength fills a
 * bubble's create/break lengths and times, and carLengthPrefilter then picks a direction and a
 * preliminary contour.carLength from them. carLengthAfterfilter sets iZStart/iZEnd from the first
 * and last filtered planes and keeps the raw front as iZStart_FrontMirror. It may then move
 * iZStart past a mirror, pull iZEnd back past exhaust gas and small trailing objects, and finish
 * with carLengthCompensate. Each step reads the contourFilter fields the step before it wrote, so
 * the order of calls matters.
 */
package NordaTix;

import AppBase.appBase.CarTypeAdapter;

import Comparator.ComparatorThreeDPointHeight;

import SensorBase.LMSConstValue;
import SensorBase.LMSLog;

import java.util.ArrayList;
import java.util.Collections;

import layer.algorithmLayer.BubbleLine;
import layer.algorithmLayer.Contour;
import layer.algorithmLayer.CoutourRegion;
import layer.algorithmLayer.SingleBubble;
import layer.algorithmLayer.SingleBubble.SINGLE_BUBBLE_CAR_CREATE_BREAK;
import layer.algorithmLayer.ThreeDPoint;
import layer.algorithmLayer.ZPlane;

/**
 * Stateless apart from constants; carLengthAfterfilter creates fresh instances for its helper
 * steps, so no state carries between calls.
 */
public class CarAlgorithmLength {
	private final String DEBUG_TAG = "CarAlgorithmLength";
	
	/**
	 * Only contours with carHeight above this (mm) are searched for a mirror.
	 */
	final int HAS_FRONT_MIRROR_CAR_HEIGHT = 1600;
	/**
	 * Middle-region points lower than this height are counted as not mirror.
	 */
	final int MIN_FRONT_MIRROR_HEIGHT	= 1200;
	/**
	 * Middle-region points with |x| under this are counted as not mirror.
	 */
	final int TRUE_MIDDLE_WIDTH	= 200;
	
	//有后视镜处理,查找后视镜起始的z面
	 int determineFrontMirrorStartZPlane(Contour contour)
	 {
		 // Squared-distance threshold for two points to count as one solid surface: 2000 for
		 // RADAR_B, otherwise 6000. For example, dx=40 and dy=10 give 1700, which is under 2000.
		 int DISTANCE = 0;
		 if (LMSConstValue.getSensorType(0).equals("RADAR_B"))
		  DISTANCE = 2000;
		 else 
		  DISTANCE = 6000;
		 
		 // Lower vehicles skip the search and fall through to the unchanged iZStart.
		 if (contour.carHeight > HAS_FRONT_MIRROR_CAR_HEIGHT)//车高1.6m
		 {
			//获取CURVE_FITTING的zPlaneFilterResultList
			 ArrayList<ZPlane> zPlaneList = new ArrayList<ZPlane>();
			 int zPlaneSize = contour.contourFilter.zPlaneFilterResultList[0].size();
			 for (int zPlaneLoop = 0;zPlaneLoop < zPlaneSize;zPlaneLoop++){
				 // The helper maps the loop index so planes are taken in the order matching the
				 // travel direction, including when the car is backing.
				 int iAdjustIndex = WidthHeightDetectRunnable.iGetLoopIndexWithCarBacking(contour, zPlaneSize, zPlaneLoop);
				 ZPlane zPlane = contour.contourFilter.zPlaneFilterResultList[0].get(iAdjustIndex);
				 zPlaneList.add(zPlane);
			 }
			 
			 // Planes are scanned in that order, and the first plane holding two close non-mirror
			 // points ends the search; a plane with fewer than two such points can never match.
			 for (int zLoop = 0;zLoop <= (zPlaneSize - 1);zLoop++){
				 ArrayList<ThreeDPoint> notFrontMirrorList = new ArrayList<ThreeDPoint>();
				 ZPlane zPlane = zPlaneList.get(zLoop);
				 for(int i=zPlane.startIndex;i < zPlane.endIndex; i++){
					 ThreeDPoint threeDPoint = contour.contourFilter.threeDPointListSide[0].get(i);
					 if (threeDPoint.region == 0){
						 if (Math.abs(threeDPoint.x) < TRUE_MIDDLE_WIDTH ||
								 threeDPoint.y < MIN_FRONT_MIRROR_HEIGHT){
							 notFrontMirrorList.add(threeDPoint);
						 }
					 }
				 }
				 LMSLog.d(DEBUG_TAG, "notFrontMirrorList[" + zLoop + "] size=" + notFrontMirrorList.size()); 
				 // Every ordered pair is compared, so each pair is tested twice; the first pair
				 // under DISTANCE wins.
				 for (int i=0;i < notFrontMirrorList.size();i++){
					 ThreeDPoint threeDPointI = notFrontMirrorList.get(i);
					 for (int j=0;j < notFrontMirrorList.size();j++){
						 if (i != j){
							 ThreeDPoint threeDPointJ = notFrontMirrorList.get(j);
							 float distanceSqure = (threeDPointI.x - threeDPointJ.x)*(threeDPointI.x - threeDPointJ.x) + 
										 (threeDPointI.y - threeDPointJ.y)*(threeDPointI.y - threeDPointJ.y);
							 LMSLog.d(DEBUG_TAG, "distanceSqure=" + distanceSqure); 
							 if (distanceSqure < DISTANCE){
								 // The new start is sensor 0's zStart plus the matching plane's
								 // fitted length.
								 return (int) (contour.zStart[0] + zPlane.length_CurveFitting);//找到有后视镜区域
							 }
						 }
					 }
				 }
			 }
		 }
		// Fallback when no plane matched or the car is not tall enough.
		return contour.contourFilter.iZStart;
	 }
	
	 public CoutourRegion coutourRegionWeiQi = new CoutourRegion();
	 final int WEI_QI_HEIGHT_BEGIN = 400;
	 final int WEI_QI_Z_BEGIN = 3000;//离z轴太近的不做尾气检测
	 //尾气过滤功能开始
	 public int endGasFilter(Contour contour){
		 // Stays 3000 if no plane beyond 3000 has 20 or more middle points.
		 float fWeiQiZStart = WEI_QI_Z_BEGIN;
		 // Exhaust filtering always uses sensor 0, and this write is visible to later readers of
		 // the contour.
		 contour.WEIQI_SENSOR_ID = 0;
		 int zPlaneSize = contour.contourFilter.zPlaneFilterResultList[contour.WEIQI_SENSOR_ID].size();
		 
		 // First pass: the exhaust search start advances plane by plane while planes beyond z=3000
		 // keep at least 20 middle points, and stops at the first sparser one. For example, planes
		 // at 3100 (35 points), 3200 (25) and 3300 (12) give fWeiQiZStart=3200.
		 for (int zPlaneLoop = 0;zPlaneLoop < zPlaneSize;zPlaneLoop++)
		 { 
			 ZPlane zPlane = WidthHeightDetectRunnable.iGetZPlaneWithCarBacking(
					 contour, contour.WEIQI_SENSOR_ID, zPlaneSize, zPlaneLoop);
			 int iWeiQiNum = 0;
			 if (zPlane.z > WEI_QI_Z_BEGIN)
			 { 
				 for(int i=zPlane.startIndex;i < zPlane.endIndex; i++)
				 {
					 ThreeDPoint threeDPoint = contour.contourFilter.threeDPointListSide[contour.WEIQI_SENSOR_ID].get(i);
					 if (threeDPoint.region == 0)
					 {
						 iWeiQiNum++;
					 }
				 }
				 
				 //面板middle区域点数小于20个时停止,否则记录为尾气检测起点
				 if (iWeiQiNum < 20)
				 {
					 break;
				 }
				 fWeiQiZStart = zPlane.z;
			 }
		 }
		 
		 LMSLog.d(DEBUG_TAG, "fWeiQiZStart=" + fWeiQiZStart);
		 int WEI_QI_MIDDLE_WIDTH = 250;
		 int WEI_QI_MIDDLE_LENGTH = 100;
		 int WEI_QI_START_HEIGHT_MIN = 500;
		 int iBiaoDingGanHeight = 0;
		 int fWeiQiStart = 0;
		 int fNotWeiQi = 0;
		 int iLastHeight = 0;
		 int iWeiQiPlaneNum = 0;
		 // Second pass: from fWeiQiZStart on, each plane is either body (has a qualifying point)
		 // or empty. fNotWeiQi tracks the z of the latest plane visited.
		 for (int zPlaneLoop = 0;zPlaneLoop < zPlaneSize;zPlaneLoop++)
		 {
			  ZPlane zPlane = WidthHeightDetectRunnable.iGetZPlaneWithCarBacking(
						 contour, contour.WEIQI_SENSOR_ID, zPlaneSize, zPlaneLoop);
			 //尾气在车长的最后部分,从fWeiQiZStart开始判断点逐渐没有的地方
			 if (zPlane.z < fWeiQiZStart)
			 {
				 continue;
			 }
			 fNotWeiQi = (int) zPlane.z;
			 // Within the first 100 mm after the start the threshold stays 0, so any point above
			 // 500 counts as body. After that it is the previous plane's recorded height minus
			 // 100, and a value of 0 or less again means no threshold.
			 if (zPlane.z >= fWeiQiZStart + WEI_QI_MIDDLE_LENGTH)
			 {
				 //高度阈值取上一面板最高点减100
				 iBiaoDingGanHeight = iLastHeight - 100;
			 }
			 
			 LMSLog.d(DEBUG_TAG, "iBiaoDingGanHeight=" + iBiaoDingGanHeight);
			 boolean bHasNotWeiQi = false;
			 int iHeightMax = 0;
			 for(int i=zPlane.startIndex;i < zPlane.endIndex; i++)
			 {
				 ThreeDPoint threeDPoint = contour.contourFilter.threeDPointListSide[0].get(i);
				 if (threeDPoint.region == 0){//middle区域才过滤尾气
					 // A point marks the plane as body if |x|<250, or if it is above 500 and also
					 // above the threshold (or the threshold is unset).
					 if ((Math.abs(threeDPoint.x) < WEI_QI_MIDDLE_WIDTH)
							 || (((threeDPoint.y > iBiaoDingGanHeight) || (iBiaoDingGanHeight <= 0))
							 && (threeDPoint.y > WEI_QI_START_HEIGHT_MIN))){
						// 1.x小于WEI_QI_MIDDLE_WIDTH
						// 2.Height未计算过或者y大于iBiaoDingGanHeight，并且y>WEI_QI_START_HEIGHT_MIN
						 if (threeDPoint.y > iHeightMax){
							 // Because of the break below, the recorded height is that of the
							 // first qualifying point found in index order.
							 iHeightMax = (int) threeDPoint.y;
						 }
						 bHasNotWeiQi = true;
						 // A body plane resets the run of empty planes.
						 iWeiQiPlaneNum = 0;
						 break;//检测到单个点就可以断定不是尾气
					 }
				 }
			 }
			 // Empty planes store 0 here, which makes the next threshold -100 and so unset.
			 iLastHeight = iHeightMax;
			 LMSLog.d(DEBUG_TAG, "iLastHeight=" + iLastHeight + " z=" + zPlane.z);
			 if (bHasNotWeiQi){
				 continue;
			 }
			 else{
				 LMSLog.d(DEBUG_TAG, "iWeiQiPlaneNum=" + iWeiQiPlaneNum);
				//连续3个以上面板都没有点
				 if (0 == iWeiQiPlaneNum){
					 fWeiQiStart = fNotWeiQi;
				 }
				 else if (iWeiQiPlaneNum >= 3)
				 {
					LMSLog.d(DEBUG_TAG, "fWeiQiStart=" + fWeiQiStart);
					return fWeiQiStart;
				 }
				 
				 iWeiQiPlaneNum++;
			 }
		 }
		 LMSLog.d(DEBUG_TAG, "last fNotWeiQi=" + fNotWeiQi);
		 // With no run of four empty planes, the z of the last plane visited is returned, or 0 if
		 // no plane reached fWeiQiZStart.
		 return fNotWeiQi;
	 }

	 /**
	  * Writes the final contour.carLength and carLength_FrontMirror, using the iZStart/iZEnd left
	  * by carLengthAfterfilter.
	  */
	 void carLengthCompensate(Contour contour)
		{
			int carLength = 0;
			// A preliminary length outside (0, 100000) leaves carLength at 0.
			if ((contour.carLength > 0) &&(contour.carLength < 100000)){
				if (!LMSConstValue.bDoubleEdgeDetect){
					// In single-edge mode the length is taken directly as iZEnd.
					carLength = contour.contourFilter.iZEnd;
				}else{
					int lengthRepayFirst = 0;
					int lengthRepayLast = 0;
					ComparatorThreeDPointHeight comparatorThreeDPointHeight = new ComparatorThreeDPointHeight();
					//第一个z面的最高点
					ZPlane zPlane = contour.contourFilter.zPlaneFilterResultList[0].get(0);//已经调整过方向
					ArrayList<ThreeDPoint> heightListFirst = new ArrayList<ThreeDPoint>();
					for(int i=zPlane.startIndex;i < zPlane.endIndex; i++){
						ThreeDPoint threeDPoint = contour.contourFilter.threeDPointListSide[0].get(i);
						if (threeDPoint.region == 0){//middle区域点才算
							LMSLog.d(this.DEBUG_TAG, "last height="+ threeDPoint.y);
							heightListFirst.add(threeDPoint);
						}
					}
														
					Collections.sort(heightListFirst,comparatorThreeDPointHeight);
					LMSLog.d(this.DEBUG_TAG, "first height max="+heightListFirst.get(0).y);
							
					zPlane = contour.contourFilter.zPlaneFilterResultList[0].get(contour.contourFilter.zPlaneFilterResultList[0].size() - 1);
					ArrayList<ThreeDPoint> heightListLast = new ArrayList<ThreeDPoint>();
					for(int i=zPlane.startIndex;i < zPlane.endIndex; i++){
						ThreeDPoint threeDPoint = contour.contourFilter.threeDPointListSide[0].get(i);
						if (threeDPoint.region == 0){//middle区域点才算
							LMSLog.d(this.DEBUG_TAG, "last height="+ threeDPoint.y);
							heightListLast.add(threeDPoint);
						}
					}
								
					Collections.sort(heightListLast,comparatorThreeDPointHeight);
					LMSLog.d(this.DEBUG_TAG, "last height max="+heightListLast.get(0).y);
								
					// Each end's correction grows with the gap between yBaseValue[0] and that
					// end's top point. With yBase 5000 and top 3000, radar types give 32 and
					// others give 8+30=38; after the division by 4 these become 8 and 9.
					if (LMSConstValue.getSensorType(0).equals("RADAR_B")
							|| LMSConstValue.getSensorType(0).equals("RADAR_F")
							|| LMSConstValue.getSensorType(0).equals("RADAR_FS"))
					{
						lengthRepayFirst = (int) ((LMSConstValue.yBaseValue[0] - heightListFirst.get(0).y) * 0.016);
						lengthRepayLast = (int) ((LMSConstValue.yBaseValue[0] - heightListLast.get(0).y) * 0.016);
					}else{
						lengthRepayFirst = (int) (8.0 + (LMSConstValue.yBaseValue[0] - heightListFirst.get(0).y) * 0.015);
						lengthRepayLast = (int) (8.0 + (LMSConstValue.yBaseValue[0] - heightListLast.get(0).y) * 0.015);
					}
					
					//实际补偿的长度取计算值的1/4
					lengthRepayFirst /= 4;
					lengthRepayLast /= 4;
					// Both ends' corrections are subtracted from the preliminary length.
					carLength = contour.carLength - (lengthRepayFirst + lengthRepayLast);
					LMSLog.d(this.DEBUG_TAG, "carLength=" + carLength + " lengthRepayFirst="+lengthRepayFirst + " lengthRepayLast="+lengthRepayLast);
				}
				
			}
			contour.carLength = carLength;
			// Adds back the stretch between the mirror-adjusted start and the raw front. For
			// example, iZStart 1200 and iZStart_FrontMirror 1000 add 200.
			contour.carLength_FrontMirror = contour.carLength + (contour.contourFilter.iZStart - contour.contourFilter.iZStart_FrontMirror);
		}
	 
	 
	 void carLengthPrefilter(Contour contour,SingleBubble bubble){
			// Expects setCarInOutCarLength to have filled both entries of the bubble arrays.
			LMSLog.d(this.DEBUG_TAG, "lwhCarLengthCreateBreak_CurveFitting[CAR_CREATE]=" + bubble.lwhCarLengthCreateBreak_CurveFitting[SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_CREATE.ordinal()] + " " +
				    "lwhCarLengthCreateBreak_CurveFitting[CAR_BREAK]=" + bubble.lwhCarLengthCreateBreak_CurveFitting[SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_BREAK.ordinal()]);
					
			int carLength = 0;
			// If the create and break ends differ by no more than the configured minimum, the pass
			// is treated as a stop with nothing measured. carLength stays 0 and carOutTime is not
			// updated.
			if (Math.abs(bubble.lwhCarLengthCreateBreak_CurveFitting[SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_CREATE.ordinal()] - bubble.lwhCarLengthCreateBreak_CurveFitting[SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_BREAK.ordinal()]) <= LMSConstValue.iNvramValidThingLengthMin.iValue){
				contour.carCreateBreak = SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_BREAK;
				LMSLog.d(this.DEBUG_TAG, "CAR STOP,SOME THING PASS!");
			}else {
				// The larger end value sets the direction, and that side's time becomes
				// carOutTime.
				if (bubble.lwhCarLengthCreateBreak_CurveFitting[SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_CREATE.ordinal()] > bubble.lwhCarLengthCreateBreak_CurveFitting[SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_BREAK.ordinal()]){
					contour.carCreateBreak = SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_CREATE;
				}else {
					contour.carCreateBreak = SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_BREAK;
				}
				contour.carOutTime = bubble.lwhCarTimeCreateBreak[contour.carCreateBreak.ordinal()];
				if (!LMSConstValue.bDoubleEdgeDetect){//已经使用了过程滤波,所以不需要将前后两个值合在一起
					carLength = bubble.lwhCarLengthCreateBreak_CurveFitting[contour.carCreateBreak.ordinal()];
				}else{
					//车头车尾坐标差取绝对值作为车长
					carLength = Math.abs(bubble.lwhCarLengthCreateBreak_CurveFitting[SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_CREATE.ordinal()] - bubble.lwhCarLengthCreateBreak_CurveFitting[SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_BREAK.ordinal()]);
				}
			}
			
			// With backing output enabled the length is kept even when backing; otherwise a
			// backing car yields length 0.
			if (LMSConstValue.bNvramBackingCarOutput.bValue){//倒车也出数据
				contour.carLength = carLength;	
			}else if (WidthHeightDetectRunnable.bCarBacking(contour)){//车辆倒车
	 			LMSLog.d(this.DEBUG_TAG, "倒车,不出数据!!!");
	 			contour.carLength = 0;
	 		}else {
	 			contour.carLength = carLength;
	 		}
		}
	 
	 public void carLengthAfterfilter(Contour contour){
			int zPlaneSize = contour.contourFilter.zPlaneFilterResultList[0].size();
			// When backing, the plane list runs tail to front, so the first and last planes swap
			// roles.
			if (WidthHeightDetectRunnable.bCarBacking(contour)){//车辆倒车
				contour.contourFilter.iZStart = contour.contourFilter.zPlaneFilterResultList[0].get(zPlaneSize-1).length_CurveFitting;
				contour.contourFilter.iZEnd = contour.contourFilter.zPlaneFilterResultList[0].get(0).length_CurveFitting;
				
				LMSLog.d(this.DEBUG_TAG, "backing iZEnd="+contour.contourFilter.iZEnd + " iZStart="+contour.contourFilter.iZStart);
			}else{
				contour.contourFilter.iZStart = contour.contourFilter.zPlaneFilterResultList[0].get(0).length_CurveFitting;
				contour.contourFilter.iZEnd = contour.contourFilter.zPlaneFilterResultList[0].get(zPlaneSize-1).length_CurveFitting;
				LMSLog.d(this.DEBUG_TAG, "not backing iZEnd="+contour.contourFilter.iZEnd + " iZStart="+contour.contourFilter.iZStart);
			}
			// The raw front is saved before any mirror adjustment; carLengthCompensate adds back
			// the difference.
			contour.contourFilter.iZStart_FrontMirror = contour.contourFilter.iZStart;
			// Mirror detection runs unless ruler calibration is both enabled and valid.
			if (!LMSConstValue.bNvramRulerCalibration.bValue || !LMSConstValue.bNvramRulerCalibration.isValid){
				contour.contourFilter.iZStart = new CarAlgorithmLength().determineFrontMirrorStartZPlane(contour);
			}
			
			LMSLog.d(this.DEBUG_TAG, " iZStart_FrontMirror="+contour.contourFilter.iZStart_FrontMirror + " carLength_FrontMirror="+(contour.contourFilter.iZEnd-contour.contourFilter.iZStart_FrontMirror) +
					" iZStart="+contour.contourFilter.iZStart +""+ " carLength="+(contour.contourFilter.iZEnd-contour.contourFilter.iZStart));
			
			if (CarTypeAdapter.bNvramFilterEndGas.bValue && ! LMSConstValue.getSensorType(0).equals("LMS1XX"))//非LMS1XX传感器过滤尾气
			{
				contour.contourFilter.iZEnd = new CarAlgorithmLength().endGasFilter(contour);
			}
				
			LMSLog.d(this.DEBUG_TAG, "after endGasFilter iZEnd="+contour.contourFilter.iZEnd + " carLength_FrontMirror="+(contour.contourFilter.iZEnd-contour.contourFilter.iZStart_FrontMirror) +
					" carLength="+(contour.contourFilter.iZEnd-contour.contourFilter.iZStart)); 
			
			// The small-object filter reads the iZEnd that endGasFilter may have just moved.
			if(LMSConstValue.enumLengthFilterType.key.equals("LENGTH_FILTER_BODY"))
				new CarAlgorithmLength().lengthFilterLittleThing(contour);
			
			// Must run last, since it reads the final iZStart and iZEnd.
			carLengthCompensate(contour);
			LMSLog.d(DEBUG_TAG,"carLengthAfterfilter="+contour.carLength);
		}
	 
	 void setCarInOutCarLength(SingleBubble bubble){
			// An empty bubble makes get(0) throw.
			int length = bubble.bubble.size();
			BubbleLine createLine = bubble.bubble.get(0);
			for (int i=0;i<length;i++)
			{
				BubbleLine bubbleLine = bubble.bubble.get(i);
				// 500000 marks an unusable fitted length. If every line has it, create and break
				// fall back to the first and last lines and both carry 500000.
				if (bubbleLine.length_CurveFitting != 500000)//跳过无效长度
				{
					createLine = bubbleLine;
					break;
				}
			}
			int createLength = createLine.length_CurveFitting;
			 
			BubbleLine breakLine = bubble.bubble.get(length-1);
			for (int i=length-1;i>= 0;i--)
			{
				BubbleLine bubbleLine = bubble.bubble.get(i);
				if (bubbleLine.length_CurveFitting != 500000)//跳过无效长度
				{
					breakLine = bubbleLine;
					break;
				}
			}
			int breakLength = breakLine.length_CurveFitting; 
			
			// These entries are what carLengthPrefilter compares.
			bubble.lwhCarLengthCreateBreak_CurveFitting[SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_CREATE.ordinal()] = createLength;
			bubble.lwhCarTimeCreateBreak[SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_CREATE.ordinal()] = createLine.timeOfReceived; 
			LMSLog.d(this.DEBUG_TAG, "CAR_CREATE time="+ bubble.lwhCarTimeCreateBreak[SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_CREATE.ordinal()] + 
					" lTimeOfReceived_LineFitting="+ createLine.lTimeOfReceived_LineFitting +
					" lwhCarLengthCreateBreak_CurveFitting="+ bubble.lwhCarLengthCreateBreak_CurveFitting[SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_CREATE.ordinal()]);
			
			bubble.lwhCarLengthCreateBreak_CurveFitting[SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_BREAK.ordinal()] = breakLength;
			bubble.lwhCarTimeCreateBreak[SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_BREAK.ordinal()] = breakLine.timeOfReceived; 
			LMSLog.d(this.DEBUG_TAG, "CAR_BREAK time="+ bubble.lwhCarTimeCreateBreak[SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_BREAK.ordinal()] + 
					" lTimeOfReceived_LineFitting="+ breakLine.lTimeOfReceived_LineFitting +
					" lwhCarLengthCreateBreak_CurveFitting="+ bubble.lwhCarLengthCreateBreak_CurveFitting[SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_BREAK.ordinal()]);
		}
	 
	 public void lengthFilterLittleThing(Contour contour)//车尾过滤小物体
		{
		 	int zPlaneSize = contour.contourFilter.zPlaneFilterResultList[0].size();		
			if (zPlaneSize > 0){
				//统计车尾300以内每个z面的middle区域点数
				final int OFFSET = 15;
				ArrayList<MaxPoint> zPlanePointNumList = new ArrayList<MaxPoint>();
				// Planes are walked from the tail backwards; planes beyond iZEnd are skipped. Collection
				// stops at the first plane more than 300 before iZEnd, so the list runs from the tail
				// towards the front.
				for (int zPlaneLoop = zPlaneSize-1;zPlaneLoop >= 0;zPlaneLoop--){
					ZPlane zPlane = WidthHeightDetectRunnable.iGetZPlaneWithCarBacking(contour, 0, zPlaneSize, zPlaneLoop);
					if (zPlane.z <= contour.contourFilter.iZEnd && zPlane.z >= (contour.contourFilter.iZEnd - 300)){
						int pointNum = 0;
						for(int i=zPlane.startIndex;i < zPlane.endIndex; i++){
							ThreeDPoint threeDPoint = contour.contourFilter.threeDPointListSide[0].get(i);
							if (threeDPoint.region == 0){//middle区域点个数
								pointNum++;
							}		
						}
						
						// Each entry pairs a plane's middle-point count (iMax) with its z, running
						// from the tail forward.
						MaxPoint zPlanePointNum = new MaxPoint(pointNum,(int) zPlane.z, true);
						zPlanePointNumList.add(zPlanePointNum);	
					}else if (zPlane.z < (contour.contourFilter.iZEnd - 300)){
						break;
					}
				}
				
				for (int i=0;i<zPlanePointNumList.size();i++){
					MaxPoint zPlanePointNum = zPlanePointNumList.get(i);
					LMSLog.d(this.DEBUG_TAG, "lengthFilterLittleThing z="+ zPlanePointNum.z + " pointNum="+zPlanePointNum.iMax);
				}
				double A,B;
				MaxPoint maxPoint = new MaxPoint();
				maxPoint.preFittingMaxPoint(zPlanePointNumList, OFFSET, false);
				// The code uses the result as a line count ≈ B + A·z over the collected planes.
				double[] lineFittingParam = new MaxPoint().fittingHeight(zPlanePointNumList);
				A = lineFittingParam[0];
				B = lineFittingParam[1];
				//第一个点数达到拟合直线的z面作为车尾
				for (int i=0;i<zPlanePointNumList.size();i++){
					MaxPoint zPlanePointNum = zPlanePointNumList.get(i);
					// The first plane from the tail whose count plus OFFSET reaches the line
					// becomes the new tail. With A=0.1, B=-380 and z=4000 the line gives 20, and a
					// count of 6 passes because 6+15=21. If no plane passes, iZEnd is left
					// unchanged.
					if((zPlanePointNum.iMax +OFFSET) >= (B + zPlanePointNum.z * A)){
						contour.contourFilter.iZEnd = zPlanePointNum.z;
						LMSLog.d(this.DEBUG_TAG, "lengthFilterLittleThing iZEnd="+contour.contourFilter.iZEnd);
						break;
					}
				}
			}
		}
}
