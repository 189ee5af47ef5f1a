/*
 * Consumes parsed light-curtain scan lines from a blocking queue on a worker thread and turns them
 * into LightCurtainCarInLine records in a shared static list capped at 10000 entries. Each taken
 * line is buffered in a history list of up to 100 lines. When the vehicle move state is one of
 * four listed states, the history is drained in order: each line is copied into the instance field
 * that the parse methods read, under a lock shared with WidthHeightDetectRunnable. The sensor type
 * reported for index 10 selects between a multi-beam curtain parse and a single-light parse.
 */
package NordaTix;

import CarDetect.CarDetectSetting;

import SensorBase.LMSConstValue;
import SensorBase.LMSLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import layer.algorithmLayer.LightCurtainCarInLine;
import layer.dataLayer.DataLayerDataParseLineLightCurtain;

public class LightCurtainAlgorithm {


    String DEBUG_TAG = "LightCurtainAlgorithm";

    DataLayerDataParseLineLightCurtain dataLayerLightCurtainParseLine = new DataLayerDataParseLineLightCurtain();
    /**
     * Lines pile up here while the move state is outside the four checked states; at 100 the
     * oldest is dropped before the new one is added.
     */
    int STOP_BUFFER_LENGTH = 100;

    public ArrayList<DataLayerDataParseLineLightCurtain> lightCurtainCarHistoryList = new ArrayList<DataLayerDataParseLineLightCurtain>();

    /**
     * The loop never exits normally, and take() blocks until a line arrives; any exception or
     * OutOfMemoryError ends the loop, so the thread stops processing after reporting it.
     */
    public Runnable thread(){
        return new Runnable(){
            @Override
            public void run() {
                try {
                    LMSLog.d(DEBUG_TAG, "thread run!");
                    while(true){
                        DataLayerDataParseLineLightCurtain line = CarDetectSetting.carDetectSetting.dataLayerLightCurtainRunnable.dataParseLineAlgorithmQueue_LightCurtain.take();

                        if(lightCurtainCarHistoryList.size() == STOP_BUFFER_LENGTH)
                            lightCurtainCarHistoryList.remove(0);

                        lightCurtainCarHistoryList.add(line);

                        if(WidthHeightDetectRunnable.carMoveState == LMSConstValue.CarMoveState.CAR_STOP_TO_MOVE ||
                                WidthHeightDetectRunnable.carMoveState == LMSConstValue.CarMoveState.CAR_MOVE_TO_STOP||
                                WidthHeightDetectRunnable.carMoveState == LMSConstValue.CarMoveState.CAR_MOVING||
                                WidthHeightDetectRunnable.carMoveState == LMSConstValue.CarMoveState.NO_CAR) {
                            for (Iterator<DataLayerDataParseLineLightCurtain> it = lightCurtainCarHistoryList.iterator(); it.hasNext(); ) {
                                // The parse methods read this field instead of a parameter, so it
                                // must be set before algorithmLayerDataParse runs.
                                dataLayerLightCurtainParseLine = it.next();
                                // Removing through the iterator avoids
                                // ConcurrentModificationException and empties the history, so each
                                // buffered line is parsed only once.
                                it.remove();
                                synchronized (WidthHeightDetectRunnable.tokenAlogrithm){
                                    if(dataLayerLightCurtainParseLine != null)
                                        algorithmLayerDataParse();
                                }
                            }
                        }
                    }
                }catch (java.lang.OutOfMemoryError e)
                {
                    LMSLog.outOfMemoryDialog(e);
                }
                catch (Exception e) {
                    LMSLog.exceptionDialog(null, e);
                }
            }
        };
    };

    /**
     * Static and shared across instances; removing the head right after an add keeps the size at
     * most 10000.
     */
    public static List<LightCurtainCarInLine> lightCurtainCarInLineList = new ArrayList<LightCurtainCarInLine>();
    /**
     * Remembers whether the previous curtain line had a blocked in-range beam, so CAR IN and CAR
     * OUT are each logged once per transition.
     */
    public static boolean bLightCurtainCarIn = false;

