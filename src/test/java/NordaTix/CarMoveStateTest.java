/*
 * Drives the long sensor's detection thread with empty frames and checks the move state kept in
 * static fields of WidthHeightDetectRunnable. Between feeds, the test sets the speed and the
 * length list directly on LongLineAlgorithm. feed waits until the queue is drained and the thread
 * is waiting again, so each assertion sees the state after the last frame. Expected changes need
 * 20 frames in one direction: 20 slow frames to stop, and 20 fast ones to start again.
 */
package NordaTix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import CarDetect.CarDetectSetting;

import SensorBase.LMSConstValue;
import SensorBase.LMSConstValue.CarMoveState;

import layer.algorithmLayer.LongLine;
import layer.dataLayer.DataLayerDataParseLineRadar;

public class CarMoveStateTest {
	/**
	 * The long sensor's thread, started once per test and marked daemon so it does not keep the
	 * JVM alive.
	 */
	Thread longThread;

	/** n lines through the long sensor's thread; it works the state out before each take */
	void feed(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			CarDetectSetting.carDetectSetting.dataLayerDataParseRunnable[1].dataParseLineAlgorithmQueue.put(new DataLayerDataParseLineRadar());
		}
		// Polls until the queue is empty and the thread is in WAITING state, so no assertion runs
		// while a frame is still being worked.
		while (!CarDetectSetting.carDetectSetting.dataLayerDataParseRunnable[1].dataParseLineAlgorithmQueue.isEmpty()
				|| longThread.getState() != Thread.State.WAITING) {
			Thread.sleep(2);
		}
	}

	@Test
	public void hysteresisOnTheLongSpeedAndNoCarOnAnEmptyList() throws Exception {
		LMSConstValue.loadSettingFile("stubs/scenes/wh1_l1_lorry.properties");
		new CarDetectSetting();
		longThread = new Thread(CarDetectSetting.carDetectSetting.widthHeightDetectRunnable[1].thread(1));
		longThread.setDaemon(true);
		longThread.start();
		// With no frames, this only waits for the thread to block.
		feed(0);
		assertEquals(CarMoveState.NO_CAR, WidthHeightDetectRunnable.carMoveState);

		// A non-empty line list means a vehicle is present, and speed 500 counts as moving.
		LongLineAlgorithm.longLineList.add(new LongLine());
		LongLineAlgorithm.fsrl_speed = 500;
		feed(1);
		assertEquals(CarMoveState.CAR_STOP_TO_MOVE, WidthHeightDetectRunnable.carMoveState);
		feed(1);
		assertEquals(CarMoveState.CAR_MOVING, WidthHeightDetectRunnable.carMoveState);

		LongLineAlgorithm.fsrl_speed = 100;
		// 19 slow frames keep MOVING; the 20th one moves the state to MOVE_TO_STOP.
		feed(19);
		assertEquals(CarMoveState.CAR_MOVING, WidthHeightDetectRunnable.carMoveState);
		feed(1);
		assertEquals(CarMoveState.CAR_MOVE_TO_STOP, WidthHeightDetectRunnable.carMoveState);
		feed(5);
		assertEquals(CarMoveState.CAR_STOP, WidthHeightDetectRunnable.carMoveState);
		// The test expects stopCount to be 20 after these 25 slow frames.
		assertEquals(20, WidthHeightDetectRunnable.stopCount);

		// A negative speed of this size also counts as moving: 19 frames stay STOP, and the 20th
		// starts moving.
		LongLineAlgorithm.fsrl_speed = -500;
		feed(19);
		assertEquals(CarMoveState.CAR_STOP, WidthHeightDetectRunnable.carMoveState);
		feed(1);
		assertEquals(CarMoveState.CAR_STOP_TO_MOVE, WidthHeightDetectRunnable.carMoveState);

		// Emptying the list gives NO_CAR whatever the speed, and resets stopCount to 0.
		LongLineAlgorithm.longLineList.clear();
		LongLineAlgorithm.fsrl_speed = 100;
		feed(3);
		assertEquals(CarMoveState.NO_CAR, WidthHeightDetectRunnable.carMoveState);
		assertEquals(0, WidthHeightDetectRunnable.stopCount);
	}
}
