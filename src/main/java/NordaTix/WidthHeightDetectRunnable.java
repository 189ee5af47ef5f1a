/*
 * Turns parsed scan lines from range sensors into vehicle measurements: width, height, length and
 * lane, plus volume and a rotated footprint in LM1 mode. A Runnable from thread() loops forever,
 * taking lines from the sensor's queue and passing each one to algorithmLayerDataParse under the
 * shared tokenAlogrithm lock. For a long sensor the line goes to LongLineAlgorithm. For a
 * width-height sensor it is filtered into contiguous point blocks, which are grouped across
 * successive lines into "bubbles". In single-head modes a bubble that stops receiving lines is
 * measured at once by singleHeadCarOut. In the two-head modes, car-in and car-out are decided from
 * the bubbles of every WH sensor, the long sensor's line list and light-curtain timing;
 * twoHeadCarOut then queues a Contour. Results go out as CAR_STATE_CHANGE_INTENT events, and the
 * static bubble lists are reset by clear_WH2_data after each car out.
 */
package NordaTix;

import AppBase.appBase.CarTypeAdapter;

import CarDetect.CarDetectSetting;

import SensorBase.LMSConstValue;
import SensorBase.LMSConstValue.CarMoveState;
import SensorBase.LMSConstValue.enumCarState;
import SensorBase.LMSConstValue.enumDetectType;
import SensorBase.LMSConstValue.enumRadarFunctionType;
import SensorBase.LMSLog;
import SensorBase.LMSToken;

import algorithmLayer.ContourFilterAlgorithm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import layer.algorithmLayer.BubbleLine;
import layer.algorithmLayer.Contour;
import layer.algorithmLayer.LightCurtainCarInLine;
import layer.algorithmLayer.ParseLMSAckCommand;
import layer.algorithmLayer.SingleBubble;
import layer.algorithmLayer.SingleBubble.SINGLE_BUBBLE_CAR_CREATE_BREAK;
import layer.algorithmLayer.ZPlane;
import layer.dataLayer.DataLayerDataParseLineRadar;

import lmsBase.LMSProductInfo;

import lmsEvent.LMSEvent;
import lmsEvent.LMSEventListener;
import lmsEvent.LMSEventManager;

import org.opencv.core.MatOfPoint2f;
import org.opencv.core.RotatedRect;
import org.opencv.imgproc.Imgproc;

/**
 * The bubble lists, stop counter, move state and lock are static, so every instance and worker
 * thread shares them. The parse line, history buffer and rain counter belong to each instance.
 */
public class WidthHeightDetectRunnable
{
	
	/**
	 * The sensor ID is appended in the constructor so that each instance's log lines can be told
	 * apart; many calls append a sensor ID again.
	 */
	private String DEBUG_TAG = "WidthHeightDetectRunnable";
	private int _sensorID;

	
	/**
	 * Holds the bubbles of one WH sensor. biggestBubble is the index of the bubble with the most
	 * lines; lwhCarOutProcress sets it and twoHeadCarOut reads it.
	 */
	public class BubbleListArray{
		public int biggestBubble;
		public ArrayList<SingleBubble> bubbleList = new ArrayList<SingleBubble>();		
	}
	/**
	 * Indexed by sensor ID. Only entries for WH sensors are allocated, so loops that dereference
	 * entries 0..LMS_WH_SENSOR_NUM-1 without a null check assume those IDs are WH sensors.
	 */
	public static BubbleListArray[] bubbleListArray = new BubbleListArray[LMSConstValue.LMS_WH_SENSOR_NUM];
	
	//通信类，提供数据分拣
	 DataLayerDataParseLineRadar dataParseLineAlgorithm = new DataLayerDataParseLineRadar();
	
	//雷达车辆相关变量
	int CAR_STOP_THRESHOLD = 20;//定义车辆停稳的计数阈值
	/**
	 * Buffers lines from non-long sensors in the WH..L1 modes so that lines received while the car
	 * is stopped can be replayed once it moves.
	 */
	public ArrayList<DataLayerDataParseLineRadar> dataParseLineAlgorithmHistoryList = new ArrayList<DataLayerDataParseLineRadar>();
	/**
	 * Shared counter in the range 0..CAR_STOP_THRESHOLD. It rises on slow long-sensor speed and
	 * falls on fast speed.
	 */
	static int stopCount = 0;
	/**
	 * Written only by the long sensor's worker and read by the other sensors' workers. It starts
	 * as null until the long sensor has run its first pass.
	 */
	public static CarMoveState carMoveState;
	
	/**
	 * Each construction registers another listener and replaces the static bubble lists of every
	 * WH sensor, which discards any bubbles they held.
	 */
	public WidthHeightDetectRunnable(int sensorID) {

		_sensorID = sensorID;
		
		DEBUG_TAG += _sensorID;
		
		// The listener recomputes base values, filter points and the 90° index when angle, window
		// or mount settings change.
		EventListener eventListener = new EventListener();
		LMSEventManager.addListener(eventListener);
		
		// Only sensors configured with the WH function get a bubble list; long and other sensors
		// keep a null entry.
		for(int loop = 0; loop < LMSConstValue.iRadarSensorNum; loop++){
			if(LMSConstValue.radarFunctionType[loop] == enumRadarFunctionType.WH_SENSOR_ID){
				bubbleListArray[loop] = new BubbleListArray();
			}
		}
	}
	
	
	/**
	 * The returned Runnable never exits normally. Each pass either idles, processes one line
	 * directly, or runs the stop/move logic for the long sensor or the history replay for the
	 * other sensors.
	 */
	public Runnable thread(final int sensorID)
	{
		return new Runnable()
		{
		public void run() {
        	try {
        		while (true) {

        			// The sensor type is re-read on every pass, so a sensor that gets one of these
        			// types later starts being processed without restarting the thread.
        			if(LMSConstValue.getSensorType(sensorID).equals("LMS1XX") == false
        					&& LMSConstValue.getSensorType(sensorID).equals("LMS511") == false
           						&& LMSConstValue.getSensorType(sensorID).equals("LMS400") == false
           							&& LMSConstValue.getSensorType(sensorID).equals("VMD500") == false
        								&& LMSConstValue.getSensorType(sensorID).equals("VMD500_F") == false
        									&& LMSConstValue.getSensorType(sensorID).equals("RADAR_B") == false
        										&& LMSConstValue.getSensorType(sensorID).equals("RADAR_FS") == false){
        				// An unsupported sensor type only polls its type once per second and never
        				// consumes its queue.
        				Thread.sleep(1000);
        			}
        			else if(LMSConstValue.defaultDetectType != enumDetectType.WH1_L1_SAME 
        					&& LMSConstValue.defaultDetectType != enumDetectType.WH1_L1_DIF 
        						&& LMSConstValue.defaultDetectType != enumDetectType.WH2_L1_SAME 
        							&& LMSConstValue.defaultDetectType != enumDetectType.WH2_L1_DIF)
        			{
        				// For every detect type except the four WH*_L1_* modes, each line is
        				// analysed as soon as it arrives; take() blocks until the parse runnable
        				// queues one.
        				dataParseLineAlgorithm = CarDetectSetting.carDetectSetting.dataLayerDataParseRunnable[sensorID].dataParseLineAlgorithmQueue.take();
        				// The same static lock is taken by every sensor's worker and by the
        				// long-sensor checks, so only one line from any sensor is analysed at a
        				// time. This keeps the shared bubble and long-line lists consistent.
        				synchronized(tokenAlogrithm){
        					algorithmLayerDataParse(sensorID,dataParseLineAlgorithm);
        				}
        			}
        			else
        			{

        				// For the long sensor, the stop/move state is updated from
        				// LongLineAlgorithm.fsrl_speed before the next line is taken, so it
        				// reflects lines already processed.
        				if(LMSConstValue.radarFunctionType[sensorID] == enumRadarFunctionType.LONG_SENSOR_ID)
        				{
  					
           					// Hysteresis: a speed magnitude above 100 counts down and anything
           					// else counts up. From 20 it takes 20 fast lines to reach 0 and
           					// declare moving, and from 0 it takes 20 slow lines to reach 20 and
           					// declare stopped; values in between change no state.
           					if(Math.abs(LongLineAlgorithm.fsrl_speed) > 100)
           					{
           						if(stopCount > 0)
           							stopCount--;
           					}
           					else
           					{
           						if(stopCount < CAR_STOP_THRESHOLD)
           							stopCount++;
           					}
  					
           					// A car leaving CAR_STOP or NO_CAR first passes through the one-pass
           					// state CAR_STOP_TO_MOVE. On the next pass still at 0 it becomes
           					// CAR_MOVING; a null state goes straight to CAR_MOVING.
           					if(stopCount == 0) // 车辆开始移动
           					{
           						if(carMoveState == CarMoveState.CAR_STOP || carMoveState == CarMoveState.NO_CAR){
           							//车辆从停止变为移动
           							carMoveState = CarMoveState.CAR_STOP_TO_MOVE;
           							LMSLog.d(DEBUG_TAG, "carMoveState=" + carMoveState);
           						}
           						else if(carMoveState != CarMoveState.CAR_MOVING){
           							//车辆从其它变为移动
           							carMoveState = CarMoveState.CAR_MOVING;
           							LMSLog.d(DEBUG_TAG, "carMoveState=" + carMoveState);
           						}
           					}
           					else if(stopCount == CAR_STOP_THRESHOLD){ //车辆开始停止
           						if(carMoveState == CarMoveState.CAR_MOVING){
           							//车辆从移动变为停止
           							carMoveState = CarMoveState.CAR_MOVE_TO_STOP;
           							LMSLog.d(DEBUG_TAG, "carMoveState=" + carMoveState);
           						}
           						else if(carMoveState != CarMoveState.CAR_STOP){
           							//车辆从其它变为停止
           							carMoveState = CarMoveState.CAR_STOP;
           							LMSLog.d(DEBUG_TAG, "carMoveState=" + carMoveState);
           						}
           						
           					}
           					
           					// An empty or absent long-line list overrides the result above, resets
           					// the counter and forces NO_CAR, so the counting restarts from 0 when
           					// the next car appears.
           					if(LongLineAlgorithm.longLineList == null || LongLineAlgorithm.longLineList.size() == 0){
           						stopCount = 0;	//清零
           						if(carMoveState != CarMoveState.NO_CAR){
           							carMoveState = CarMoveState.NO_CAR;
           							LMSLog.d(DEBUG_TAG, "carMoveState=" + carMoveState);
           						}
           					}
           					
           					// The long sensor's line is analysed after the state update, under the
           					// same shared lock.
           					dataParseLineAlgorithm = CarDetectSetting.carDetectSetting.dataLayerDataParseRunnable[sensorID].dataParseLineAlgorithmQueue.take();
        					synchronized(tokenAlogrithm){
        						algorithmLayerDataParse(sensorID,dataParseLineAlgorithm);
        					}
        				
        				}
        				else{
        					//双头检测
        					DataLayerDataParseLineRadar line = CarDetectSetting.carDetectSetting.dataLayerDataParseRunnable[sensorID].dataParseLineAlgorithmQueue.take();
        					
        					// When the buffer already holds 100 lines, the oldest is dropped, so a
        					// long stop keeps only the most recent 100.
        					if(dataParseLineAlgorithmHistoryList.size() == CAR_STOP_THRESHOLD * 5){
        						dataParseLineAlgorithmHistoryList.remove(0);
        					}
        					dataParseLineAlgorithmHistoryList.add(line);
        					
        					// In CAR_STOP, and while the state is still null, lines only
        					// accumulate. In any listed state the whole buffer, including the line
        					// just added, is replayed in arrival order.
        					if(carMoveState == CarMoveState.CAR_STOP_TO_MOVE
        							|| carMoveState == CarMoveState.CAR_MOVE_TO_STOP
        								|| carMoveState == CarMoveState.CAR_MOVING
        									|| carMoveState == CarMoveState.NO_CAR){
        	        			Iterator<DataLayerDataParseLineRadar> iterator = dataParseLineAlgorithmHistoryList.iterator();
        	        			
        	        			if(dataParseLineAlgorithmHistoryList.size() > 0){
        	        				while (iterator.hasNext())
        	        				{
        	        					dataParseLineAlgorithm = iterator.next();
        	        					// Removing through the iterator empties the buffer as it
        	        					// is drained, so each buffered line is analysed once. The
        	        					// lock is taken per line, so the long sensor can
        	        					// interleave between replayed lines.
        	        					iterator.remove();
        	        					synchronized(tokenAlogrithm){
        	        						algorithmLayerDataParse(sensorID,dataParseLineAlgorithm);
        	        					}
        	        				}
        	        			}
        					}
        				}
        			}

        		}
        	} catch (OutOfMemoryError e) {
			// Any error or exception, including an interrupt during take(), ends run() after
			// reporting it; nothing here restarts the loop.
			LMSLog.outOfMemoryDialog(e);
        	} catch (Exception e) {
        		LMSLog.exceptionDialog(null, e);
        	}
        }
		};
	}
	
