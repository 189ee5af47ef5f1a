/*
 * Each scan, longWidthHeightCheckCar_longDif picks the extreme in-window point above the valid
 * height, converts it into a length value against a stored distance, and appends it to a static
 * history from which speed and direction are derived. The results are published in static fields
 * while holding the lock shared with WidthHeightDetectRunnable. When that point comes within 500
 * of the sensor, length is extrapolated from the last far-range speed, and
 * currentLongMovingLineProcess splits the scan's points into falling-y runs. longMovingLineProcess
 * and cmpUpPoint can match such runs against the line from four calls earlier to shift length by
 * the mean z difference. All history is static and carries over between calls, so calls are
 * expected in scan order.
 */
package NordaTix;

import SensorBase.LMSConstValue;
import SensorBase.LMSLog;

import java.util.ArrayList;

import layer.algorithmLayer.LongLine;
import layer.algorithmLayer.LongMovingLine;
import layer.algorithmLayer.LongMovingLinePoint;
import layer.algorithmLayer.LongUpPointList;
import layer.algorithmLayer.ParseLMSAckCommand;
import layer.dataLayer.DataLayerDataParseLineRadar;

public class LongLineAlgorithm {
	private String DEBUG_TAG = "LongLineAlgorithm";

	/**
	 * 500000 marks that no valid point was found; it is also the starting value, so it always
	 * fails the "< MOVING_OFFSET" test.
	 */
	public static int fsrl_length_moving = 500000;
	public static int fsrl_direction = 0;
	public static int fsrl_speed = 0;
	/**
	 * The length point from the previous call; the scan loops compare against it to decide whether
	 * to stop at the first gap.
	 */
	static int iLastLengthPointX = 0;
	int SPEED_TEST_SIZE = 10;
	/**
	 * Accepted length samples, newest last, capped at 5000 entries; speed and direction are
	 * computed from it.
	 */
	public static ArrayList<LongLine> longLineList = new ArrayList<LongLine>();
	/**
	 * Speed last measured while the point was farther than MOVING_OFFSET; it drives the
	 * near-sensor extrapolation.
	 */
	static int lastSpeed = 0;

	
	public void longWidthHeightCheckCar_longDif(int dataLength, DataLayerDataParseLineRadar dataParseLineAlgorithm){

		int sensorID = LMSConstValue.getLongSensorID();
		int leftWindow = LMSConstValue.iLeftWindow[sensorID];
		int rightWindow = LMSConstValue.iRightWindow[sensorID];
		int lengthPointX = -1;	
		int lengthPointHeight = 0;
		boolean bValidLine = false;
		int loopStart;
		int loopEnd;
		LongMovingLine longMovingLine = new LongMovingLine(); 
		int height;

		// Both branches cover the same index range [filterStartPoint, filterEndPoint); only the
		// scan direction differs, and the second loop starts at loopStart-1 to keep the end
		// exclusive.
		if(LMSConstValue.bWHPositionLess90){
			loopStart  = LMSConstValue.filterStartPoint[sensorID];
			loopEnd = LMSConstValue.filterEndPoint[sensorID];
		}
		else{
			loopStart  = LMSConstValue.filterEndPoint[sensorID];
			loopEnd = LMSConstValue.filterStartPoint[sensorID];			
		}


		if(LMSConstValue.bWHPositionLess90){
			for(int i = loopStart; i < loopEnd; i++){
				// Only points strictly inside the window (-rightWindow, leftWindow) on distanceX
				// are considered.
				if((dataParseLineAlgorithm.distanceX[i] > -rightWindow) && (dataParseLineAlgorithm.distanceX[i] < leftWindow)){
					height = LMSConstValue.getHeight(sensorID, WidthHeightDetectAlgorithm.carDistanceY[sensorID][i]);	
					if(height > LMSConstValue.VALID_THING_HEIGHT[sensorID]){
						LongMovingLinePoint longMovingLinePoint = new LongMovingLinePoint(height, dataParseLineAlgorithm.distanceX[i]);
						longMovingLine.linePointList.add(longMovingLinePoint);

						// The forward scan keeps the largest carDistanceX, and the reverse scan
						// keeps the smallest, together with that point's height.
						if(bValidLine == false || (WidthHeightDetectAlgorithm.carDistanceX[sensorID][i] > lengthPointX)){
							lengthPointX = WidthHeightDetectAlgorithm.carDistanceX[sensorID][i];
							lengthPointHeight = height;
						}

						bValidLine = true;
					}else{

						if(bValidLine){
							// After a valid run has started, a low point ends the scan only if
							// this scan's length point is within 200 of the previous one;
							// otherwise scanning continues across the gap.
							if(Math.abs(iLastLengthPointX - lengthPointX) < 200){
								break;
							}
						}
					}
				}
			}
		}else{
			for(int i = loopStart-1; i >= loopEnd; i--){
				if((dataParseLineAlgorithm.distanceX[i] > -rightWindow) && (dataParseLineAlgorithm.distanceX[i] < leftWindow)){
					height = LMSConstValue.getHeight(sensorID, WidthHeightDetectAlgorithm.carDistanceY[sensorID][i]);	
					if(height > LMSConstValue.VALID_THING_HEIGHT[sensorID]){
						LongMovingLinePoint longMovingLinePoint = new LongMovingLinePoint(height, dataParseLineAlgorithm.distanceX[i]);
						longMovingLine.linePointList.add(longMovingLinePoint);

						if(bValidLine == false || (WidthHeightDetectAlgorithm.carDistanceX[sensorID][i] < lengthPointX)){
							lengthPointX = WidthHeightDetectAlgorithm.carDistanceX[sensorID][i];
							lengthPointHeight = height;
						}

						bValidLine = true;
					}else{

						if(bValidLine){
							if(Math.abs(iLastLengthPointX - lengthPointX) < 200){
								break;
							}
						}
					}
				}
			}
		
		}

		// Stored even when no point was valid, in which case it is -1.
		iLastLengthPointX = lengthPointX;
        
        synchronized(WidthHeightDetectRunnable.tokenAlogrithm){ 
        	int lwhDetermineCarLength;
        	if(bValidLine){
        		
        		if(LMSConstValue.bWHPositionLess90 == false){
        			// Example: iValue 10000 and lengthPointX 3000 give a length of 7000 and
        			// fsrl_length_moving 3000 here, or 13000 and -3000 in the other branch.
        			lwhDetermineCarLength = LMSConstValue.iNvramLWDistance.iValue - lengthPointX;
        			WidthHeightDetectRunnable.lwhDetermineCarHeight = lengthPointHeight;
        			fsrl_length_moving = lengthPointX;
                }else{
                	lwhDetermineCarLength = LMSConstValue.iNvramLWDistance.iValue + lengthPointX;
                	WidthHeightDetectRunnable.lwhDetermineCarHeight = lengthPointHeight;   		
                	fsrl_length_moving = -lengthPointX;
                }
        	}else{
        		lwhDetermineCarLength = 0;
        		fsrl_length_moving = 500000;
        	}

        	final int MOVING_OFFSET = 500;

			// No valid point: speed and direction are zeroed, nothing is added to the history, and
			// WH2 data is cleared if any sensor still holds bubbles.
			if(bValidLine == false){
				fsrl_speed = 0;	
				fsrl_direction = 0;

			     boolean bNoBubble = true;
			        for(int i = 0; i < LMSConstValue.LMS_WH_SENSOR_NUM; i++){
				       if(WidthHeightDetectRunnable.bubbleListArray[i].bubbleList.size() != 0){
				    	   bNoBubble = false;
				    	   break;
				       }
			        }
			        if(bNoBubble != true){
	    				   WidthHeightDetectRunnable.clear_WH2_data();
			        }
			}else{
	        	LongLine longLine = new LongLine(); 
	        	longLine.timeOfReceived = dataParseLineAlgorithm.sTimeOfReceived;
	        	longLine.lTimeOfReceived_LineFitting = dataParseLineAlgorithm.lTimeOfReceived_fitting;       	
	        	longLine.bValidLine = bValidLine; 
	        	// A point at exactly 500 neither extrapolates here nor updates lastSpeed below.
	        	if(fsrl_length_moving < MOVING_OFFSET){
	            	longMovingLine.length = lwhDetermineCarLength;
	            	currentLongMovingLineProcess(longMovingLine);
	            	// Close to the sensor: extrapolate from the previous length using the last known speed
	            	if(longLineList.size() > 0){
		               	// Integer math: lastSpeed 900 gives 900*16/1000 = 14 added to the previous
		               	// length.
		               	int zOffset = lastSpeed*16/1000;
		               	longLine.length =  longLineList.get(longLineList.size()-1).length+zOffset;
	            	}
	        	}else{
	           		longLine.length = lwhDetermineCarLength;
	        	}

	        	longLineList.add(longLine);
	        	int size = longLineList.size();
	        	// Speed is the mean of four estimates over the last SPEED_TEST_SIZE..SPEED_TEST_SIZE-3 scans
	        	if((size > SPEED_TEST_SIZE) && longLineList.get(size - SPEED_TEST_SIZE).bValidLine && 
	        	        		longLineList.get(size - SPEED_TEST_SIZE + 1).bValidLine &&
	        	        		longLineList.get(size - SPEED_TEST_SIZE + 2).bValidLine &&
	        	        		longLineList.get(size - SPEED_TEST_SIZE + 3).bValidLine){
	        		// Each estimate is the length change over several scans times scanFreq,
	        		// divided by the scan intervals between them. For example, a change of 162
	        		// over 9 intervals at scanFreq 50 gives 162*50/9 = 900.
	        		int fsrl_speed1 = (longLineList.get(size - 1).length - longLineList.get(size - SPEED_TEST_SIZE).length)* (ParseLMSAckCommand.scanFreq[sensorID])/(SPEED_TEST_SIZE - 1);
					int fsrl_speed2 = (longLineList.get(size - 1).length - longLineList.get(size - SPEED_TEST_SIZE + 1).length)* (ParseLMSAckCommand.scanFreq[sensorID])/(SPEED_TEST_SIZE - 2);
		        	int fsrl_speed3 = (longLineList.get(size - 1).length - longLineList.get(size - SPEED_TEST_SIZE + 2).length)* (ParseLMSAckCommand.scanFreq[sensorID])/(SPEED_TEST_SIZE - 3);
		        	int fsrl_speed4 = (longLineList.get(size - 1).length - longLineList.get(size - SPEED_TEST_SIZE + 3).length)* (ParseLMSAckCommand.scanFreq[sensorID])/(SPEED_TEST_SIZE - 4);

	        		// Integer average of the four estimates, each also truncated by its own
	        		// division.
	        		fsrl_speed = (fsrl_speed1 + fsrl_speed2 + fsrl_speed3 + fsrl_speed4)/4;
	        	}else{	        	
	        		fsrl_speed = 0;
	        	}
	        	// Newest minus oldest retained length, so its sign follows the net movement over
	        	// the whole history.
	        	fsrl_direction = longLineList.get(size - 1).length - longLineList.get(0).length;


	        	// Only far-range, nonzero speeds are kept, so extrapolation near the sensor uses a
	        	// speed measured before the point got close.
	        	if((fsrl_length_moving > MOVING_OFFSET) && (fsrl_speed != 0)){
	        		lastSpeed = fsrl_speed;
	        	}

				LMSLog.d(DEBUG_TAG, "long time0=" + longLine.timeOfReceived + " size=" + longLineList.size() + " lTimeOfReceived_LineFitting=" + longLine.lTimeOfReceived_LineFitting + " length=" + longLine.length + " fsrl_length_moving=" + fsrl_length_moving + " fsrl_speed=" + fsrl_speed);	
				// Dropping the oldest entry after each add holds the list at 5000 once it is full.
				if(longLineList.size() > 5000){
		        		longLineList.remove(0);
		        	}
			}

        }

	}


