/*
 * Estimates vehicle width from side-scan contour points by sliding overlapping z windows along the
 * contour. In each window it finds a filtered outermost x for the min-side and max-side sensors.
 * widthFilter drives the scan: for each window, widthFilterIntenal_density collects region 0
 * points, and getWidthIntenal averages a dense cluster of points next to the outermost one on each
 * z plane. MIN_WIDTH_POINT and WIDTH_WINDOW_ABS are shared instance state. setMinWidthPoint and
 * getCarMiddle overwrite them, and later calls on the same instance see the new values.
 */
package NordaTix;

import Comparator.ComparatorThreeDPointSingle;
import Comparator.ComparatorXAbs;

import SensorBase.LMSConstValue;
import SensorBase.LMSLog;

import java.util.ArrayList;
import java.util.Collections;

import layer.algorithmLayer.Contour;
import layer.algorithmLayer.ContourMaxPoint;
import layer.algorithmLayer.ThreeDPoint;
import layer.algorithmLayer.ZPlane;

public class CarAlgorithmWidth 
{
	private String DEBUG_TAG = "CarAlgorithmWidth";
	
	ArrayList<ContourMaxPoint> widthMaxPointListLess = new ArrayList<ContourMaxPoint>();
	ArrayList<ContourMaxPoint> widthMaxPointListMax = new ArrayList<ContourMaxPoint>();
	int MIN_WIDTH_POINT = 1;	//overwritten by setMinWidthPoint according to the width filter type
	int WIDTH_WINDOW_ABS = 300;//z window (mm) used when scanning for the width
	
	/**
	 * Picks the cluster size by sensor type and width filter level; non-LMS1XX sensors need twice
	 * as many points (LEVEL1 gives 3 for LMS1XX, 6 otherwise). An unmatched key keeps the previous
	 * value.
	 */
	void setMinWidthPoint(int sensorID)
	{
		WIDTH_WINDOW_ABS = 150;
		if(LMSConstValue.getSensorType(sensorID).equals("LMS1XX") ){
			if(LMSConstValue.enumWidthFilterType.key.equals("WIDTH_FILTER_NONE") ){
				MIN_WIDTH_POINT = 1;
			}else if(LMSConstValue.enumWidthFilterType.key.equals("WIDTH_FILTER_LEVEL1") ){
				MIN_WIDTH_POINT = 3;
			}else if(LMSConstValue.enumWidthFilterType.key.equals("WIDTH_FILTER_LEVEL2") ){
				MIN_WIDTH_POINT = 6;
			}else if(LMSConstValue.enumWidthFilterType.key.equals("WIDTH_FILTER_BODY") ){
				MIN_WIDTH_POINT = 10;
			}else if(LMSConstValue.enumWidthFilterType.key.equals("WIDTH_FILTER_BIG") ){
				MIN_WIDTH_POINT = 12;
			}
		}else{
			if(LMSConstValue.enumWidthFilterType.key.equals("WIDTH_FILTER_NONE") ){
				MIN_WIDTH_POINT = 2;
			}else if(LMSConstValue.enumWidthFilterType.key.equals("WIDTH_FILTER_LEVEL1") ){
				MIN_WIDTH_POINT = 6;
			}else if(LMSConstValue.enumWidthFilterType.key.equals("WIDTH_FILTER_LEVEL2") ){
				MIN_WIDTH_POINT = 12;
			}else if(LMSConstValue.enumWidthFilterType.key.equals("WIDTH_FILTER_BODY") ){
				MIN_WIDTH_POINT = 20;
			}else if(LMSConstValue.enumWidthFilterType.key.equals("WIDTH_FILTER_BIG") ){
				MIN_WIDTH_POINT = 24;
			}
		}
	}	
	