    /**
    * 根据线长拟合输出单头车辆信息
    */
    void singleHeadCarOut(SingleBubble singleBubble,int sensorID)
    {
    	// Measures one finished bubble: width and height from its lines, lane from the widest
    	// line's middle, and in LM1 also length, volume and a rotated rectangle. The result is
    	// checked against the configured limits, compensated, stored on the bubble, and then
    	// either queued as a Contour or sent as a CAR_RESULT event.
    	int carWidth = 0;//车辆宽度
    	int carHeight = 0;//车辆高度
    	int carLength = 0;//车辆车长
    	int carBegin = 0;//车辆起始坐标点
    	int carNum = 0;//车辆通道
    	int carTime = 0;//车辆穿过时间，毫秒
    	
    	float angle = 0;//车辆外接矩形角度
    	int rotateCenterX = 0;
    	int rotateCenterY = 0;
    	int rotatedWdith = 0;
   	
    	int rotatedLength = 0;
    	
    	long realVolumn = 0;//车辆真实体积
    	
    	Contour contour = new Contour();
    	// The time span uses fitted timestamps of the first and last lines, in milliseconds. A
    	// one-line bubble gives 0, which the carTime <= 80 check below rejects.
    	carTime = (int)(singleBubble.bubble.get(singleBubble.bubble.size() - 1).lTimeOfReceived_LineFitting - singleBubble.bubble.get(0).lTimeOfReceived_LineFitting);
    	
    	// With fewer than 3 lines, width starts from the first line and only a narrower line
    	// replaces it (and sets carBegin). For example, widths 1800 then 1750 give 1750, while
    	// 1800 then 1900 give 1800 with carBegin left at 0. This path never sets lane or length,
    	// so both stay 0.
    	if(singleBubble.bubble.size() < 3){
    		BubbleLine bubble = singleBubble.bubble.get(0);
    		carWidth = bubble.xEnd - bubble.xBegin;
			carHeight = bubble.height;
			
    		for (int i = 0; i < singleBubble.bubble.size(); i++)
    		{
    			bubble = singleBubble.bubble.get(i);
    			
    			LMSLog.d(DEBUG_TAG,"finish 000 i=" + i + " carWidth=" + carWidth + " width=" + (bubble.xEnd - bubble.xBegin) + " height=" + bubble.height);

    			if(carWidth > (bubble.xEnd - bubble.xBegin)){
    				carWidth=(bubble.xEnd - bubble.xBegin);
    				carBegin=bubble.xBegin;
    			}

    			if(carHeight < bubble.height){
    				carHeight=bubble.height;
    			}
    		}
    	}
    	else{
    		// Declared outside the loop so that, after it ends, i indexes the last line for the
    		// tail height check.
    		int i;
    		// With 3 or more lines, the first and last lines count only towards height, not width.
    		{
    			BubbleLine bubble = singleBubble.bubble.get(0);
    			//丢弃第一个线长较小的气泡
    			carHeight = bubble.height;
    			
    			LMSLog.d(DEBUG_TAG,"discard head finish 111 i=" + 0 + " carWidth=" + carWidth + " width=" + (bubble.xEnd - bubble.xBegin) + " height=" + bubble.height);
    			
    			// Only the middle lines can set width, and it becomes the widest line below
    			// iNvramValidThingWidthMax. For example, with 5 lines, indices 1 to 3 count
    			// towards width while 0 and 4 count only towards height.
    			for (i = 1; i < singleBubble.bubble.size() - 1; i++) {

        			bubble = singleBubble.bubble.get(i);
        			int xLength = bubble.xEnd - bubble.xBegin;
        			
        			// A black line's edges come from an assumed height rather than measured
        			// points, so its span is capped at 1700 before comparison; a span of 2100
        			// counts as 1700.
        			if(bubble.bBlackLine == false){
        				LMSLog.d(DEBUG_TAG,"finish 111 i=" + i + " carWidth=" + carWidth + " width=" + (bubble.xEnd - bubble.xBegin) + " height=" + bubble.height);
        			}
        			else{

        				if(xLength > 1700){
        					xLength = 1700;
        				}
        				LMSLog.d(DEBUG_TAG,"finish 222 bBlackLine i=" + i + " carWidth=" + carWidth + " width=" + xLength + " height=" + bubble.height);
        			}

        			// carWidth starts at 0 on this path, so the first valid middle line always
        			// sets both carWidth and carBegin.
        			if(carWidth < xLength
        					&& (xLength) < LMSConstValue.iNvramValidThingWidthMax.iValue){
        				carWidth=xLength;
        				carBegin=bubble.xBegin;

        			}
        			else if(xLength >= LMSConstValue.iNvramValidThingWidthMax.iValue){
        				LMSLog.d(DEBUG_TAG,"too big car:carWidth=" + (xLength));
        			}
        			
        			if(carHeight < bubble.height){
        				carHeight=bubble.height;

        			}
            	}
    			
    			// After the loop, i equals size-1, the last line, which can only raise the height.
    			bubble = singleBubble.bubble.get(i);
    			if(carHeight < bubble.height){
    				carHeight=bubble.height;
    			}
    			
				LMSLog.d(DEBUG_TAG,"discard tail finish 111 i=" + i + " carWidth=" + carWidth + " width=" + (bubble.xEnd - bubble.xBegin) + " height=" + bubble.height);
    		}
    		
        	carNum = 0;
        	// The lane is chosen from the middle of the widest line: a carBegin of 1000 and width
        	// 2000 give a middle of 2000.
        	int carMiddle = carBegin + carWidth / 2;
        	int carEnd = carBegin + carWidth;
        	
        	int iCarRoadWidthSum = 0;
	    		// Lane widths are accumulated, and the first lane whose cumulative edge minus
	    		// iRightWindow[0] lies beyond the middle wins. With widths 3000 and 3000 and a
	    		// window of 500, a middle of 2000 gives lane 0 (2000 < 2500) and 2600 gives lane 1
	    		// (2600 < 5500). A middle beyond all lanes leaves lane 0.
	    		for(int j = 0; j < LMSConstValue.iCarRoadNum; j++){
	    		
	    		iCarRoadWidthSum += LMSConstValue.iCarRoadWidth[j];
	    		if(carMiddle < (iCarRoadWidthSum - LMSConstValue.iRightWindow[0])){
	    			carNum = j;
	    			break;
	    		}
	    	}
	    		
	    	// Reverses the numbering; with 3 lanes, lane 0 becomes 2 and lane 2 becomes 0.
	    	if(LMSConstValue.bCarRoadOutputTurn){
        		carNum = LMSConstValue.iCarRoadNum - 1 - carNum;
        	}
	    		
	    	// LM1 only: builds a point cloud from every line, including the first and last, to get
	    	// volume and a minimum-area rectangle.
	    	if(LMSConstValue.defaultDetectType == enumDetectType.LM1){
	    		// Points whose x equals this value are skipped in both passes below.
	    		int POINT_VOLUMN = 500000;
	    		
	    		int startPoint = LMSConstValue.filterStartPoint[0];
	    		int endPoint = LMSConstValue.filterEndPoint[0];
	    		int pointLoop, bubbleLine;
	    		int point_Size = 0;
	    		
				LMSLog.d(DEBUG_TAG, "loopStart=" + startPoint + " loopEnd=" + endPoint);
	    		
	    		// The first pass only counts points so the matrix can be allocated. The second
	    		// pass must apply the same two filters, or put() would write past the allocated
	    		// size.
	    		for (bubbleLine = 0; bubbleLine < singleBubble.bubble.size(); bubbleLine++) {
	    			BubbleLine bubble = singleBubble.bubble.get(bubbleLine);
	    			for (pointLoop = startPoint; pointLoop < endPoint; pointLoop++)
	        		{
						if (bubble.x[pointLoop] == POINT_VOLUMN)
							continue;
						
	        			if(pointLoop >= bubble.beginIndex && pointLoop <= bubble.endIndex){
		        			point_Size++;
	        			}
	        		}
	    		}
	    		
	    		// 载入opencv包
	    		if(LMSConstValue.defaultDetectType == enumDetectType.LM1){
			    	try {
			        	System.loadLibrary("opencv_java310");
			    	}
			    	catch (UnsatisfiedLinkError e) {
			    		LMSLog.exceptionDialog("检测仪异常:UnsatisfiedLinkError", e);
			    		System.exit(0);
			    	}
	    		}

        		// Each point is (x across the belt, length_CurveFitting along the belt), so the
        		// rectangle describes the object's footprint.
        		MatOfPoint2f points = new MatOfPoint2f();
        		points.alloc(point_Size);
        		
        		int point_Size_temp = 0;

	    		int last_length = 0;
	    		int last_x = 0;
	    		
				for (bubbleLine = 0; bubbleLine < singleBubble.bubble.size(); bubbleLine++) {
					BubbleLine bubble = singleBubble.bubble.get(bubbleLine);
					
					LMSLog.d(DEBUG_TAG,"length_CurveFitting = " + bubble.length_CurveFitting);
					
					boolean bFirstX = true;
					// The per-line cross-section is summed as |Δx × y| over consecutive kept
					// points, with the first point skipped by bFirstX. For example, x 0, 10, 20
					// with heights 5, 6, 7 give 10×6 + 10×7 = 130.
					int realVolumn_X = 0;
					
		    		for (pointLoop = startPoint; pointLoop < endPoint; pointLoop++)
		    		{
						if (bubble.x[pointLoop] == POINT_VOLUMN)
							continue;
						
		    			if(pointLoop >= bubble.beginIndex && pointLoop <= bubble.endIndex){
		    				points.put(point_Size_temp, 0, bubble.x[pointLoop], bubble.length_CurveFitting);
		    				point_Size_temp++;
		    				
		    				if(bFirstX){
		    					bFirstX = false;
		    				}
		    				else{
			    				realVolumn_X += Math.abs((bubble.x[pointLoop] - last_x) * (bubble.y[pointLoop]));
		    				}
			    			
			    			last_x = bubble.x[pointLoop];
		    			}
		    		}
		    		
					// Slices between consecutive lines add |Δlength| × the current line's area.
					// Lengths 100 then 120 with area 130 add 20×130 = 2600; the first line only
					// sets last_length.
					if(bubbleLine > 0){
						realVolumn += Math.abs(bubble.length_CurveFitting - last_length) * realVolumn_X;
					}
	    			
	    			last_length = bubble.length_CurveFitting;
	    		}
	    		
	    		// minAreaRect returns the smallest rotated rectangle enclosing every footprint
	    		// point, with its centre, size and angle.
	    		RotatedRect rotatedRect = Imgproc.minAreaRect(points);
	    		angle = (float)rotatedRect.angle;
	    		
	    		LMSLog.d(DEBUG_TAG, "rotatedRect angle=" + rotatedRect.angle + " center.x=" + rotatedRect.center.x + " center.y=" + rotatedRect.center.y + " size.w=" + rotatedRect.size.width + " size.h=" + rotatedRect.size.height + " size.area=" + rotatedRect.size.area());
	    	
	    		// Length is travel time multiplied by conveyor speed: 2000 ms at a speed of 500
	    		// gives 1000.
	    		carLength = carTime * LMSConstValue.iConVeyerSpeed / 1000;
	    		
	    		rotateCenterX = (int)rotatedRect.center.x;
	    		rotateCenterY = (int)rotatedRect.center.y;
	    		// The width is the side nearer the cross-belt x axis, whatever OpenCV's angle convention.
	    		boolean bWidthAlongX = Math.abs(Math.cos(Math.toRadians(rotatedRect.angle))) >= Math.abs(Math.sin(Math.toRadians(rotatedRect.angle)));
	    		// For an angle of -10 the cosine (0.98) exceeds the sine (0.17), so width is
	    		// size.width. For -80 the order reverses and width is size.height, with length
	    		// taking the other side.
	    		rotatedWdith = (int)(bWidthAlongX ? rotatedRect.size.width : rotatedRect.size.height);
	    		
	    		rotatedLength = (int)(bWidthAlongX ? rotatedRect.size.height : rotatedRect.size.width);
	    		
	    		// whBubble[0] and carLength are filled before coutourFilterRadar runs with
	    		// filtering off; the remaining measurements are copied in after the call.
	    		contour.contourFilter.bCoutourFilter = false;
        		contour.whBubble[0] = singleBubble;
        		contour.carLength = carLength;
	    		
        		ContourFilterAlgorithm contourFilterAlgorithm = new ContourFilterAlgorithm();
				contourFilterAlgorithm.coutourFilterRadar(contour);
	    		contour.carTime = carTime;
	    		contour.carWidth = carWidth;
	    		contour.carHeight = carHeight;
	    		contour.carNum = carNum;
	    		contour.realVolumn = realVolumn;
	    		// Multiplied in long because the product can exceed int: 2000 × 3000 × 1500 =
	    		// 9×10^9 before the division by 1000.
	    		contour.boxVolumn = (int)((long)rotatedWdith * rotatedLength * carHeight / 1000);
	    		contour.angle = angle;
	    		contour.rotateCenterX = rotateCenterX;
	    		contour.rotateCenterY = rotateCenterY;
	    		contour.rotatedWdith = rotatedWdith;
	    		contour.rotatedLength = rotatedLength;

	    	}
    	}
    	
    	LMSConstValue.iNvramValidThingLengthMin.iValue = 0;
    	// Any dimension outside its configured range, or a crossing time of 80 ms or less, only
    	// logs the values, and nothing is sent or queued. A length of 0, as on the short path and
    	// outside LM1, passes because the minimum was set to 0 just above.
    	if(carWidth < LMSConstValue.iNvramValidThingWidthMin.iValue
    			|| carWidth > LMSConstValue.iNvramValidThingWidthMax.iValue
    				|| carHeight < LMSConstValue.iNvramValidThingHeightMin.iValue
    					|| carHeight > LMSConstValue.iNvramValidThingHeightMax.iValue
    						|| carLength < LMSConstValue.iNvramValidThingLengthMin.iValue
    							|| carLength > LMSConstValue.iNvramValidThingLengthMax.iValue
    								|| carTime <= 80
    		)
    	{
    		LMSLog.d(DEBUG_TAG,"singleHeadCarOut finish send not:" + "carWidth=" + carWidth + " carHeight=" + carHeight + " carLength=" + carLength + " carNum=" + carNum + " carTime=" + carTime);
    	}
    	else
    	{
    		LMSLog.d(DEBUG_TAG,"singleHeadCarOut finish send before: carWidth=" + contour.carWidth + " carHeight=" + contour.carHeight + " carLength=" + contour.carLength);
    		// Compensation is added only after validation, so the limits apply to raw values. The
    		// Contour keeps the uncompensated width and height.
    		carWidth += LMSConstValue.iNvramWidthOutputCompensate.iValue;
    		carHeight += LMSConstValue.iNvramHeightOutputCompensate.iValue;
    		carLength += LMSConstValue.iNvramLengthOutputCompensate.iValue;
    		
    		// When unauthorised, on a machine other than the designated one, and with bTest set,
    		// the dimensions are zeroed but the result is still stored and sent.
    		if(!LMSConstValue.bAuthOk)
    		{
    			// 未授权
    			if(!LMSConstValue.isMyMachine())
    			{
    				// 不是指定机器
    				if(LMSProductInfo.bTest)
    				{
    					// 测机型检测
    					LMSLog.d(DEBUG_TAG, "IN TEST");
    					carWidth = 0;
    					carHeight = 0;
    					carLength = 0;
    				}
    			}
    		}
    		// Results are written back onto the bubble object, which the caller has already
    		// removed from the list.
    		singleBubble.carWidth = carWidth;
    		singleBubble.carHeight = carHeight;
    		singleBubble.carNum = carNum;
    		singleBubble.carLength = carLength;
    		singleBubble.carTime = carTime;	
    		
	    	// With 3D image creation in LM1, the Contour is queued instead of an event being sent.
	    	// If the bubble had fewer than 3 lines, that Contour has none of its measurement
	    	// fields filled.
	    	if(LMSConstValue.bNvramCreateThreeDImage.bValue && LMSConstValue.defaultDetectType == enumDetectType.LM1){
	    		// 要生成第3维图像
				try {
					CarDetectSetting.carDetectSetting.contourList.put(contour);
				} catch (InterruptedException e) {
					LMSLog.exceptionDialog("检测仪异常", e);
				}
	   		}
	    	else{
	    		// Values are stored as Integer under the keys that carStateChangeParse reads back;
	    		// the state is sent as the enum ordinal.
	    		HashMap<String,Comparable> eventExtra = new HashMap<String,Comparable>();
	        	eventExtra.put("carState", (enumCarState.CAR_RESULT.ordinal()));
	        	eventExtra.put("carNum", carNum);
	        	eventExtra.put("carWidth", carWidth);
	        	eventExtra.put("carHeight", carHeight);
	        	eventExtra.put("carLength", carLength);
	        	eventExtra.put("carTime", carTime);
	        	if(LMSConstValue.defaultDetectType == enumDetectType.LM1){
	        		// Volume is scaled down by 1000 and narrowed to int; the box volume repeats
	        		// the long computation used for the Contour.
	        		eventExtra.put("realVolumn", (int)(realVolumn / 1000));
	        		eventExtra.put("boxVolumn", (int)((long)rotatedWdith * rotatedLength * carHeight / 1000));
	        		
	        		//碰箱 角度信息
	        		eventExtra.put("rotateAngle", angle);
	        		eventExtra.put("rotateCenterX", rotateCenterX);
	        		eventExtra.put("rotateCenterY", rotateCenterY);
	        		
	        		eventExtra.put("rotateWidth", rotatedWdith);
	        		eventExtra.put("rotateLength", rotatedLength);
	        		
	        	}
	        	// carOutTime is the received-time string of the bubble's last line.
	        	eventExtra.put("carOutTime", singleBubble.bubble.get(singleBubble.bubble.size() - 1).timeOfReceived);
	        	LMSConstValue.lmsEventManager.sendEvent("CAR_STATE_CHANGE_INTENT", eventExtra); 
	        	LMSLog.d(DEBUG_TAG,"singleHeadCarOut finish send:" + "carWidth=" + carWidth + " carHeight=" + carHeight + " carLength=" + carLength + " carNum=" + carNum + " carTime=" + carTime);
	    	}
    	}
    }
	
