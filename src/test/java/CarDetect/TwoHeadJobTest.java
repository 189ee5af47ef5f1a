/*
 * End-to-end scenes for the setup with a scanner and a light curtain. The tests cover a lorry
 * through its whole event sequence, a tractor with trailer, and the panel height on a lorry and on
 * a flat bed. Each test reads values from CAR_STATE_CHANGE_INTENT extras, with 5 percent tolerance
 * or 10 percent for some keys.
 */
package CarDetect;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import SensorBase.LMSConstValue.enumCarState;

public class TwoHeadJobTest {
	@Test
	public void lorryWithLightCurtainAxles() throws Exception {
		List<HashMap> eventList = SceneRun.run("wh1_l1_lorry.properties", "wh1_l1_lorry.scene");
		// Reads the raw events by position, so the first three events must be coming, outing and
		// then the result, with no others in between.
		assertEquals(enumCarState.CAR_COMMING.ordinal(), SceneRun.value(eventList.get(0), "carState"));
		assertEquals(enumCarState.CAR_OUTING.ordinal(), SceneRun.value(eventList.get(1), "carState"));
		HashMap result = eventList.get(2);
		assertEquals(enumCarState.CAR_RESULT.ordinal(), SceneRun.value(result, "carState"));
		assertEquals(2500, SceneRun.value(result, "carWidth"), 125);
		assertEquals(3200, SceneRun.value(result, "carHeight"), 160);
		assertEquals(8000, SceneRun.value(result, "carLength"), 400);
		// Two axles give one spacing, carZD0, expected near 4500 mm.
		assertEquals(2, SceneRun.value(result, "carZNum"));
		assertEquals(4500, SceneRun.value(result, "carZD0"), 225);
	}

	@Test
	public void tractorAndTrailer() throws Exception {
		HashMap result = SceneRun.ofState(SceneRun.run("wh1_l1_guache.properties", "wh1_l1_guache.scene"), enumCarState.CAR_RESULT.ordinal()).get(0);
		// Trailer figures use the G-prefixed keys; the length is allowed 10 percent.
		assertEquals(12500, SceneRun.value(result, "carGLength"), 1250);
		assertEquals(1500, SceneRun.value(result, "carGHeight"), 75);
		// the kingpin lies where trailer (from 3500) and tractor (to 6500) overlap; last axle at 14500
		assertEquals(9500, SceneRun.value(result, "carXZJ"), 1500);
		assertEquals(4, SceneRun.value(result, "carZNum"));
	}

	@Test
	public void panelHeight() throws Exception {
		HashMap result = SceneRun.ofState(SceneRun.run("wh1_l1_lanban.properties", "wh1_l1_lanban.scene"), enumCarState.CAR_RESULT.ordinal()).get(0);
		// 800 mm panel with a tolerance of 80.
		assertEquals(800, SceneRun.value(result, "carLBHeight"), 80);
		assertEquals(2, SceneRun.value(result, "carZNum"));

		// a flat bed: the panel is found, but no board stands above it
		result = SceneRun.ofState(SceneRun.run("wh1_l1_lanban.properties", "wh1_l1_flatbed.scene"), enumCarState.CAR_RESULT.ordinal()).get(0);
		// Exactly 0 with no tolerance: a bed with no board must not report a small height.
		assertEquals(0, SceneRun.value(result, "carLBHeight"));
	}
}
