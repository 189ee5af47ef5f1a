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
		assertEquals(enumCarState.CAR_COMMING.ordinal(), SceneRun.value(eventList.get(0), "carState"));
		assertEquals(enumCarState.CAR_OUTING.ordinal(), SceneRun.value(eventList.get(1), "carState"));
		HashMap result = eventList.get(2);
		assertEquals(enumCarState.CAR_RESULT.ordinal(), SceneRun.value(result, "carState"));
		assertEquals(2500, SceneRun.value(result, "carWidth"), 125);
		assertEquals(3200, SceneRun.value(result, "carHeight"), 160);
		assertEquals(8000, SceneRun.value(result, "carLength"), 400);
		assertEquals(2, SceneRun.value(result, "carZNum"));
		assertEquals(4500, SceneRun.value(result, "carZD0"), 225);
	}
}