    /**
     * Builds display text from a state event's extras. A missing key leaves its value at 0, a
     * state not listed returns null, and every value read must be an Integer or the cast throws.
     */
    public static String carStateChangeParse(HashMap eventExtra){
        int carNum = 0;
        int carState = 0;
    	int carWidth = 0;
    	int carHeight = 0;
        int carLength = 0;
        int carTime = 0;
        int carGLength = 0;
        int carGWidth = 0;
        int carGHeight = 0;
        int carLBHeight = 0;
        int carXZJ = 0;
        int carZNum = 0;
        int[] carZD = new int[10];
        int antiLevel = 0;
        int errorCode = 0;
        
        int realVolumn = 0;	//体积
        
        if(eventExtra.containsKey("SensorID")){
        	int sensorID = (Integer)(eventExtra.get("SensorID"));

   		}
   	    // Each key is optional; the matching local keeps its default of 0 when it is absent.
   	    if(eventExtra.containsKey("carNum")){
   		  carNum = (Integer)(eventExtra.get("carNum"));
   		}
   	    if(eventExtra.containsKey("carState")){
   		  carState = (Integer)(eventExtra.get("carState"));
   		}
   	    if(eventExtra.containsKey("carWidth")){
   		  carWidth = (Integer)(eventExtra.get("carWidth"));
   		}
   	    if(eventExtra.containsKey("carHeight")){
   		  carHeight = (Integer)(eventExtra.get("carHeight"));
   		}
   	    if(eventExtra.containsKey("carLength")){
   		  carLength = (Integer)(eventExtra.get("carLength"));
   		}
   	 if(eventExtra.containsKey("carTime")){
		  carTime = (Integer)(eventExtra.get("carTime"));
		}
   	   if(eventExtra.containsKey("carLBHeight")){
   		carLBHeight = (Integer)(eventExtra.get("carLBHeight"));
		}
   	   if(eventExtra.containsKey("carGLength")){
   		carGLength = (Integer)(eventExtra.get("carGLength"));
		}
   	   if(eventExtra.containsKey("carGHeight")){
   		carGHeight = (Integer)(eventExtra.get("carGHeight"));
		}
   	   if(eventExtra.containsKey("carXZJ")){
   		carXZJ = (Integer)(eventExtra.get("carXZJ"));
		}
   	    
   	   // carZNum values give carZNum-1 entries under keys carZD0, carZD1 and so on; the loop runs
   	   // only when carZNum is above 1.
   	   if(eventExtra.containsKey("carZNum")){
   		carZNum = (Integer)(eventExtra.get("carZNum"));
		}
   	   
   	   if(carZNum > 1){
   		for(int i = 0; i < carZNum - 1; i++){
   			if(eventExtra.containsKey("carZD" + i)){
   				carZD[i] = (Integer)(eventExtra.get("carZD" + i));
   			}	
   		}
   	   }
   	   
   	 if(eventExtra.containsKey("antiLevel")){
   		antiLevel = (Integer)(eventExtra.get("antiLevel"));
		}
   	 
   	if(eventExtra.containsKey("errorCode")){
   		errorCode = (Integer)(eventExtra.get("errorCode"));
		}
   	
   	if(eventExtra.containsKey("realVolumn")){
   		realVolumn = (Integer)(eventExtra.get("realVolumn"));
		}
   	
        // Stored globally on every parse, so an event without carNum resets the shared value to 0.
        LMSConstValue.carStateCarNum = carNum;

        String carStateString = null;
		// States are compared by ordinal because senders put ordinal() into the map.
		// INVALID_THING_TO_NO_CAR and NO_CAR produce the same text.
		if(carState == enumCarState.INVALID_THING.ordinal()){
			carStateString = "存在无效干扰物";
		}
		else if(carState == enumCarState.NOT_CAR_DETECT.ordinal()){
       	 carStateString = "车辆太短或车速太快，无法检测";
		}
		else if(carState == enumCarState.INVALID_THING_TO_NO_CAR.ordinal()){
          	 carStateString = "等待车辆检测中";
		}
		else if(carState == enumCarState.NO_CAR.ordinal()){
           	 carStateString = "等待车辆检测中";
		}
		else if(carState == enumCarState.CAR_COMMING.ordinal()){
           	 carStateString = "进车";
		}
		else if ( carState==enumCarState.CAR_OUTING.ordinal()){
           	 carStateString = "出车";
		}
		else if ( carState==enumCarState.CAR_RESULT.ordinal()){
                	// Only CAR_RESULT lists every measurement, including the fields with odd
                	// names, under their display labels.
                	String carCamString ="车辆离开，结果为: 宽:"+carWidth+" 高:"+carHeight+" 长："+carLength+" 时间:"+carTime
                	+" 挂车长:"+carGLength+" 挂车宽:"+carGWidth+" 挂车高:"+carGHeight+" 栏板高:"+carLBHeight
                	+" 銷轴距:"+carXZJ+" 轴数:"+carZNum;
                	
                	// Zero entries are left out: with carZNum 3, carZD0 = 1200 and carZD1 = 0,
                	// only entry 0 is appended.
                	if(carZNum > 1){
                		for(int i = 0; i < carZNum - 1; i++){
                			if(eventExtra.containsKey("carZD" + i)){
                				int carZLength = (Integer)(eventExtra.get("carZD" + i));
                				if(carZLength != 0){
                					carCamString += " 轴距" + i + ":" + carZLength;	
                				}
                			}
                			
                		}
                	}

                	// The result text ends with a note that detection is waiting for the next
                	// vehicle.
                	carStateString =  carCamString + " 重新等待车辆中...";
		}
		
        return carStateString;
    }

		
	//系统初始化后，清除数据
	public static void clear_WH2_data(){
		
		// Dropping the car-in flag makes the next singleHeadCarBubbleAnalyse pass look for a car
		// entering again. Every WH bubble, the long-line list and the light-curtain list are then
		// emptied.
		Contour.bCarIn = false;
		
		for(int sensorID = 0; sensorID < LMSConstValue.LMS_WH_SENSOR_NUM; sensorID++){
			// Entries for sensors that are not WH sensors were never allocated and are skipped.
			if(bubbleListArray[sensorID] != null){
				if(bubbleListArray[sensorID].bubbleList.size() > 0){
					LMSLog.d("", "CLEAR WH BUBBLE");
					bubbleListArray[sensorID].bubbleList.clear();
				}
			}
		}
		
		
		// Clears LongLineAlgorithm's static list, so longCarInDetermine and longCarOutDetermine
		// see no long data until new lines arrive.
		if(LongLineAlgorithm.longLineList != null && LongLineAlgorithm.longLineList.size() > 0){
			LMSLog.d("", "CLEAR LONG");
			LongLineAlgorithm.longLineList.clear();
		}
		
		if(LightCurtainAlgorithm.lightCurtainCarInLineList != null && LightCurtainAlgorithm.lightCurtainCarInLineList.size() > 0){
			LightCurtainAlgorithm.lightCurtainCarInLineList.clear();
		}
	}
	