    private void algorithmLayerLightCurtainDataParse() {
        boolean bCarIn = false;
        for (int i = 0; i < LMSConstValue.iLPNum; i++) {
            // Heights count down from the top beam: with yLPStart 0, yLPStep 10 and iLPNum 32,
            // beam 0 maps to 320 and beam 31 to 10. Beams outside 0..1600 cannot trigger
            // detection.
            int y_data = LMSConstValue.yLPStart + (LMSConstValue.iLPNum - i) * LMSConstValue.yLPStep;
            if(y_data < 0|| y_data > 1600)
                continue;
            if (dataLayerLightCurtainParseLine.bLightCurtainLightStatus[i]) {
                if (!bLightCurtainCarIn) {
                    LMSLog.d(DEBUG_TAG, "LIGHT CURTAIN CAR IN:" + dataLayerLightCurtainParseLine.sTimeOfReceived);
                    bLightCurtainCarIn = true;
                }
                bCarIn = true;
                break;
            }
        }

        if (bCarIn) {
            LightCurtainCarInLine lightCurtainCarInLine = new LightCurtainCarInLine();
            // This loop has no range check, so every beam is copied into the record, including
            // those skipped for detection.
            for (int i = 0; i < LMSConstValue.iLPNum; i++) {
                int y_data = LMSConstValue.yLPStart + (LMSConstValue.iLPNum - i) * LMSConstValue.yLPStep;
                lightCurtainCarInLine.bLightCurtainLightStatus[i] = dataLayerLightCurtainParseLine.bLightCurtainLightStatus[i];
                if (lightCurtainCarInLine.bLightCurtainLightStatus[i]) {
                    lightCurtainCarInLine.y[i] = y_data;
                } else {
                    // unblocked beam: marker value far outside any real height
                    lightCurtainCarInLine.y[i] = 500000;
                }
            }
            lightCurtainCarInLine.iScanCounter = dataLayerLightCurtainParseLine.iScanCounter;
            lightCurtainCarInLine.timeOfReceived = dataLayerLightCurtainParseLine.sTimeOfReceived;
            lightCurtainCarInLine.lTimeOfReceived_LineFitting = dataLayerLightCurtainParseLine.lTimeOfReceived_fitting;

            // The last beam is the lowest one, so its being blocked marks this line as an axle.
            if (dataLayerLightCurtainParseLine.bLightCurtainLightStatus[LMSConstValue.iLPNum - 1]) {
                lightCurtainCarInLine.bAxle = true;
            } else {
                lightCurtainCarInLine.bAxle = false;
            }

            lightCurtainCarInLineList.add(lightCurtainCarInLine);

            if (lightCurtainCarInLineList.size() > 10000)
                lightCurtainCarInLineList.remove(0);
        }else{
            // Reaching here with the flag still set means the previous line had a car and this one
            // does not.
            if(bLightCurtainCarIn) {
                bLightCurtainCarIn = false;
                LMSLog.d(DEBUG_TAG, "LIGHT CURTAIN CAR OUT:" + dataLayerLightCurtainParseLine.sTimeOfReceived);
            }

        }
    }
    /**
     * Records are made only while CAR_MOVING; any blocked beam marks an axle, and y and
     * iScanCounter are not set here.
     */
    private void algorithmLayerSingleLight_DataParse() {
        if(WidthHeightDetectRunnable.carMoveState == LMSConstValue.CarMoveState.CAR_MOVING) {
            LightCurtainCarInLine lightCurtainCarInLine = new LightCurtainCarInLine();

            lightCurtainCarInLine.timeOfReceived = dataLayerLightCurtainParseLine.sTimeOfReceived;
            lightCurtainCarInLine.lTimeOfReceived_LineFitting = dataLayerLightCurtainParseLine.lTimeOfReceived_fitting;
            lightCurtainCarInLine.bAxle = false;

            for (int i = 0; i < LMSConstValue.iLPNum; i++) {
                if (dataLayerLightCurtainParseLine.bLightCurtainLightStatus[i]) {
                    LMSLog.d(DEBUG_TAG, "ZM10 AXLE IN:" + dataLayerLightCurtainParseLine.sTimeOfReceived);
                    lightCurtainCarInLine.bAxle = true;
                    break;
                }
            }

            lightCurtainCarInLineList.add(lightCurtainCarInLine);

            if (lightCurtainCarInLineList.size() > 10000)
                lightCurtainCarInLineList.remove(0);
        }

    }

    private void algorithmLayerDataParse()
    {
        // The three named types take the multi-beam path; any other reported type falls through to
        // the single-light parse.
        if(LMSConstValue.getSensorType(10).equals("LIGHT_CURTAIN") ||
                LMSConstValue.getSensorType(10).equals("XZY_840")||
                LMSConstValue.getSensorType(10).equals("XZY_1600")) {
            algorithmLayerLightCurtainDataParse();
        }
        else {
            algorithmLayerSingleLight_DataParse();
        }
    }


}