	/**
	 * Sliding window used by longMovingLineProcess; it holds the lines from the last four calls.
	 */
	public static ArrayList<LongMovingLine> longMovingLineList = new ArrayList<LongMovingLine>();	



	/**
	 * Splits linePointList into runs where y strictly falls and z moves less than 150 between
	 * neighbours. A run is kept if it has at least 5 points and its last y is more than 80 below
	 * its first. Example: y 500,480,450,420,400,390 with close z values drop 110 and are kept.
	 * Lists with fewer than two points produce no runs.
	 */
	void currentLongMovingLineProcess(LongMovingLine longMovingLine){

		LongMovingLinePoint linePointLast, linePoint;
		boolean bStart = true;
		LongUpPointList longUpPointList = new LongUpPointList();

	      for(int j = 1; j < longMovingLine.linePointList.size(); j++){
	    	  linePointLast = longMovingLine.linePointList.get(j-1);

	    	  linePoint = longMovingLine.linePointList.get(j);  	

	          if(bStart == true){
	        	  bStart = false;
			      // The first point of each run is the previous point, so the point that broke a
			      // run starts the next one.
			      longUpPointList.list.add(linePointLast);    	  
	          }
	      if((linePoint.y - linePointLast.y < 0) && (Math.abs(linePoint.z - linePointLast.z) < 150)){
		      longUpPointList.list.add(linePoint);
	      }else{
		      if(longUpPointList.list.size() >= 5){
		    	  if((longUpPointList.list.get(longUpPointList.list.size() - 1).y - longUpPointList.list.get(0).y < -80)){
		    	      LongUpPointList longUpPointListTmp = new LongUpPointList();
		    	      // A copy is stored because the working list is cleared right after.
		    	      longUpPointListTmp.list.addAll(longUpPointList.list);
		    	      longMovingLine.longUpPointListList.add(longUpPointListTmp);
		    	  }

		      }
	    	  bStart = true;
		      longUpPointList.list.clear();
	      }

	      
	      }

	      // Handles the run still open when the points run out; the working list is not reused, so
	      // it is added without copying.
	      if(longUpPointList.list.size() >= 5){
	    	  if((longUpPointList.list.get(longUpPointList.list.size() - 1).y - longUpPointList.list.get(0).y < -80)){
	    	      longMovingLine.longUpPointListList.add(longUpPointList);
	    	  }
	    	      
	      }
		}