	public static int offsetSensorID = 0;
	
	/**
	* 根据线长拟合输出双头车辆信息
	*/
	void twoHeadCarOut(SingleBubble[] singleBubble)
	{
		//去除黑栏板
		for(int sensorLoop = 0; sensorLoop < LMSConstValue.LMS_WH_SENSOR_NUM; sensorLoop++){
			// Builds the final two-head Contour from each WH sensor's biggest bubble. Black lines
			// are removed first, iterating backwards so removals do not shift unvisited indices.
			// The arrays hold the same objects as bubbleListArray, so the lists themselves lose
			// these lines too.
			for(int loop = singleBubble[sensorLoop].bubble.size() - 1; loop >=0; loop--){
				BubbleLine bubble = singleBubble[sensorLoop].bubble.get(loop);
				if(bubble.bBlackLine){
					singleBubble[sensorLoop].bubble.remove(loop);
				}
			}
		}
		
		//至少一个z平面没有气泡，直接退出
		for(int sensorLoop = 0; sensorLoop < LMSConstValue.LMS_WH_SENSOR_NUM; sensorLoop++){
			// If any sensor has no non-black lines left, the method returns without an event or a
			// Contour; the caller clears the data afterwards.
			if(singleBubble[sensorLoop].bubble.size() <= 0){
				return;
			}
		}
		
		Contour contour = new Contour();
		
		// With a single merged plane in the WH1 modes, both the minimum and maximum point sensor
		// IDs are plane 0.
		if(LMSConstValue.defaultDetectType == enumDetectType.WH1_L1_DIF
				|| LMSConstValue.defaultDetectType == enumDetectType.WH1_L1_SAME){
			//双头合成的平面数为1时，车头和车尾的气泡都必须在之里面
			contour.minPointSensorID = 0;
			contour.maxPointSensorID = 0;
		}
		
		//计算在第二个面位置
    	if(LMSConstValue.iNvramLWDistance2.iValue != 0){
    		// Plane offsets are measured from the first plane: LWDistance 3000 and LWDistance2
    		// 5000 put the second plane at z = 2000. A setting of 0 leaves the Contour's default
    		// offsets.
    		contour.zStart[0] = 0.0f;
			contour.zStart[1] = LMSConstValue.iNvramLWDistance2.iValue - LMSConstValue.iNvramLWDistance.iValue;
    	}

    	
    	if(LMSConstValue.iNvramLightCurtianLongDistance.iValue != 0){
    		// The light curtain's z offset is measured from the same origin as the planes.
    		contour.zLightCurtainStart = LMSConstValue.iNvramLightCurtianLongDistance.iValue - LMSConstValue.iNvramLWDistance.iValue;
    	}
		
		for(int sensorLoop = 0; sensorLoop < LMSConstValue.LMS_WH_SENSOR_NUM; sensorLoop++){
			LMSLog.d(DEBUG_TAG, "contour.zStart[" + sensorLoop + "]=" + contour.zStart[sensorLoop]);
    		
			// bLeft is true when the 90° beam index is closer to the base begin index than to the
			// base end index. For example, begin 0, end 540 and 90° index 200 give 200 < 340, so
			// it is true.
			if(ParseLMSAckCommand.degree90Index[sensorLoop] - LMSConstValue.baseBeginIndex[sensorLoop] < LMSConstValue.baseEndIndex[sensorLoop] - ParseLMSAckCommand.degree90Index[sensorLoop]){
				singleBubble[sensorLoop].bLeft = true;
			}
			else{
				singleBubble[sensorLoop].bLeft = false;
			}
			
			LMSLog.d(DEBUG_TAG, "singleBubble.bLeft=" + singleBubble[sensorLoop].bLeft);
			LMSLog.d(DEBUG_TAG, "singleBubble.size=" + singleBubble[sensorLoop].bubble.size());
			
			for (int i = 0; i < singleBubble[sensorLoop].bubble.size(); i++)
			{
				BubbleLine bubble = singleBubble[sensorLoop].bubble.get(i);
				
				// Each line's position along the road is the value of Least_square_fit_curve_get
				// at its fitted time plus the plane offset; the object is modified in place and
				// set back.
				bubble.length_CurveFitting = (int)(Least_square_fit_curve.Least_square_fit_curve_get(bubble.lTimeOfReceived_LineFitting) + contour.zStart[sensorLoop]);
				LMSLog.d(DEBUG_TAG," lTimeOfReceived = " + bubble.timeOfReceived + " lTimeOfReceived_LineFitting=" + bubble.lTimeOfReceived_LineFitting + " length_CurveFitting=" + bubble.length_CurveFitting);
				
				singleBubble[sensorLoop].bubble.set(i, bubble);
			}
		}
		
		contour.iLightCurtainRadarDaistance0 = LMSConstValue.iNvramLightCurtianLongDistance.iValue;
		if(LightCurtainAlgorithm.lightCurtainCarInLineList != null){
			for(int i = 0; i < LightCurtainAlgorithm.lightCurtainCarInLineList.size(); i++){
				LightCurtainCarInLine lightCurtainCarInLine = LightCurtainAlgorithm.lightCurtainCarInLineList.get(i);
				// Light-curtain lines get positions on the same curve, shifted by the light
				// curtain's z offset.
				lightCurtainCarInLine.length_CurveFitting = (int)(Least_square_fit_curve.Least_square_fit_curve_get(lightCurtainCarInLine.lTimeOfReceived_LineFitting) + contour.zLightCurtainStart);
				LMSLog.d(DEBUG_TAG, "lightCurtainCarInLine iScanCounter=" + lightCurtainCarInLine.iScanCounter + " timeOfReceived=" + lightCurtainCarInLine.timeOfReceived + " lTimeOfReceived_LineFitting=" + lightCurtainCarInLine.lTimeOfReceived_LineFitting + " bAxle=" + lightCurtainCarInLine.bAxle + " length_CurveFitting=" + lightCurtainCarInLine.length_CurveFitting);
			}
		}
		
		if(LMSConstValue.isMyMachine()){
			// 指定机器才做光幕轮廓处理
			ContourFilterAlgorithm contourFilterAlgorithm = new ContourFilterAlgorithm();
			// Light-curtain contour processing runs only when isMyMachine() is true.
			contourFilterAlgorithm.coutourLightCurtain(contour);
		}
	
		// Both calls work only on sensor 0's bubble; the carLength they leave on the Contour
		// decides validity below.
		new CarAlgorithmLength().setCarInOutCarLength(singleBubble[0]);
		new CarAlgorithmLength().carLengthPrefilter(contour, singleBubble[0]);
		
		LMSLog.d(DEBUG_TAG, "-----------------------000---=" + contour.carLength);
		
		// Filtering, time and speed are computed only for lengths strictly between 0 and 100000.
		if(contour.carLength > 0 && contour.carLength < 100000){	
			//判断有效车辆
			
			if(LMSConstValue.iNvramLongWH0istance.iValue == 0){
				// A setting of 0 falls back to half the LR distance: 8000 gives 4000.
				LMSConstValue.longWH0Distance = LMSConstValue.iNvramLRDistance.iValue / 2;
			}
			else{
				LMSConstValue.longWH0Distance = LMSConstValue.iNvramLongWH0istance.iValue;
			}
			
			LMSLog.d(DEBUG_TAG, "longWH0istance=" + LMSConstValue.longWH0Distance);
	    	
			if(LMSConstValue.getSensorType(0).equals("RADAR_B") || LMSConstValue.getSensorType(0).equals("RADAR_FS")){
				contour.contourFilter.bCoutourFilter = true;
			}
			else{
				contour.contourFilter.bCoutourFilter = true;
			}
			
			for(int sensorLoop = 0; sensorLoop < LMSConstValue.LMS_WH_SENSOR_NUM; sensorLoop++){
				// biggestBubble was set by lwhCarOutProcress just before this call, so these are
				// the same bubbles passed in, already stripped of black lines.
				contour.whBubble[sensorLoop] = bubbleListArray[sensorLoop].bubbleList.get(bubbleListArray[sensorLoop].biggestBubble);
			}
			ContourFilterAlgorithm contourFilterAlgorithm = new ContourFilterAlgorithm();
			contourFilterAlgorithm.coutourFilterRadar(contour);
			
			// Copies the light-curtain line references into the Contour's own list, so
			// clear_WH2_data emptying the shared list afterwards does not empty the queued
			// Contour.
			contour.lightCurtainCarInLineList.clear();
			for(int iL = 0; iL < LightCurtainAlgorithm.lightCurtainCarInLineList.size(); iL++){
				contour.lightCurtainCarInLineList.add(LightCurtainAlgorithm.lightCurtainCarInLineList.get(iL));
			}
			
			LMSLog.d(DEBUG_TAG, "LightCurtainAlgorithm.lightCurtainCarInLineList 0=" + LightCurtainAlgorithm.lightCurtainCarInLineList.size());
			LMSLog.d(DEBUG_TAG, "contour.lightCurtainCarInLineList 0=" + contour.lightCurtainCarInLineList.size());
			
			// Time comes from sensor 0's bubble, first to last fitted time; speed is
			// length×1000/time. A length of 12000 over 3000 ms gives 4000.
			contour.carTime = (int)(contour.whBubble[0].bubble.get(contour.whBubble[0].bubble.size() - 1).lTimeOfReceived_LineFitting - contour.whBubble[0].bubble.get(0).lTimeOfReceived_LineFitting);
			contour.carSpeed = contour.carLength * 1000 / (contour.carTime);
		}
		
		LMSLog.d(DEBUG_TAG,"carSpeed=" + contour.carSpeed);
		LMSLog.d(DEBUG_TAG,"carWidth=" + contour.carWidth);
		LMSLog.d(DEBUG_TAG,"carHeight=" + contour.carHeight);
		LMSLog.d(DEBUG_TAG,"carLength=" + contour.carLength);
		
		// Bounds here are exclusive, unlike the single-head check. A rejected car sends
		// INVALID_THING, and an accepted one is queued as a Contour with no CAR_RESULT event sent
		// from here.
		if(contour.carLength <= LMSConstValue.iNvramValidThingLengthMin.iValue
				|| contour.carLength >= LMSConstValue.iNvramValidThingLengthMax.iValue
						|| contour.carTime <= 80)
		{

			LMSLog.d(DEBUG_TAG,"twoHeadCarBubbleAnalyse finish send not " + "carWidth=" + contour.carWidth + " carHeight=" + contour.carHeight + " carLength=" + contour.carLength + " carGuaCheLength=" + contour.carGuaCheLength + " carGuaCheWidth=" + contour.carGuaCheWidth + " carGuaCheHeight=" + contour.carGuaCheHeight + " carGuaCheHeightLean=" + contour.carGuaCheHeightLeanOriginal + " carQianYingLength=" + contour.carQianYingLength + " carQianYingWidth=" + contour.carQianYingWidth + " carQianYingHeight=" + contour.carQianYingHeight + " carLanBanHeight=" + contour.carLanBanHeight + " carTime=" + contour.carTime + " carSpeed=" + contour.carSpeed);
			
			HashMap<String,Comparable> eventExtra = new HashMap<String,Comparable>();
	    	eventExtra.put("carState", (enumCarState.INVALID_THING.ordinal()));
	    	LMSConstValue.lmsEventManager.sendEvent("CAR_STATE_CHANGE_INTENT", eventExtra);
		}
		else
		{
			//判断有效车辆结束
			
			contour.carTypeString = CarTypeAdapter.sNvramCarTypeString.sValue;
			try {
				// The Contour is handed off through the shared contourList; an interrupt while
				// putting is only reported.
				CarDetectSetting.carDetectSetting.contourList.put(contour);
			} catch (InterruptedException e) {
				LMSLog.exceptionDialog("检测仪异常", e);
			}
		}
	}
	
	  /**
	   * Removes, from every WH sensor and not just the current one, any bubble whose last line is
	   * more than 30000 ms older than that sensor's latest fitted time. For example, a latest time
	   * of 100000 removes a bubble that ended at 65000. Bubbles are created with one line, so the
	   * get() is not empty.
	   */
	  void bubbleClearLongTime(){
	  	for(int sensorLoop = 0; sensorLoop < LMSConstValue.LMS_WH_SENSOR_NUM; sensorLoop++){
	  		long lastTime = LMSConstValue.lLastTimeOfReceived_fitting[sensorLoop];
	  		Iterator<SingleBubble> iteratorBubble = bubbleListArray[sensorLoop].bubbleList.iterator();
			while (iteratorBubble.hasNext())
			{
				SingleBubble singleBubble = iteratorBubble.next();
				
				if(lastTime > singleBubble.bubble.get(singleBubble.bubble.size() - 1).lTimeOfReceived_LineFitting + 30000){
					LMSLog.d(DEBUG_TAG + sensorLoop, "toolong =========================================");
	  				iteratorBubble.remove();
	  			}
	  		}
	  	}
 	}	
	  