	/**
	 * Returns the two side points of the widest window, the min side at 0 and the max side at 1,
	 * also when both sides come from one sensor. Both entries stay null if no window gives a
	 * positive width, e.g. when zStart >= zEnd.
	 */
	public ContourMaxPoint[] widthFilter(Contour contour, int zStart, int zEnd) 
	{
		int widthWholeMax = 0;
		ContourMaxPoint[] widthMaxPoint = new ContourMaxPoint[2];//min side, max side
				
		long lCurrentTime;
		long lLastTime = LMSConstValue.getCurrentLTime();
		// Windows advance by half the window so they overlap. The first window is sized before
		// setMinWidthPoint resets WIDTH_WINDOW_ABS to 150, so on a fresh instance with zStart 0
		// and zEnd 400 the windows are 0–300, 75–225, 150–300, 225–375, 300–400 and 375–400.
		for(int z=zStart; z<zEnd ;z+=WIDTH_WINDOW_ABS/2){				
			lCurrentTime = LMSConstValue.getCurrentLTime();
			// Once the LMSConstValue clock has advanced more than 1000 since the last pause, the
			// thread sleeps 2 ms; an interrupt is only logged and the scan goes on.
			if( (lCurrentTime-lLastTime) > 1000){
				lLastTime = lCurrentTime;
				
				try {
					LMSLog.d(DEBUG_TAG, "widthFilter sleep!!!" + z);
					Thread.sleep(2);
				} catch (InterruptedException e) {		
					LMSLog.exception(e);
				}
			}
			
			int zAreaStart = z;
			int zAreaEnd; 
			if( (z+WIDTH_WINDOW_ABS) > zEnd ){
				zAreaEnd = zEnd;
			}else{
				zAreaEnd = z+WIDTH_WINDOW_ABS;
			}
				
			// MIN_WIDTH_POINT is recomputed per side because the two sides can come from different
			// sensor types.
			setMinWidthPoint(contour.minPointSensorID);
			ContourMaxPoint widthMaxPointMin = widthFilterIntenal_density(contour, zAreaStart, zAreaEnd,  contour.minPointSensorID,true,MIN_WIDTH_POINT);

			setMinWidthPoint(contour.maxPointSensorID);
			ContourMaxPoint widthMaxPointMax = widthFilterIntenal_density(contour, zAreaStart, zAreaEnd,  contour.maxPointSensorID,false,MIN_WIDTH_POINT);
			
			// Min-side values are never positive and max-side values never negative, so this is
			// the span: 900 − (−850) = 1750. A side that found nothing contributes 0.
			int widthPlane = (widthMaxPointMax.maxValue - widthMaxPointMin.maxValue);
			if(widthPlane>widthWholeMax){
				widthWholeMax = widthPlane;
				widthMaxPoint[1] = widthMaxPointMax;
				widthMaxPoint[0] = widthMaxPointMin;
			}
		}
		
		return widthMaxPoint;
	}
	
	/**
	 * Starts from the list head, the outermost point, and needs iMinWidthPoint points whose x lies
	 * in a band 20 inward and 10 outward of baseX and whose z is within 100 of baseZ. Returns
	 * their integer mean x, or 0.
	 */
	ContourMaxPoint getWidthIntenal(float baseZ,ArrayList<ThreeDPoint> widthPointList, Contour contour, int sensorID, boolean bMinSide, int iMinWidthPoint)
	{
		ThreeDPoint baseThreeDPoint = widthPointList.get(0);
		int baseX = (int)baseThreeDPoint.x;
		
		// The list never shrinks here, so this only guards entry: iMinWidthPoint points or fewer
		// give 0 at once, and otherwise only a return ends the loop.
		while( widthPointList.size()>iMinWidthPoint  ){
			ArrayList<ThreeDPoint> nearPoint = new ArrayList<ThreeDPoint>();
			for(int loop=0;loop<widthPointList.size();loop++){
				ThreeDPoint threeDPoint = widthPointList.get(loop);
				// Max side example: baseX 1000 accepts x strictly between 980 and 1010; the min
				// side mirrors the band.
				if( ((bMinSide==false && (threeDPoint.x-baseX)<10 && (threeDPoint.x-baseX)>-20 ) || 
						(bMinSide==true && (threeDPoint.x-baseX)>-10 && (threeDPoint.x-baseX)<20 ))
						&& Math.abs(threeDPoint.z-baseZ)<100	){
						
					nearPoint.add(threeDPoint);
					if(nearPoint.size() >= iMinWidthPoint){//stop once enough near points are collected
						break;
					}
				}
			}
			// Only the first qualifying points in list order are kept; x values 1005, 995 and 990
			// average to 996 by integer division.
			if( nearPoint.size() >= iMinWidthPoint ){
				ComparatorXAbs comparatorXAbs = new ComparatorXAbs(baseX);
				Collections.sort(nearPoint,comparatorXAbs);
				int widthSum = 0;
				for(int i=0;i<iMinWidthPoint;i++){
					widthSum += nearPoint.get(i).x;
				}
				int widthMax = widthSum/iMinWidthPoint;
				return new ContourMaxPoint(widthMax,baseThreeDPoint);
			}
			
			//move the base point inwards and try again
			if( bMinSide==false ){
				baseX-=5;
			}else{
				baseX+=5;
			}
			
			// The search gives up with 0 once |baseX| exceeds iNvramLRDistance.
			if(Math.abs(baseX) > LMSConstValue.iNvramLRDistance.iValue ){
				return new ContourMaxPoint(0,baseThreeDPoint);
			}
		}
		return new ContourMaxPoint(0,baseThreeDPoint);
	}

