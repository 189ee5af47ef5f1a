/*
 * Finds the position along the vehicle where a light curtain shows a sustained run of lit lights
 * inside a configured height band, and stores it in the contour. getIXiao picks, by sensor and car
 * type, between the scan in getIXiao_normal and a fixed offset. getIXiaoNum scores one curtain
 * sample. The results go to iXiao_length_CurveFitting and carXZJ, which stay unchanged when
 * nothing qualifies.
 */
package NordaTix;

import AppBase.appBase.CarTypeAdapter;

import SensorBase.LMSConstValue;
import SensorBase.LMSLog;

import java.util.ArrayList;
import java.util.List;

import layer.algorithmLayer.Contour;
import layer.algorithmLayer.LightCurtainCarInLine;

public class CarAlgorithmXiao 
{
	private String DEBUG_TAG = "CarAlgorithmXiao";
	
	/**
	 * Counts lit lights whose height falls in [yXiaoStart, yXiaoEnd]. Height drops as j rises:
	 * with iLPNum 10, yLPStart 100 and yLPStep 50, j 0 maps to 600 and j 9 to 150.
	 */
	int getIXiaoNum(boolean bLog,List<LightCurtainCarInLine> lightCurtainXZJList,int i){
		LightCurtainCarInLine lightCurtainCarInLine = lightCurtainXZJList.get(i);
		if(bLog){
			LMSLog.d(DEBUG_TAG,"lightCurtainCarInLine.length_CurveFitting="+lightCurtainCarInLine.length_CurveFitting);
		}
		int iXiaoNum = 0;	
		for(int j=0;j<LMSConstValue.iLPNum;j++){
			//最底下的灯带是实际安装最上面的灯带
			int height = LMSConstValue.yLPStart + (LMSConstValue.iLPNum - j) * LMSConstValue.yLPStep;	
			if(height >= LMSConstValue.yXiaoStart && height <= LMSConstValue.yXiaoEnd)
			{		
				if(lightCurtainCarInLine.bLightCurtainLightStatus[j] == true)
				{
					iXiaoNum++;
				}	
				if(bLog){
					LMSLog.d(DEBUG_TAG,"xzj height="+height+":["+j+"]=" + lightCurtainCarInLine.bLightCurtainLightStatus[j]);
				}
			}
		}
		if(bLog){
			LMSLog.d(DEBUG_TAG,"iXiaoNum="+iXiaoNum);
		}
		return iXiaoNum;
	}
	
	public void getIXiao_normal(Contour contour){
		int iXiaoStart = (int) contour.carGuaCheZ;
		//过滤掉电控柜车皮，过滤掉车尾
		List<LightCurtainCarInLine> lightCurtainXZJList = new ArrayList<LightCurtainCarInLine>();
		int size = contour.lightCurtainCarInLineList.size();
		for(int i=0;i<size;i++){
			// Keeps samples more than 500 beyond carGuaCheZ and before carQianYingZEnd, visited
			// through iGetLoopIndexWithCarBacking order.
			int iAdjustIndex = WidthHeightDetectRunnable.iGetLoopIndexWithCarBacking(contour, size, i);				
			LightCurtainCarInLine lightCurtainCarInLine = contour.lightCurtainCarInLineList.get(iAdjustIndex);
			if(lightCurtainCarInLine.length_CurveFitting > (iXiaoStart+500) &&
					lightCurtainCarInLine.length_CurveFitting < contour.carQianYingZEnd ){
				lightCurtainXZJList.add(lightCurtainCarInLine);
			}
		}

		// The peak score across kept samples sets the first level tried below.
		int iXiaoNumMax = 0;					
		for(int i=0;i<lightCurtainXZJList.size();i++){
			int iXiaoNum = getIXiaoNum(false,lightCurtainXZJList, i);
	
			LMSLog.d(DEBUG_TAG,"iXiaoNum="+iXiaoNum+
							" length="+lightCurtainXZJList.get(i).length_CurveFitting);
			
			if(iXiaoNum > iXiaoNumMax){
				iXiaoNumMax = iXiaoNum;
			}
		}		
		LMSLog.d(DEBUG_TAG,"iXiaoNumMax="+iXiaoNumMax);
		
		//从大到小，逐级寻找亮灯数达到该级的连续区域
		for(int loop=iXiaoNumMax;loop>0;loop--){
			LMSLog.d(DEBUG_TAG,"iXiao loop="+loop);
			//找亮灯的连续区域，找起始点和结束点
			int iXiaoLength = 0;
			int iXiaoLengthStart = 0;
			int iXiaoLengthEnd = 0;
			
			boolean bXiaoStart=true;
			for(int i=0;i<lightCurtainXZJList.size();i++){
				int iXiaoNum = getIXiaoNum(false,lightCurtainXZJList, i);
				if(iXiaoNum >= loop){
					if(bXiaoStart){
						bXiaoStart=false;	
						iXiaoLengthStart = lightCurtainXZJList.get(i).length_CurveFitting;
						LMSLog.d(DEBUG_TAG,"iXiaoLengthStart="+iXiaoLengthStart);
					}
					iXiaoLengthEnd = lightCurtainXZJList.get(i).length_CurveFitting;
					iXiaoLength = iXiaoLengthEnd-iXiaoLengthStart;					 
				 }else{
					bXiaoStart=true;					
					iXiaoLengthStart = 0;
					iXiaoLengthEnd = 0;
					iXiaoLength = 0;
				}
				
				// A run grows while scores reach the level and resets on a lower sample. The first
				// run spanning over 150 sets the position 120 past its start, e.g. a run from 2000
				// to 2160 gives 2120, and carXZJ becomes the last car middle minus that. Otherwise
				// lower levels are tried.
				if(iXiaoLength>150){
					LMSLog.d(DEBUG_TAG,"iXiaoLengthEnd="+iXiaoLengthEnd);
					contour.iXiao_length_CurveFitting = iXiaoLengthStart + 120;
					contour.carXZJ = contour.iCarZMiddle[contour.iCarZNum-1] - contour.iXiao_length_CurveFitting;
					
					LMSLog.d(DEBUG_TAG,"iXiao_length_CurveFitting="+contour.iXiao_length_CurveFitting+
							" iCarZMiddle="+contour.iCarZMiddle[contour.iCarZNum-1]+
							" contour.carXZJ="+contour.carXZJ);
					return;
				}
			}		
		}
    	
	}
	
	public void getIXiao(Contour contour)
	{
		// Nothing is computed unless sensor 10 is LIGHT_CURTAIN or XZY_1600.
		if(LMSConstValue.getSensorType(10).equals("LIGHT_CURTAIN")||
				LMSConstValue.getSensorType(10).equals("XZY_1600")){
			//小计算检测内容，获取小的X位置
			if( CarTypeAdapter.carEnumType.key.equals("CAR_TYPE_GUACHE") ||
					CarTypeAdapter.carEnumType.key.equals("CAR_TYPE_ZZZ_GC")) {
				
				getIXiao_normal(contour);
								
			}else if(CarTypeAdapter.carEnumType.key.equals("CAR_TYPE_ZZZ_Q_GC")) {
				// This car type takes a fixed position half of ZZZ_QC_XIAO_LENGTH past carGuaCheZ;
				// car types not matched here leave the contour untouched.
				contour.iXiao_length_CurveFitting = (int) (contour.carGuaCheZ + CarAlgorithmGuaChe.ZZZ_QC_XIAO_LENGTH/2);
				contour.carXZJ = contour.iCarZMiddle[contour.iCarZNum-1] - contour.iXiao_length_CurveFitting;
			}
		}
	}
}