	/**
	 * Signals a car in when every WH sensor holds a bubble of more than 10 lines and, unless
	 * backing-car output is enabled, the long sensor has not yet seen anything longer than the
	 * maximum. The reported time comes from the last qualifying bubble scanned, meaning the
	 * highest sensor and the highest bubble index.
	 */
	void twoHeadCarInDetermine()
	{
		//所有z1<=x<=z3,z2的平面都有一个凹凸气泡
		String timeOfReceived = null;
		long lTimeOfReceived_LineFitting = 0;
		
		boolean []bCarInSensor = new boolean[LMSConstValue.LMS_WH_SENSOR_NUM];
		
		for(int sensorLoop = 0; sensorLoop < LMSConstValue.LMS_WH_SENSOR_NUM; sensorLoop++){
			for(int loop = 0; loop < bubbleListArray[sensorLoop].bubbleList.size(); loop++){
				SingleBubble bubbleLast = bubbleListArray[sensorLoop].bubbleList.get(loop);
				if(bubbleLast.bubble.size() > 10){
					timeOfReceived = bubbleLast.bubble.get(bubbleLast.bubble.size() - 1).timeOfReceived;
					lTimeOfReceived_LineFitting = bubbleLast.bubble.get(bubbleLast.bubble.size() - 1).lTimeOfReceived_LineFitting;
					bCarInSensor[sensorLoop] = true;
				}
			}
		}
		
		boolean bCarIn = true;
		
		for(int sensorLoop = 0; sensorLoop < LMSConstValue.LMS_WH_SENSOR_NUM;sensorLoop++){
			if(bCarInSensor[sensorLoop] == false){
				bCarIn = false;
				break;
			}
		}
		
		// longCarInDetermine is true when there is no long data or the last long length is within
		// the limit.
		if(LMSConstValue.bNvramBackingCarOutput.bValue == false){
			//判断到长考虑到倒车或退车的情况下长条激光的判断
			bCarIn = bCarIn && longCarInDetermine();
		}
		
		// Setting the flag stops further car-in checks, because singleHeadCarBubbleAnalyse
		// switches to car-out checks while it is set.
		if(bCarIn){
			// 当车辆被认为是进车信号
			Contour.bCarIn = true;

			LMSLog.d(DEBUG_TAG,"CAR_COMMING =========================================");

    		final HashMap<String,Comparable> eventExtraCarComming = new HashMap<String,Comparable>();
    		eventExtraCarComming.put("carInTime", timeOfReceived);
    		eventExtraCarComming.put("carInTimeL", lTimeOfReceived_LineFitting);
    		eventExtraCarComming.put("carState", (enumCarState.CAR_COMMING.ordinal()));
    		LMSConstValue.lmsEventManager.sendEvent("CAR_STATE_CHANGE_INTENT", eventExtraCarComming);
		}
	}
	
