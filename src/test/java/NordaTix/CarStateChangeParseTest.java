/*
 * Checks the text carStateChangeParse builds from an extras map that holds a state ordinal. Plain
 * states map to fixed messages, and ordinal 99 gives null. A result prints every figure, with
 * figures missing from the map shown as 0, and lists an axle spacing only when it is non-zero.
 * Parsing a result also records carNum in LMSConstValue.carStateCarNum.
 */
package NordaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;

import SensorBase.LMSConstValue;
import SensorBase.LMSConstValue.enumCarState;

public class CarStateChangeParseTest {
	/**
	 * Stores the ordinal, which is how events carry carState.
	 */
	static HashMap<String, Comparable> event(enumCarState carState) {
		HashMap<String, Comparable> eventExtra = new HashMap<String, Comparable>();
		eventExtra.put("carState", carState.ordinal());
		return eventExtra;
	}

	@Test
	public void textOfEachState() {
		assertEquals("存在无效干扰物", WidthHeightDetectRunnable.carStateChangeParse(event(enumCarState.INVALID_THING)));
		assertEquals("车辆太短或车速太快，无法检测", WidthHeightDetectRunnable.carStateChangeParse(event(enumCarState.NOT_CAR_DETECT)));
		assertEquals("等待车辆检测中", WidthHeightDetectRunnable.carStateChangeParse(event(enumCarState.INVALID_THING_TO_NO_CAR)));
		assertEquals("等待车辆检测中", WidthHeightDetectRunnable.carStateChangeParse(event(enumCarState.NO_CAR)));
		assertEquals("进车", WidthHeightDetectRunnable.carStateChangeParse(event(enumCarState.CAR_COMMING)));
		assertEquals("出车", WidthHeightDetectRunnable.carStateChangeParse(event(enumCarState.CAR_OUTING)));

		HashMap<String, Comparable> unknown = new HashMap<String, Comparable>();
		unknown.put("carState", 99);
		assertNull(WidthHeightDetectRunnable.carStateChangeParse(unknown));
	}

	@Test
	public void resultTextListsNonZeroAxleSpacingsAndKeepsTheLane() {
		HashMap<String, Comparable> result = event(enumCarState.CAR_RESULT);
		result.put("carNum", 1);
		result.put("carWidth", 2500);
		result.put("carHeight", 3200);
		result.put("carLength", 8000);
		result.put("carTime", 2660);
		result.put("carLBHeight", 790);
		result.put("carZNum", 3);
		result.put("carZD0", 4500);
		result.put("carZD1", 0);
		// carZD1 is 0, so only spacing 0 appears in the text.
		assertEquals("车辆离开，结果为: 宽:2500 高:3200 长：8000 时间:2660 挂车长:0 挂车宽:0 挂车高:0 栏板高:790 銷轴距:0 轴数:3 轴距0:4500 重新等待车辆中...",
				WidthHeightDetectRunnable.carStateChangeParse(result));
		// A side effect of parsing a result is that carNum is stored in a static field, here 1.
		assertEquals(1, LMSConstValue.carStateCarNum);
	}
}