	  /**
	   * Adds the line to the window and, once more than four are held, removes the oldest for
	   * comparison. It takes the first current run with more than 5 points and tries each older
	   * run whose first z is within 150, stopping at the first one cmpUpPoint accepts. It returns
	   * the line's length, which cmpUpPoint may have replaced.
	   */
	  int longMovingLineProcess(LongMovingLine longMovingLine){
		  boolean bLogAll = false;
		  LongMovingLine longMovingLineLast4;
		  int iValidListIndexCurrent = -1;	
		  int iValidListIndexLast4 = -1;
		  longMovingLineList.add(longMovingLine);
		  if(longMovingLineList.size() > 4){
			  LongUpPointList longUpPointList = new LongUpPointList(); 
			  LongUpPointList longUpPointListLast4 = null; 
			  longMovingLineLast4 = longMovingLineList.remove(0);

		      for(int j = 0; j < longMovingLine.longUpPointListList.size(); j++){
		  	      longUpPointList = longMovingLine.longUpPointListList.get(j);
		  	      if(bLogAll)LMSLog.d("ccc", "upPoint set[" +j + "]="+ longUpPointList.list.size());
	              for(int k = 0; k < longUpPointList.list.size(); k++){
	            	  if(bLogAll)LMSLog.d("", "y=" + longUpPointList.list.get(k).y + " z=" + longUpPointList.list.get(k).z);
	      	      }


		    	  if(longUpPointList.list.size() > 5){
		    		  iValidListIndexCurrent = j;
		    		  if(bLogAll)LMSLog.d("ccc", "longMovingLine iValidListIndexCurrent=" + iValidListIndexCurrent);

		    		  break;
		    	  }
		      }
		      
	          if(iValidListIndexCurrent >= 0){
	        	  if(bLogAll)LMSLog.d("ccc", "first z=" + longUpPointList.list.get(0).z);
		    	  if(bLogAll)LMSLog.d("ccc", "longMovingLine linePointList size=" + longMovingLine.linePointList.size());
		    	  if(bLogAll)LMSLog.d("ccc", "longMovingLine longUpPointListList size=" + longMovingLine.longUpPointListList.size());
	        	  int j;
	        	  for(j = 0; j < longMovingLineLast4.longUpPointListList.size(); j++){
	        	        longUpPointListLast4 = longMovingLineLast4.longUpPointListList.get(j);
	        	        if(bLogAll)LMSLog.d("ddd", "upPoint set[" + j + "]="+ longUpPointListLast4.list.size());
	        	        for(int k = 0; k < longUpPointListLast4.list.size(); k++){
	        	        	if(bLogAll)LMSLog.d("", "y=" + longUpPointListLast4.list.get(k).y + " z=" + longUpPointListLast4.list.get(k).z);
	        	        }

	        	          int zOffset = Math.abs(longUpPointListLast4.list.get(0).z - longUpPointList.list.get(0).z);
	        	          if(zOffset < 150){
	        	        	  iValidListIndexLast4 = j;
	        	        	  if(bLogAll)LMSLog.d("ddd", "longMovingLineLast4 iValidListIndexLast4=" + iValidListIndexLast4);
	        	        	  
	        	        	  if(cmpUpPoint(longMovingLine, longUpPointList, longMovingLineLast4, longUpPointListLast4, bLogAll)){
	        		        	  break;
	        	        	  }
	        	          }
	        	  }

	          }
		  }

		  return longMovingLine.length;
	}


