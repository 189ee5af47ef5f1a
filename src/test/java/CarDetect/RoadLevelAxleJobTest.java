package CarDetect;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

import SensorBase.LMSConstValue.enumCarState;

/**
 * WH2_L1_DIF in a JVM of its own: WidthHeightDetectRunnable's arrays are sized for two WH scanners when it loads.
 */
public class RoadLevelAxleJobTest {
	@Test
	public void axlesFromTheRoadLevelScanner() throws Exception {
		HashMap result = SceneRun.ofState(SceneRun.run("wh2_l1_dif.properties", "wh2_l1_dif_lorry.scene"), enumCarState.CAR_RESULT.ordinal()).get(0);
		assertEquals(2500, SceneRun.value(result, "carWidth"), 125);
		assertEquals(3200, SceneRun.value(result, "carHeight"), 160);
		assertEquals(2, SceneRun.value(result, "carZNum"));
		assertEquals(4500, SceneRun.value(result, "carZD0"), 225);
	}
}