	/**
	 * True only when every WH sensor has at least one bubble and all of its bubbles are broken; an
	 * empty sensor gives false.
	 */
	boolean lwhCarOutDetermine()
	{
		for(int sensorLoop = 0; sensorLoop < LMSConstValue.LMS_WH_SENSOR_NUM; sensorLoop++){
			
			if(bubbleListArray[sensorLoop].bubbleList.size() == 0){
				return false;//z1平面没有气泡，直接返回false
			}
			
			for(int loop = 0; loop < bubbleListArray[sensorLoop].bubbleList.size(); loop++){
				if(bubbleListArray[sensorLoop].bubbleList.get(loop).bBreak == false){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * When no car out is detected, prunes stale broken bubbles and returns false. Otherwise it
	 * picks the biggest bubble per sensor, waits for the long sensor and light curtain to catch
	 * up, and then sends CAR_OUTING, builds the result and clears state. It returns true only when
	 * the car out was completed.
	 */
	boolean lwhCarOutProcress(boolean bCarOut, int sensorID)
	{
		if(bCarOut == false){
			//以下使用气泡断开时间的真实时间，一旦微束移动，不好处理！！！
			for(int sensorLoop = 0; sensorLoop < LMSConstValue.LMS_WH_SENSOR_NUM; sensorLoop++){
				if(bubbleListArray[sensorLoop].bubbleList.size() <= 0){
					// Returning on the first empty sensor means later sensors are not pruned on
					// this call.
					return false;
				}
				
				Iterator<SingleBubble> iteratorBubble = bubbleListArray[sensorLoop].bubbleList.iterator();
				while (iteratorBubble.hasNext())
				{
					SingleBubble currentBubble = iteratorBubble.next();
					// A broken bubble whose end is more than 10 s behind the newest long line is
					// dropped: a long line at 50000 and a bubble end at 39000 give 11000. The
					// break removes at most one bubble per sensor per call.
					if(currentBubble.bBreak && LongLineAlgorithm.longLineList.size() > 0
							&& currentBubble.bubble.size() > 0){
						if(LongLineAlgorithm.longLineList.get(LongLineAlgorithm.longLineList.size() - 1).lTimeOfReceived_LineFitting
								- currentBubble.bubble.get(currentBubble.bubble.size() - 1).lTimeOfReceived_LineFitting> 10 * 1000){
							//长条一直等待气泡在10秒以后，直接干掉
							LMSLog.d(DEBUG_TAG, "not car out,but bubble break too long!!!");
							iteratorBubble.remove();
			  				break;
			  			}
			  		}
				}
			}
			
			return false;
		}
		
		// Per sensor, the bubble with the most lines is chosen; on a tie the earliest is kept,
		// because only a strictly larger size replaces it.
		SingleBubble []singleBubble = new SingleBubble[LMSConstValue.LMS_WH_SENSOR_NUM];
	
		//以下使用气泡断开时间的真实时间，一旦微束移动，不好处理！！！
		for(int sensorLoop = 0; sensorLoop < LMSConstValue.LMS_WH_SENSOR_NUM; sensorLoop++){
			if(bubbleListArray[sensorLoop].bubbleList.size() <= 0){
				return false;
			}
			
			singleBubble[sensorLoop] = bubbleListArray[sensorLoop].bubbleList.get(0);

			bubbleListArray[sensorLoop].biggestBubble = 0;
			
			for(int loop = 0; loop < bubbleListArray[sensorLoop].bubbleList.size(); loop++){
				
				if(singleBubble[sensorLoop].bubble.size() < bubbleListArray[sensorLoop].bubbleList.get(loop).bubble.size()){
					bubbleListArray[sensorLoop].biggestBubble = loop;
					singleBubble[sensorLoop] = bubbleListArray[sensorLoop].bubbleList.get(loop);
				}
			}
		}
         
		// Needs at least 1500/scanFreq long lines, using integer division; a scanFreq of 50
		// requires 30. With fewer, all data is cleared and no car out is reported.
		if(LongLineAlgorithm.longLineList.size() < 1500 / (ParseLMSAckCommand.scanFreq[0])){
			//长条帧数过少辨认误差过大
			LMSLog.d(DEBUG_TAG, "no long !!!!!!!!!!");
			clear_WH2_data();
			return false;
		}
        
		// Each WH sensor's reference time is the fitted time of its biggest bubble's last line.
		long lWhTime[] = new long[LMSConstValue.LMS_WH_SENSOR_NUM];
		String sWhTime[] = new String[LMSConstValue.LMS_WH_SENSOR_NUM];
		
		boolean bLongWaitTooLong = true;
		
		for(int sensorLoop = 0; sensorLoop < LMSConstValue.LMS_WH_SENSOR_NUM; sensorLoop++){
			BubbleLine bubble = singleBubble[sensorLoop].bubble.get(singleBubble[sensorLoop].bubble.size() - 1);
			lWhTime[sensorLoop] = bubble.lTimeOfReceived_LineFitting;
			sWhTime[sensorLoop] = bubble.timeOfReceived;
		}
		
		// bLongWaitTooLong stays true only if the long sensor's latest time is at least 5000 past
		// every WH end. Otherwise, being within 1000 of any WH end means waiting. For a WH end of
		// 20000: a long time of 20500 waits, 21500 proceeds, and 26000 proceeds with a timeout
		// log.
		int iCmpSensorID = LMSConstValue.getLongSensorID();
		
		for(int sensorLoop = 0; sensorLoop < LMSConstValue.LMS_WH_SENSOR_NUM; sensorLoop++){
			if(LMSConstValue.lLastTimeOfReceived_fitting[iCmpSensorID] < lWhTime[sensorLoop] + 5000)
			{
				bLongWaitTooLong = false;
				break;
			}
		}
		
		if(bLongWaitTooLong == false){
			for(int sensorLoop = 0; sensorLoop < LMSConstValue.LMS_WH_SENSOR_NUM; sensorLoop++){
				if(LMSConstValue.lLastTimeOfReceived_fitting[iCmpSensorID] < lWhTime[sensorLoop] + 1000)
				{
					LMSLog.d(DEBUG_TAG, "long Car Out wait !!!!!!!!!! lTime=" + LMSConstValue.lLastTimeOfReceived_fitting[iCmpSensorID] + " sTiime=" + LMSConstValue.sLastTimeOfReceived[iCmpSensorID] + " radar lWhTime[" + sensorLoop + "]=" + lWhTime[sensorLoop] + " radar sWhTime[" + sensorLoop + "]=" + sWhTime[sensorLoop]);
					// Returning false keeps every bubble, so the same check is retried on the next
					// analysed line.
					return false;
				}
			}
		}
		else{
			String strLog = "long wait too long!!!!!!!!!! longTime=" + LMSConstValue.lLastTimeOfReceived_fitting[iCmpSensorID];
			
			for(int sensorLoop = 0; sensorLoop < LMSConstValue.LMS_WH_SENSOR_NUM; sensorLoop++){
				strLog = strLog + " sWhTime[" + sensorLoop + "]=" + sWhTime[sensorLoop];
			}
			
			LMSLog.d(DEBUG_TAG, strLog);
			
		}

		// Sensor 10, logged as the light curtain, is checked only when configured and only if the
		// long check did not time out. It uses 5000 and 2000 thresholds and also waits while
		// bLightCurtainCarIn is set.
		if(bLongWaitTooLong == false && LMSConstValue.getSensorType(10).equals("UNKNOW") == false){
			
			bLongWaitTooLong = true;
			
			iCmpSensorID = 10;
			
			for(int sensorLoop = 0; sensorLoop < LMSConstValue.LMS_WH_SENSOR_NUM; sensorLoop++){
				if(LMSConstValue.lLastTimeOfReceived_fitting[iCmpSensorID] < lWhTime[sensorLoop] + 5000)
				{
					bLongWaitTooLong = false;
					break;
				}
			}
			
			// A time of 0 means that sensor has never delivered a fitted line; this is only
			// logged, and the checks still run.
			if(LMSConstValue.lLastTimeOfReceived_fitting[iCmpSensorID] == 0){
				LMSLog.d(DEBUG_TAG, "no lightCurtain !!!!!!!!!!");
			}
			
			if(bLongWaitTooLong == false){
				for(int sensorLoop = 0; sensorLoop < LMSConstValue.LMS_WH_SENSOR_NUM; sensorLoop++){
					if(LMSConstValue.lLastTimeOfReceived_fitting[iCmpSensorID] < lWhTime[sensorLoop] + 2000
							|| LightCurtainAlgorithm.bLightCurtainCarIn)
					{
						LMSLog.d(DEBUG_TAG, "lightCurtain Car Out wait !!!!!!!!!! lightCurtain lTime=" + LMSConstValue.lLastTimeOfReceived_fitting[iCmpSensorID] + " sTiime=" + LMSConstValue.sLastTimeOfReceived[iCmpSensorID] + " radar lWhTime[" + sensorLoop + "]=" + lWhTime[sensorLoop] + " radar sWhTime[" + sensorLoop + "]=" + sWhTime[sensorLoop]);
						
						return false;
					}
				}
			}
			else{
				String strLog = "lightCurtain wait too long!!!!!!!!!! longTime=" + LMSConstValue.lLastTimeOfReceived_fitting[iCmpSensorID];
				
				for(int sensorLoop = 0; sensorLoop < LMSConstValue.LMS_WH_SENSOR_NUM; sensorLoop++){
					strLog = strLog + " sWhTime[" + sensorLoop + "]=" + sWhTime[sensorLoop];
				}
				
				LMSLog.d(DEBUG_TAG, strLog);
				
			}
		}
		
		
		// Car out completes only if car in was signalled. sensorID indexes the WH array, so it
		// must be below LMS_WH_SENSOR_NUM. The CAR_OUTING event is sent before the result is
		// built.
		if(Contour.bCarIn){
			//车辆最终被认为是出车信号
			LMSLog.d(DEBUG_TAG,"CAR_OUTING =========================================");

    		final HashMap<String,Comparable> eventExtraCarOuting = new HashMap<String,Comparable>();
    		eventExtraCarOuting.put("carOutTime", singleBubble[sensorID].bubble.get(singleBubble[sensorID].bubble.size() - 1).timeOfReceived);
    		eventExtraCarOuting.put("carOutTimeL", singleBubble[sensorID].bubble.get(singleBubble[sensorID].bubble.size() - 1).lTimeOfReceived_LineFitting);
    		eventExtraCarOuting.put("carState", (enumCarState.CAR_OUTING.ordinal()));
    		LMSConstValue.lmsEventManager.sendEvent("CAR_STATE_CHANGE_INTENT", eventExtraCarOuting);
    		
    		// twoHeadCarOut must run before clear_WH2_data, because it reads bubbleListArray
    		// through biggestBubble.
    		twoHeadCarOut(singleBubble);

	 		clear_WH2_data();
	 		
	 		return true;
		}
		
		return false;
	}
	
	/**
	 * This lock serialises line analysis across all sensors' workers. The long-sensor checks below
	 * re-enter it while already held, which Java monitors allow.
	 */
	public static LMSToken tokenAlogrithm = new LMSToken();
	public static int lwhDetermineCarHeight = 0;
	
	void conjunctBubble(int sensorID, int iDest, int iSrc){
		// The bubble list is static; it is reached through this but shared with every instance.
		SingleBubble bubbleDest = this.bubbleListArray[sensorID].bubbleList.get(iDest);
		SingleBubble bubbleSrc = this.bubbleListArray[sensorID].bubbleList.get(iSrc);
		
		// For each source line, the destination line with the same fitted time is widened to the
		// union of both spans and index ranges. For example, 100..900 and 50..700 give 50..900.
		// Source lines with no time match are not copied, and the caller removes the source bubble
		// afterwards.
		for(int j = 0; j < bubbleSrc.bubble.size(); j++){
			BubbleLine bubbleSrcLine = bubbleSrc.bubble.get(j);
			
			for(int i = 0; i < bubbleDest.bubble.size(); i++){
				BubbleLine bubbleDestLine = bubbleDest.bubble.get(i);
				if(bubbleSrcLine.lTimeOfReceived_LineFitting == bubbleDestLine.lTimeOfReceived_LineFitting){
					if(bubbleDestLine.xBegin > bubbleSrcLine.xBegin){
						bubbleDestLine.xBegin = bubbleSrcLine.xBegin;
					}
					if(bubbleDestLine.xEnd < bubbleSrcLine.xEnd){
						bubbleDestLine.xEnd = bubbleSrcLine.xEnd;
					}
					
					if(bubbleDestLine.beginIndex > bubbleSrcLine.beginIndex){
						bubbleDestLine.beginIndex = bubbleSrcLine.beginIndex;
					}
					if(bubbleDestLine.endIndex < bubbleSrcLine.endIndex){
						bubbleDestLine.endIndex = bubbleSrcLine.endIndex;
					}
					
					bubbleDest.bubble.set(i, bubbleDestLine);
				}
			}	
		}
		
		this.bubbleListArray[sensorID].bubbleList.set(iDest, bubbleDest);
	}
	
	boolean isIncludeInBubble(int sensorID, SingleBubble bubble, BubbleLine bubbleLine){
		// Once a bubble has been marked broken it never takes new lines, so a returning object
		// starts a new bubble.
		if(bubble.bBreaked){
			return false;
		}
		else{
			// On radar sensors with a single lane, every line joins any unbroken bubble without an
			// overlap test.
			if(LMSConstValue.getSensorType(sensorID).equals("RADAR_B") || LMSConstValue.getSensorType(sensorID).equals("RADAR_FS")){
				if(LMSConstValue.iCarRoadNum == 1){
					return true;
				}
			}
			
			// For top-mounted sensors, a line joins when its x span overlaps any line already in
			// the bubble. For example, 100..900 against 850..1500 overlaps because 100 ≤ 1500 and
			// 900 ≥ 850.
			if(LMSConstValue.fixMethod[sensorID].key.equals("UP_FIX")){
				int bubbleSize = bubble.bubble.size();
				for(int i = 0; i < bubbleSize; i++){		
					BubbleLine bubbleTemp = bubble.bubble.get(i);
					if(bubbleTemp.xBegin <= bubbleLine.xEnd
							&& bubbleTemp.xEnd >= bubbleLine.xBegin){
						return true;
					}
				}
				
				return false;
			}
			else{
				return true;
			}
		}
	}
	
	 /**
	  * Backing is assumed when the entry-direction setting is CAR_IN_WH_FIRST and the Contour
	  * records CAR_CREATE.
	  */
	 public static boolean bCarBacking(Contour contour){
	       	if(LMSConstValue.enumCarInDirection.key.equals("CAR_IN_WH_FIRST") && contour.carCreateBreak == SINGLE_BUBBLE_CAR_CREATE_BREAK.CAR_CREATE){
	        	//倒退车处理
	        	return true;
	       	}
	       	else
	       		return false;
	        	
	 }
	 		
	 /**
	  * Mirrors the index while backing: loopSize 10 and index 2 give 7; otherwise the index is
	  * returned unchanged.
	  */
	 public static int iGetLoopIndexWithCarBacking(Contour contour, int loopSize, int index){

	       	if(bCarBacking(contour) == false)
	       		return index;
	       	else
	       		return loopSize - 1 - index;
	 }
	
	 /**
	  * Same mirroring applied to the sensor's filtered z-plane list.
	  */
	 public static ZPlane iGetZPlaneWithCarBacking(Contour contour, int sensorID, int loopSize, int index){

	       	if(bCarBacking(contour) == false)
	       		return contour.contourFilter.zPlaneFilterResultList[sensorID].get(index);
	       	else
	       		return contour.contourFilter.zPlaneFilterResultList[sensorID].get(loopSize - 1 - index);
	 }
	
	//黑栏板判定高度
	int BLACK_CAR_HEIGHT = 1400;
	
    /**
     * Sets xBegin of block i, choosing between three cases: no reference point (black line), the
     * block lying wholly past the 90° index, or a filtered or projected left edge.
     */
    void carCalcXBegin(int sensorID, int size, BubbleLine bubbleLine,int i){

    	if(WidthHeightDetectAlgorithm.validCarPointBegin[sensorID][i] == -1){
    		//没有找到基准点，按照传感器高度，取黑车处理
    		
    		bubbleLine.bBlackLine = true;
    		
    		int Y = (LMSConstValue.yBaseValue[sensorID] - BLACK_CAR_HEIGHT);
    		
    		// Projects the assumed height along the beam at beginIndex; the result is negated to
    		// place it on the x axis.
    		bubbleLine.xBegin = (int)(-(Y / LMSConstValue.getTanLR(sensorID, bubbleLine.beginIndex)));
    		
    		if(WidthHeightDetectAlgorithm.bDebugCarPoint[sensorID]){
        		LMSLog.d(DEBUG_TAG, "bBlackLine xBegin 0:" + bubbleLine.xBegin);
        	}
    	}
    	else
    	{
    		//寻找真实坐标点
    		if(bubbleLine.beginIndex > ParseLMSAckCommand.degree90Index[sensorID])
    		{
    			// Past the 90° index, xBegin is the smallest x among points higher than
    			// VALID_THING_HEIGHT. If there are none, xBegin keeps its prior value.
    			boolean bFirst = true;
    			for(int j = bubbleLine.beginIndex; j <= bubbleLine.endIndex; j++){
    				int distanceY = WidthHeightDetectAlgorithm.carDistanceY[sensorID][j];
    				int height = LMSConstValue.getHeight(sensorID, distanceY);
    				if(height > LMSConstValue.VALID_THING_HEIGHT[sensorID]){
    					int distanceX = WidthHeightDetectAlgorithm.carDistanceX[sensorID][j];
    					if(bFirst){
    						bFirst = false;
    						bubbleLine.xBegin = distanceX;
    					}
    					else{
    						if(distanceX < bubbleLine.xBegin){
    							bubbleLine.xBegin = distanceX;
    						}
    					}
    				}
    			}

    			if(WidthHeightDetectAlgorithm.bDebugCarPoint[sensorID]){
    				LMSLog.d(DEBUG_TAG, "xBegin 1 true value:" + bubbleLine.xBegin);
    			}
    		}
    		else{
    			// With enough continuous valid points, leftEdgeFilter must run first because it
    			// sets xLeftRepay and xLeftRepayCoor, which the edge is built from. Otherwise the
    			// reference point's Y is projected along the beginIndex beam.
    			if(WidthHeightDetectAlgorithm.validContinuousNumBegin[sensorID][i] >= LMSConstValue.I_LR_POINT_COUNT[sensorID] + LMSConstValue.I_CENTER_POINT_COUNT[sensorID]){
    				//填充起始点
    				WidthHeightDetectAlgorithm.leftEdgeFilter(sensorID, WidthHeightDetectAlgorithm.continuousBlock[sensorID][i][0]);
    			
    				bubbleLine.xBegin = (int)(-WidthHeightDetectAlgorithm.xLeftRepay[sensorID] + WidthHeightDetectAlgorithm.carDistanceX[sensorID][WidthHeightDetectAlgorithm.xLeftRepayCoor[sensorID]]);
    				
    				if(WidthHeightDetectAlgorithm.bDebugCarPoint[sensorID]){
    					LMSLog.d(DEBUG_TAG, "xBegin 2:" + bubbleLine.xBegin + " repay=" + WidthHeightDetectAlgorithm.xLeftRepay[sensorID] + " carDistanceX=" + WidthHeightDetectAlgorithm.carDistanceX[sensorID][WidthHeightDetectAlgorithm.xLeftRepayCoor[sensorID]]);
    				}
    			}
    			else{
    				{
    					int Y1 = WidthHeightDetectAlgorithm.carDistanceY[sensorID][WidthHeightDetectAlgorithm.validCarPointBegin[sensorID][i]];
    		
    					bubbleLine.xBegin = (int)(-(Y1 / LMSConstValue.getTanLR(sensorID, bubbleLine.beginIndex)));
    				
    					if(WidthHeightDetectAlgorithm.bDebugCarPoint[sensorID]){
    						LMSLog.d(DEBUG_TAG, "xBegin 3:" + bubbleLine.xBegin + " beginY:" + Y1 + " validCarPointBegin=" + WidthHeightDetectAlgorithm.validCarPointBegin[sensorID][i]);
    					}
    				}
    			}

    		}
    	}

	}
	
	
	/**
	 * Mirror of carCalcXBegin for the right edge: the wholly-before-90° case takes the largest x,
	 * and the repay offset is added instead of subtracted.
	 */
	void carCalcXEnd(int sensorID, int size, BubbleLine bubbleLine,int i){

    	if(WidthHeightDetectAlgorithm.validCarPointEnd[sensorID][i] == -1){
    		//没有找到基准点，按照传感器高度，取黑车处理

    		
    		bubbleLine.bBlackLine = true;
    		
    		int Y = (LMSConstValue.yBaseValue[sensorID] - BLACK_CAR_HEIGHT);

    		bubbleLine.xEnd = (int)(-(Y / LMSConstValue.getTanLR(sensorID, bubbleLine.endIndex)));

    		if(WidthHeightDetectAlgorithm.bDebugCarPoint[sensorID]){
        		LMSLog.d(DEBUG_TAG, "bBlackLine xEnd 0:" + bubbleLine.xEnd);
        	}

    	}
    	else
    	{
    		//寻找真实坐标点
    		if(bubbleLine.endIndex < ParseLMSAckCommand.degree90Index[sensorID])
    		{
    			boolean bFirst = true;
    			for(int j = bubbleLine.beginIndex; j <= bubbleLine.endIndex; j++){
    				int distanceY = WidthHeightDetectAlgorithm.carDistanceY[sensorID][j];
    				int height = LMSConstValue.getHeight(sensorID, distanceY);
    				if(height > LMSConstValue.VALID_THING_HEIGHT[sensorID]){
    					int distanceX = WidthHeightDetectAlgorithm.carDistanceX[sensorID][j];
    					if(bFirst){
    						bFirst = false;
    						bubbleLine.xEnd = distanceX;
    					}
    					else{
    						if(distanceX > bubbleLine.xEnd){
    							bubbleLine.xEnd = distanceX;
    						}
    					}
    				}
    			}
    			
    			if(WidthHeightDetectAlgorithm.bDebugCarPoint[sensorID]){
    				LMSLog.d(DEBUG_TAG, "xEnd 1 true value:" + bubbleLine.xEnd);
    			}
    		}
    		else{
    			if(WidthHeightDetectAlgorithm.validContinuousNumEnd[sensorID][i] >= LMSConstValue.I_LR_POINT_COUNT[sensorID] + LMSConstValue.I_CENTER_POINT_COUNT[sensorID]){
    				//填充结束点
    				WidthHeightDetectAlgorithm.rightEdgeFilter(sensorID, WidthHeightDetectAlgorithm.continuousBlock[sensorID][i][1]);
    			
    				// rightEdgeFilter must run first, since it sets xRightRepay and
    				// xRightRepayCoor used here.
    				bubbleLine.xEnd = (int)(WidthHeightDetectAlgorithm.xRightRepay[sensorID] + WidthHeightDetectAlgorithm.carDistanceX[sensorID][WidthHeightDetectAlgorithm.xRightRepayCoor[sensorID]]);
    				
    				if(WidthHeightDetectAlgorithm.bDebugCarPoint[sensorID]){
    					LMSLog.d(DEBUG_TAG, "xEnd 2:" + bubbleLine.xEnd + " repay=" + WidthHeightDetectAlgorithm.xRightRepay[sensorID] + " carDistanceX=" + WidthHeightDetectAlgorithm.carDistanceX[sensorID][WidthHeightDetectAlgorithm.xRightRepayCoor[sensorID]]);
    				}
    			}
    			else{
    					int Y1 = WidthHeightDetectAlgorithm.carDistanceY[sensorID][WidthHeightDetectAlgorithm.validCarPointEnd[sensorID][i]];

    					bubbleLine.xEnd = (int)(-(Y1 / LMSConstValue.getTanLR(sensorID, bubbleLine.endIndex)));
    		
    					if(WidthHeightDetectAlgorithm.bDebugCarPoint[sensorID]){
    						LMSLog.d(DEBUG_TAG, "xEnd 3:" + bubbleLine.xEnd + " endY:" + Y1 + " validCarPointEnd=" + WidthHeightDetectAlgorithm.validCarPointEnd[sensorID][i]);
    					}

    				}
    		}
    	}

	}
	
	/**
	 * Counts consecutive narrow black lines, capped at 500; any other line resets it to 0.
	 */
	int iRainWater = 0;//雨水滴干扰统计
	
	/**
    * 单头车辆气泡分析，检测车辆生成气泡和断开气泡
    */
    //通过当前检测到的连续感应的点来建立临时气泡并判断是否和原已经存在的气泡进行合并，另外同时检测气泡是否已经断开。
	void singleHeadCarBubbleAnalyse(int sensorID, int size)
	{
		//假设全部断点气泡
		for (int i = 0; i < bubbleListArray[sensorID].bubbleList.size(); i++)
		{
			// Every bubble is first marked broken; each one that receives a block this pass is
			// cleared again. After all blocks, bBreak still true means the bubble got nothing from
			// this scan line.
			SingleBubble bubble = bubbleListArray[sensorID].bubbleList.get(i);
			bubble.bBreak = true;
			bubbleListArray[sensorID].bubbleList.set(i, bubble);
		}
		
		//根据气泡的连续性，计算最新收到点在哪个气泡
		for (int i = 0; i < WidthHeightDetectAlgorithm.continuousBlockCount[sensorID]; i++)
		{
			// Block size is inclusive: begin index 120 and end index 135 give 16 points.
			int pointCount = WidthHeightDetectAlgorithm.continuousBlock[sensorID][i][1] - WidthHeightDetectAlgorithm.continuousBlock[sensorID][i][0] + 1;
			
			boolean bLittle = false;
			if (pointCount <= LMSConstValue.MIN_CONTINUOUS_BLOCK_POINT_NUM[sensorID])
			{
				//感应点过少
				String strLog = 	"too little MIN_CONTINUOUS_BLOCK[" + i + "]" + " POINT_NUM=" + pointCount + " timeOfReceived=" + dataParseLineAlgorithm.sTimeOfReceived
						+ " beginIndex=" + WidthHeightDetectAlgorithm.continuousBlock[sensorID][i][0] + " beginAngle=" + LMSConstValue.indexToAngle(sensorID, WidthHeightDetectAlgorithm.continuousBlock[sensorID][i][0])
						+ " endIndex=" + WidthHeightDetectAlgorithm.continuousBlock[sensorID][i][1] + " endAngle=" + LMSConstValue.indexToAngle(sensorID, WidthHeightDetectAlgorithm.continuousBlock[sensorID][i][1])
						+ " beginX=" + WidthHeightDetectAlgorithm.carDistanceX[sensorID][WidthHeightDetectAlgorithm.continuousBlock[sensorID][i][0]]
						+ " beginY=" + WidthHeightDetectAlgorithm.carDistanceY[sensorID][WidthHeightDetectAlgorithm.continuousBlock[sensorID][i][0]];
				
				LMSLog.d(DEBUG_TAG + sensorID, strLog);
				LMSLog.little(DEBUG_TAG + sensorID, strLog);

				bLittle = true;
			}
			
			BubbleLine tmpBubbleLine = new BubbleLine();
			//非顶装时判断车轴和牵引数
			if(LMSConstValue.defaultDetectType == enumDetectType.WH1_L1_DIF 
					|| LMSConstValue.defaultDetectType == enumDetectType.WH2_L1_SAME 
						|| LMSConstValue.defaultDetectType == enumDetectType.WH2_L1_DIF 
							|| LMSConstValue.defaultDetectType == enumDetectType.WH2_L2_SAME){
				// Only ground-mounted sensors in these modes get per-line flags from
				// CarAlgorithmGuaChe.
				if(LMSConstValue.fixMethod[sensorID].key.equals("UP_FIX") == false){
					tmpBubbleLine.bAxle = new CarAlgorithmGuaChe().groundFixIsCarAxle(sensorID);
					tmpBubbleLine.iQianYingNum = new CarAlgorithmGuaChe().groundFixGetQianYingNum(sensorID);
				}
			}
			
			int startPoint = LMSConstValue.filterStartPoint[sensorID];
			int endPoint = LMSConstValue.filterEndPoint[sensorID];
			int pointLoop;
			// Copies x and height for the whole filter range, end inclusive; LM1 volume later
			// reads these arrays.
			for (pointLoop = startPoint; pointLoop <= endPoint; pointLoop++)
			{
				tmpBubbleLine.x[pointLoop] = dataParseLineAlgorithm.distanceX[pointLoop];
				tmpBubbleLine.y[pointLoop] = LMSConstValue.getHeight(sensorID, dataParseLineAlgorithm.distanceY[pointLoop]);
			}
			
			if(WidthHeightDetectAlgorithm.bDebugCarPoint[sensorID]){
			LMSLog.d(DEBUG_TAG + sensorID, "MIN_CONTINUOUS_BLOCK[" + i + "]" + " POINT_NUM=" + pointCount + " beginIndex=" + WidthHeightDetectAlgorithm.continuousBlock[sensorID][i][0] + " endIndex=" + WidthHeightDetectAlgorithm.continuousBlock[sensorID][i][1] + " beginAngle=" + LMSConstValue.indexToAngle(sensorID, WidthHeightDetectAlgorithm.continuousBlock[sensorID][i][0]) + " endAngle=" + LMSConstValue.indexToAngle(sensorID, WidthHeightDetectAlgorithm.continuousBlock[sensorID][i][1]) + " validContinuousNumBegin=" + WidthHeightDetectAlgorithm.validContinuousNumBegin[sensorID][i] + " validContinuousNumEnd=" + WidthHeightDetectAlgorithm.validContinuousNumEnd[sensorID][i]);
			}
			
    		
 			//车辆从最外侧测量到的左边点开始
 			tmpBubbleLine.bBlackLine = false;
 			
 			tmpBubbleLine.timeOfReceived = dataParseLineAlgorithm.sTimeOfReceived;
 			tmpBubbleLine.lTimeOfReceived_LineFitting = dataParseLineAlgorithm.lTimeOfReceived_fitting;
 			//LM1: 在传送带上的位置
 			if(LMSConstValue.defaultDetectType == enumDetectType.LM1) tmpBubbleLine.length_CurveFitting = (int)(tmpBubbleLine.lTimeOfReceived_LineFitting * LMSConstValue.iConVeyerSpeed / 1000);
			// Begin and end indices must be set before the edge calculations, which scan between
			// them.
			tmpBubbleLine.beginIndex = WidthHeightDetectAlgorithm.continuousBlock[sensorID][i][0];//起始点序号
			tmpBubbleLine.endIndex = WidthHeightDetectAlgorithm.continuousBlock[sensorID][i][1];//结束点序号
			
			// The edge calculations can set bBlackLine, so the flag is reset just before them.
			carCalcXBegin(sensorID, size, tmpBubbleLine, i);
			carCalcXEnd(sensorID, size, tmpBubbleLine, i);
			
			//计算气泡的最大高度
			tmpBubbleLine.height = 10;
			// Height starts at 10, so a block whose points are all lower still reports 10.
			for(int j = WidthHeightDetectAlgorithm.continuousBlock[sensorID][i][0]; j <= WidthHeightDetectAlgorithm.continuousBlock[sensorID][i][1]; j++){
				
				float h = LMSConstValue.getHeight(sensorID, WidthHeightDetectAlgorithm.carDistanceY[sensorID][j]);

		
				if(h > tmpBubbleLine.height){
					tmpBubbleLine.height = (int)h;
				}
			}
		
			// A black line narrower than 1500 counts as a possible rain drop; a wider black line
			// or any measured line resets the count.
			if(tmpBubbleLine.bBlackLine)
    		{
    			LMSLog.d(DEBUG_TAG + sensorID, "bBlackLine");
    			
    			if(tmpBubbleLine.xEnd - tmpBubbleLine.xBegin < 1500){
    				//宽度较小的雨水滴
    				if(iRainWater < 500){
    					iRainWater ++;
    				}
    				LMSLog.d(DEBUG_TAG + sensorID, "rain water=" + iRainWater);
    			}
    			else{
    				iRainWater = 0;
    			}
    			
    		}
    		else{
    			iRainWater = 0;
    		}
			
    		// A line is grouped only while the counter stays below this threshold. In high-speed
    		// and LM1 modes a single narrow black line is dropped. Otherwise, before any long line
    		// the third consecutive one is dropped (count 3 is not below 3), and after long lines
    		// start it takes 100.
    		int RAIN_WATER_COUNT;
    		if(LMSConstValue.defaultDetectType == enumDetectType.WH_1_HIGH_SPEED || LMSConstValue.defaultDetectType == enumDetectType.LM1)
    		{
    			RAIN_WATER_COUNT = 1;//微速走行模式 1帧
    		}
    		else
    		{
    			//正常模式，长条未触发时3帧，触发后100帧
    			if(LongLineAlgorithm.longLineList.size() > 0){
    				RAIN_WATER_COUNT = 100;
    			}
    			else{
    				RAIN_WATER_COUNT = 3;
    			}
    		}
    		
    		if(iRainWater < RAIN_WATER_COUNT){
    			//雨水滴干扰
            	ArrayList<Integer> conjunctIndex = new ArrayList<Integer>();
    			// The first matching bubble receives the line, and the other matches are only
    			// recorded for merging. If that bubble already received a block on this scan line,
    			// its last line's end is extended instead, so two blocks from one scan become one
    			// line. A bubble stops growing at 5000 lines.
    			for (int j = 0; j < bubbleListArray[sensorID].bubbleList.size(); j++)
    			{
    				SingleBubble singleBubble = bubbleListArray[sensorID].bubbleList.get(j);
        			//判断是否在前气泡内部

        			if (isIncludeInBubble(sensorID, singleBubble, tmpBubbleLine))
        			{
        				//本次气泡分析周期为有效气泡
        				if(conjunctIndex.size() == 0){
        					//分析前已经被添加
        					if(singleBubble.bBubbleLineAdded == false){
	        					if(singleBubble.bubble.size() < 5000){
	        						singleBubble.bubble.add(tmpBubbleLine);
	        					}
	        					else{
	        						LMSLog.d(DEBUG_TAG + sensorID, "bubble too big !!!!!!!!!!!!!!!!!!!!!!!!!!!!!1");
	        					}
        					}
        					else{
        						BubbleLine tmpBubble = singleBubble.bubble.get(singleBubble.bubble.size() - 1);
        						tmpBubble.endIndex = tmpBubbleLine.endIndex;
        						tmpBubble.xEnd = tmpBubbleLine.xEnd;
        						singleBubble.bubble.set(singleBubble.bubble.size() - 1, tmpBubble);
        					}
        					
        					//本次气泡分析周期气泡没有中断
        					singleBubble.bBreak = false;
        					bubbleListArray[sensorID].bubbleList.set(j, singleBubble);
        					LMSLog.d(DEBUG_TAG + sensorID, "bubble[" + j + "]" + " add size=" + singleBubble.bubble.size() + " " + tmpBubbleLine.timeOfReceived + " " + tmpBubbleLine.lTimeOfReceived_LineFitting);
        				}
        				else{
               				LMSLog.d(DEBUG_TAG + sensorID, "need conjunct");
        				}
        			
        				// Every match is recorded, including the first, so a size above 1 means
        				// the line bridged several bubbles.
        				conjunctIndex.add(j);
        				singleBubble.bBubbleLineAdded = true;
        			}
        		}
    		
                // No unbroken bubble matched, so the line starts a new bubble that counts as
                // unbroken for this pass.
                if (conjunctIndex.size() == 0)
                {
            	//没有已有气泡包含，需要新建一个气泡
    	    		SingleBubble singleBubble = new SingleBubble();
                	singleBubble.bubble.add(tmpBubbleLine);
                	//本次气泡分析周期气泡没有中断
                	singleBubble.bBreak = false;
                	singleBubble.bBubbleLineAdded = true;
                	
                	bubbleListArray[sensorID].bubbleList.add(singleBubble);
            		LMSLog.d(DEBUG_TAG + sensorID, "bubble[" + (bubbleListArray[sensorID].bubbleList.size() - 1) + "]" + " create=" + tmpBubbleLine.timeOfReceived);

            		LMSLog.d(DEBUG_TAG + sensorID, "bubbleList size=" + bubbleListArray[sensorID].bubbleList.size() + " after create");
                }
                else if (conjunctIndex.size() > 1)
                {
                	//合并气泡
                	int iInitIndex = conjunctIndex.get(0);
                	// Later matches are merged into the first, going from the highest index down.
                	// Because the recorded indices are ascending, removing the higher ones never
                	// shifts those still to be merged; for example [1, 3, 4] merges and removes 4,
                	// then 3.
                	for(int c = conjunctIndex.size() - 1; c >= 1; c--){
                		int iConjunctIndex = conjunctIndex.get(c);
                		LMSLog.d(DEBUG_TAG + sensorID, "bubble[" + iConjunctIndex + "] conjunct to " + iInitIndex);
                		//合并前一个气泡
                		conjunctBubble(sensorID, iInitIndex, iConjunctIndex);
                		
                		bubbleListArray[sensorID].bubbleList.remove(iConjunctIndex);
                	}
                }
    		}

		}		

		//计算气泡状态
		for(int i = 0; i < bubbleListArray[sensorID].bubbleList.size(); i++){
			// Status pass: the per-scan added flag is reset, and a bubble that is broken for the
			// first time is marked bBreaked so isIncludeInBubble rejects it from now on.
			SingleBubble singleBubble = bubbleListArray[sensorID].bubbleList.get(i);
			
			//清0，表示本周期没有添加
			singleBubble.bBubbleLineAdded = false;
			
			if(singleBubble.bBreak && singleBubble.bBreaked == false){
    			singleBubble.bBreaked = true;
    			bubbleListArray[sensorID].bubbleList.set(i, singleBubble);
                LMSLog.d(DEBUG_TAG + sensorID, "bubbleList size 1=" + bubbleListArray[sensorID].bubbleList.size());
    			LMSLog.d(DEBUG_TAG + sensorID, "bubble[" + i + "] break num=" + singleBubble.bubble.size() + " " + singleBubble.bubble.get(singleBubble.bubble.size() - 1).timeOfReceived);
			}
			
			// In single-head modes a broken bubble is removed and measured at once; i-- keeps the
			// loop on the element that slides into this index.
			if(LMSConstValue.defaultDetectType == enumDetectType.WIDTH_HEIGHT_1_DETECT
					|| LMSConstValue.defaultDetectType == enumDetectType.LM1
						|| LMSConstValue.defaultDetectType == enumDetectType.WH_1_HIGH_SPEED){
				if(singleBubble.bBreak){
					//气泡已经断开，从数据队列中删除气泡并处理
					bubbleListArray[sensorID].bubbleList.remove(i--);
					singleHeadCarOut(singleBubble,sensorID);
				}
			}
			
		}
		
		//清除长时间没有收气泡的信息
		bubbleClearLongTime();
		
		// In the two-head modes, car-out checks run while a car is in and car-in checks run
		// otherwise.
		if(LMSConstValue.defaultDetectType == enumDetectType.WH2_L1_SAME
				|| LMSConstValue.defaultDetectType == enumDetectType.WH2_L1_DIF
					|| LMSConstValue.defaultDetectType == enumDetectType.WH2_L2_SAME
						|| LMSConstValue.defaultDetectType == enumDetectType.WH1_L1_SAME
							|| LMSConstValue.defaultDetectType == enumDetectType.WH1_L1_DIF){
			
			if(Contour.bCarIn){
				if(LMSConstValue.bNvramBackingCarOutput.bValue == false){
					//考虑到倒车的情况，
					//除去有气泡未断开的情况，关键是要判断长条是车辆是否出来，所以来依据触发时间。
					boolean bCarOut1 = lwhCarOutDetermine();
					boolean bCarOut2 = longCarOutDetermine();
					// Without backing-car output, car out also triggers when the long sensor's
					// last length exceeds the maximum, even while some bubbles are still unbroken.
					boolean bCarOut = bCarOut1 || bCarOut2;

					lwhCarOutProcress(bCarOut, sensorID);
				}
				else{
					//以下使用气泡断开时间的真实时间，一旦微束移动，不好处理！！！
					boolean bCarOut = lwhCarOutDetermine();
					lwhCarOutProcress(bCarOut, sensorID);
				}
			}
			else{
				twoHeadCarInDetermine();
			}
		}
	}
	
   /**
    * 采用微束原始点进行车辆检测
    */
   public synchronized void preCheckCar(int sensorID, int i4LineScanCount)
   {
	   try{
		   	// Filtering and block finding fill WidthHeightDetectAlgorithm's per-sensor arrays,
		   	// which the bubble analysis reads next. An exception here is only logged, and the
		   	// analysis still runs on whatever those arrays hold.
		   	WidthHeightDetectAlgorithm.invalidPointFilter(sensorID, i4LineScanCount);//作了坐标的校准
			//获取点者块内起始点和种子种子点的位置和内部点的个数
			WidthHeightDetectAlgorithm.getContinuousBlock(sensorID, i4LineScanCount);
	   }
	   catch(Exception e)
	   {
		   	LMSLog.exception(sensorID, e);
	   }
   }
   
   private void algorithmLayerDataParse(final int sensorID, DataLayerDataParseLineRadar dataParseLineAlgorithm)
   {
	   // Nothing is analysed until every sensor's base is valid and detection is not paused; until
	   // then the line is dropped.
	   boolean bBaseValid = true;
	   
	   for(int i = 0; i < LMSConstValue.iRadarSensorNum; i++)
	   {
		   if(LMSConstValue.bBaseValid[i] == false)
		   {
			   bBaseValid = false;
			   break;
		   }
	   }
	   
	   if(bBaseValid && CarTypeAdapter.bNvramPauseDetect.bValue == false)
	   {
		   //开始处理数据
		   preCheckCar(sensorID,ParseLMSAckCommand.measureData16bit_amount[sensorID]);

            // The point count passed on comes from ParseLMSAckCommand.measureData16bit_amount for
            // this sensor.
            if(LMSConstValue.radarFunctionType[sensorID] == enumRadarFunctionType.LONG_SENSOR_ID){	   
            	new LongLineAlgorithm().longWidthHeightCheckCar_longDif(ParseLMSAckCommand.measureData16bit_amount[sensorID], dataParseLineAlgorithm);
            }
            else if(LMSConstValue.radarFunctionType[sensorID] == enumRadarFunctionType.WH_SENSOR_ID){
            	singleHeadCarBubbleAnalyse(sensorID,ParseLMSAckCommand.measureData16bit_amount[sensorID]);
            }
		  
	   }
	   return;	   
   }
   
   private class EventListener implements LMSEventListener{

		@Override
		public void lmsTransferEvent(LMSEvent event) {
			String eventType = event.getEventType();
			HashMap eventExtra = event.getEventExtra();
			int sensorID = 0;
			// Events without SensorID apply to sensor 0.
			if(eventExtra.containsKey("SensorID")){
				sensorID = (Integer)(eventExtra.get("SensorID"));
			}
			
			if(eventType.equals("lmsApp.intent.action.SETTING_TRANSFER_INTENT")){
				String nvramName = (String)(eventExtra.get("SETTING_NVRAM"));
				String nvramValue = String.valueOf(eventExtra.get("SETTING_VALUE"));
		    	
				// Angle and mount changes reset the base value; these and the window or
				// filter-angle changes also recompute the filter points.
				if(nvramName.equals(LMSConstValue.nvramAngleLROffset)
	    				|| nvramName.equals(LMSConstValue.nvramAngleFBOffset)
	    					|| nvramName.equals(LMSConstValue.nvramAngleRotateOffset)
	    						|| nvramName.equals(LMSConstValue.nvramFixMethod)){
					CarDetectSetting.resetBaseValue(sensorID);
				}
				
				if(nvramName.equals(LMSConstValue.nvramAngleLROffset)
			    		|| nvramName.equals(LMSConstValue.nvramAngleFBOffset)
			    			|| nvramName.equals(LMSConstValue.nvramAngleRotateOffset)
			    				|| nvramName.equals(LMSConstValue.nvramFilterStartAngle)
			    					|| nvramName.equals(LMSConstValue.nvramFilterEndAngle)
			    						|| nvramName.equals(LMSConstValue.nvramLeftWindow)
			    							|| nvramName.equals(LMSConstValue.nvramRightWindow)
			    								|| nvramName.equals(LMSConstValue.nvramHeightWindow)
									|| nvramName.equals(LMSConstValue.nvramFixMethod)){
					
					CarDetectSetting.resetFilterPoint(sensorID);
				}
		    	
	    		// A car type change resets the state string of every sensor and skips the 90°
	    		// recomputation.
	    		if(nvramName.equals(CarTypeAdapter.nvramCarEnumType)){
	    			for(int i = 0; i < LMSConstValue.iRadarSensorNum; i++){
	    				CarDetectSetting.resetSystemStateString("NULL", i);
	    			}
	    		
	    			return;
	    		}
	    		else if(nvramName.equals(LMSConstValue.nvramAngleLROffset)){
	    			// The 90° index is recomputed from the LR offset, stored in tenths of a
	    			// degree. An offset of 50 with a resolution of 0.5 gives (90 - 5)/0.5 = 170.
	    			ParseLMSAckCommand.degree90Index[sensorID] = (int)((90 - LMSConstValue.fAngleLROffset[sensorID] / 10) / ParseLMSAckCommand.angleResolution[sensorID]);
	    			
		        	LMSLog.d(DEBUG_TAG,"gggggg degree90Index[" + sensorID + "]=" + ParseLMSAckCommand.degree90Index[sensorID]);
	    		}
			}
		}
	   
   }

   	/**
   	 * True only when the long sensor's last line measures longer than the maximum valid length; no
   	 * long data gives false.
   	 */
   	boolean longCarOutDetermine()
   	{
	  	synchronized(tokenAlogrithm){
	  		if(LongLineAlgorithm.longLineList == null || LongLineAlgorithm.longLineList.size() <= 0 || LongLineAlgorithm.longLineList.get(LongLineAlgorithm.longLineList.size() - 1).length <= LMSConstValue.iNvramValidThingLengthMax.iValue){
	  			return false;
	  		}
	  		else{
	  			return true;
	  		}
	  	}
   	}
   	
   	/**
   	 * Exact negation of longCarOutDetermine: true when there is no long data or the last length is
   	 * within the limit.
   	 */
   	boolean longCarInDetermine()
   	{
	  	synchronized(tokenAlogrithm){
	  		if(LongLineAlgorithm.longLineList == null || LongLineAlgorithm.longLineList.size() <= 0 || LongLineAlgorithm.longLineList.get(LongLineAlgorithm.longLineList.size() - 1).length <= LMSConstValue.iNvramValidThingLengthMax.iValue){
	  			return true;
	  		}
	  		else{
	  			return false;
	  		}
	  	}
   	}
 
   
}