	/**
	 * Averages iMax over the MaxPoint entries still valid after preFittingMaxPoint; with none
	 * valid it returns 0 and a null point.
	 */
	ContourMaxPoint widthFilterIntenal_body(Contour contour, int zStart, int zEnd, int sensorID, boolean bMinSide) 
	{
		ArrayList<MaxPoint> widthMaxList = new MaxPoint().generateWidthMax(contour, sensorID,zStart,zEnd,bMinSide);
		new MaxPoint().preFittingMaxPoint(widthMaxList,10,false);
    	int widthSum = 0;
    	int validSize = 0;
		for(int i=0;i<widthMaxList.size();i++){
			MaxPoint maxPoint = widthMaxList.get(i);
			if(maxPoint.bValid == true){
				widthSum += maxPoint.iMax;
				validSize++;
			}
		}	
		int widthMean = 0;
		ThreeDPoint threeDPoint = null;
		if(validSize>0){	
			widthMean = widthSum/validSize;
			threeDPoint = new ThreeDPoint(sensorID,0,widthMean,0f,zStart);
		}
		return new ContourMaxPoint(widthMean,threeDPoint);//mean width of the valid points
	}
		
	ContourMaxPoint widthFilterIntenal_density(Contour contour, int zStart, int zEnd, int sensorID, boolean bMinSide, int iMinWidthPoint)
	{
    	//collect all width points between zStart and zEnd, then for each z plane average the
    	//points near the base point; this acts as a filter and keeps the result stable
		ArrayList<ThreeDPoint> widthPointList = new ArrayList<ThreeDPoint>();	
		int zPlaneSize = contour.contourFilter.zPlaneFilterResultList[sensorID].size();
		for(int zPlaneLoop =0;zPlaneLoop<zPlaneSize;zPlaneLoop++){
			ZPlane zPlane = WidthHeightDetectRunnable.iGetZPlaneWithCarBacking(contour,sensorID,zPlaneSize,zPlaneLoop);			
			
	    	// Only planes strictly inside (zStart, zEnd) contribute, with their region 0 points.
	    	if(zPlane.z>zStart && zPlane.z<zEnd){
	    		for(int j=zPlane.startIndex;j<zPlane.endIndex;j++){
	    			ThreeDPoint threeDPoint = contour.contourFilter.threeDPointListSide[sensorID].get(j);
	    			if(threeDPoint.region == 0){
	    				widthPointList.add(threeDPoint);
	    			}   				
	    		}
		  	}
		}
		
	    ContourMaxPoint widthMaxPointZ = new ContourMaxPoint(0,null);
	    // Four or more points are required; otherwise the result is 0 with a null point.
	    if( widthPointList.size()>3 ){	 
			//sort so the outermost point of this side comes first and serves as base point
			ComparatorThreeDPointSingle comparatorThreeDPointSingle = new ComparatorThreeDPointSingle(bMinSide);
			Collections.sort(widthPointList,comparatorThreeDPointSingle);
			// Each plane in range serves as baseZ against the same sorted list. The max side keeps
			// the largest result above 0 and the min side the smallest below 0, so a plane that
			// returned 0 never wins.
			for(int zPlaneLoop =0;zPlaneLoop<zPlaneSize;zPlaneLoop++){
				ZPlane zPlane = WidthHeightDetectRunnable.iGetZPlaneWithCarBacking(contour,sensorID,zPlaneSize,zPlaneLoop);				
		    	if(zPlane.z>zStart && zPlane.z<zEnd){	    		
			    	ContourMaxPoint singleMaxWidthPoint = getWidthIntenal(zPlane.z,widthPointList,contour,sensorID,bMinSide,iMinWidthPoint);
					if( (bMinSide==false && widthMaxPointZ.maxValue<singleMaxWidthPoint.maxValue) ||
							(bMinSide==true && widthMaxPointZ.maxValue>singleMaxWidthPoint.maxValue)){
						widthMaxPointZ = singleMaxWidthPoint;
					}	  
		    	}
			}
			return widthMaxPointZ;	
	    }
	    return widthMaxPointZ;
	}

	/**
	 * Returns the integer midpoint of the two sides, e.g. 900 and −850 give 25. The searches run
	 * on a fresh instance with size 5, but this instance's fields are still overwritten.
	 */
	int getCarMiddle(Contour contour,int start,int end){
		WIDTH_WINDOW_ABS = 150;
		MIN_WIDTH_POINT = 5;
		
		CarAlgorithmWidth usedCarAlgorithmWidth = new CarAlgorithmWidth();
		ContourMaxPoint widthMaxPointMin = usedCarAlgorithmWidth.widthFilterIntenal_density(contour, start, end,  contour.minPointSensorID,true,MIN_WIDTH_POINT);			
		ContourMaxPoint widthMaxPointMax = usedCarAlgorithmWidth.widthFilterIntenal_density(contour, start, end,  contour.maxPointSensorID,false,MIN_WIDTH_POINT);		
		return (widthMaxPointMax.maxValue+widthMaxPointMin.maxValue)/2;
	}

}