	/**
	 * Precondition: the current run has more than 5 points and the older one at least 5, so size
	 * is at least 5 and size-2 is never zero. Example: size 6 sums i=1..4 in the first loop, and
	 * the second loop reads older indexes up to 5, still in range.
	 */
	boolean cmpUpPoint(LongMovingLine longMovingLine, LongUpPointList longUpPointList, LongMovingLine longMovingLineLast4, LongUpPointList longUpPointListLast4, boolean bLogAll){
		int zOffset;
		if(bLogAll)LMSLog.d("ddd", "first z=" + longUpPointListLast4.list.get(0).z);
 	  	if(bLogAll)LMSLog.d("ddd", "longMovingLineLast4 linePointList size=" + longMovingLineLast4.linePointList.size());
	  	if(bLogAll)LMSLog.d("ddd", "longMovingLineLast4 longUpPointListList size=" + longMovingLineLast4.longUpPointListList.size());
	    int sizeCurrent = longUpPointList.list.size();
	    int sizeLast4 = longUpPointListLast4.list.size();
	    int size = 0;
	    if(sizeLast4 > sizeCurrent){
	    	size = sizeCurrent;
	    }else{
	    	size = sizeLast4;
	    }
          int yLast4Less = 0;
          int yLast4Same = 0;
          int yLast4Big  = 0;
        	    	 
	    // Compare the current rising edge with the older one shifted by -1, 0 and +1 points
	    for(int i = 1; i < size - 1; i++){
	    	yLast4Less += longUpPointList.list.get(i).y - longUpPointListLast4.list.get(i - 1).y;
	    	yLast4Same += longUpPointList.list.get(i).y - longUpPointListLast4.list.get(i).y;
	    	yLast4Big  += longUpPointList.list.get(i).y - longUpPointListLast4.list.get(i + 1).y;
	    }

	    // The shift with the smallest absolute y difference wins; because the comparisons are
	    // strict, a tie keeps the earlier choice (Less, then Same).
	    int yMin = Math.abs(yLast4Less);
	    int offsetCurrent = 1;
	    int offsetLast4 = 0;
	    if(yMin > Math.abs(yLast4Same)){
	    	offsetCurrent = 1;
	    	offsetLast4 = 1;
	    	yMin = Math.abs(yLast4Same);
	    }
	    if(yMin > Math.abs(yLast4Big)){
	    	offsetCurrent = 1;
	    	offsetLast4 = 2;
	    	yMin =  Math.abs(yLast4Big);
	    }
	    LMSLog.d("", "yLast4Less=" + yLast4Less + " yLast4Same=" + yLast4Same + " yLast4Big=" + yLast4Big + " offsetLast4=" + offsetLast4);
	    // A best total y mismatch above 100 means the runs are not matched and length is left
	    // unchanged.
	    if(yMin > 100){
	    	return false;
	    }
	    		    
		int zSum = 0;
		int zSumLast = 0;
		for(int i = 0; i < size - 2; i++){
			zSum += longUpPointList.list.get(i + offsetCurrent).z;
			zSumLast += longUpPointListLast4.list.get(i + offsetLast4).z;

			LMSLog.d("", "y=" + longUpPointList.list.get(i + offsetCurrent).y + " z=" + longUpPointList.list.get(i + offsetCurrent).z 
					+ " yLast=" + longUpPointListLast4.list.get(i + offsetLast4).y + " zLast=" + longUpPointListLast4.list.get(i + offsetLast4).z);
		}
		int zMean = zSum/(size - 2);
		int zMeanLast4 = zSumLast/(size - 2);
		// Example: mean z of 3020 against 2980 gives 40, so length becomes the older line's length
		// plus 40.
		zOffset = zMean - zMeanLast4;
		LMSLog.d("", "zCurrentMean=" + zMean + " zLast4Mean=" + zMeanLast4 + " zOffset=" + zOffset );	
		longMovingLine.length = longMovingLineLast4.length + zOffset;
		return true;

	}


}
