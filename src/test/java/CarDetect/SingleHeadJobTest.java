/*
 * Plays a two-lane scene on the single-scanner setup and expects exactly two results: carNum 0 at
 * about 1800 x 1500 and carNum 1 at about 2500 x 3200, each within 5 percent. The narrow object in
 * the scene must yield no result of its own.
 */
package CarDetect;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import SensorBase.LMSConstValue.enumCarState;

public class SingleHeadJobTest {
	@Test
	public void twoVehiclesInTwoLanesAndNoResultForTheNarrowObject() throws Exception {
		List<HashMap> result = SceneRun.ofState(SceneRun.run("wh1_two_lanes.properties", "wh1_two_lanes.scene"), enumCarState.CAR_RESULT.ordinal());
		assertEquals(2, result.size());
		assertEquals(1800, SceneRun.value(result.get(0), "carWidth"), 90);
		assertEquals(1500, SceneRun.value(result.get(0), "carHeight"), 75);
		assertEquals(0, SceneRun.value(result.get(0), "carNum"));
		assertEquals(2500, SceneRun.value(result.get(1), "carWidth"), 125);
		assertEquals(3200, SceneRun.value(result.get(1), "carHeight"), 160);
		assertEquals(1, SceneRun.value(result.get(1), "carNum"));
	}
}
