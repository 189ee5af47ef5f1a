package CarDetect;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import SensorBase.LMSConstValue.enumCarState;

public class Lm1JobTest {
	@Test
	public void boxOnTheConveyorGivesItsSizesAndVolumes() throws Exception {
		List<HashMap> result = SceneRun.ofState(SceneRun.run("lm1_box.properties", "lm1_box.scene"), enumCarState.CAR_RESULT.ordinal());
		assertEquals(1, result.size());
		HashMap event = result.get(0);
		assertEquals(400, SceneRun.value(event, "carWidth"), 20);
		assertEquals(300, SceneRun.value(event, "carHeight"), 15);
		assertEquals(600, SceneRun.value(event, "carLength"), 30);
		assertEquals(400, SceneRun.value(event, "rotateWidth"), 20);
		assertEquals(600, SceneRun.value(event, "rotateLength"), 30);
		assertEquals(72000, SceneRun.value(event, "boxVolumn"), 7200);
		assertEquals(72000, SceneRun.value(event, "realVolumn"), 7200);
	}
}
