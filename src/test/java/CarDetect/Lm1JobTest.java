/*
 * Runs the conveyor-box setup end to end through SceneRun. Each test plays a scene, keeps only
 * CAR_RESULT events, and checks sizes and volumes within 5 percent. The second test changes shared
 * settings and writes fixed values back at its end, so later tests in the same JVM start from a
 * width limit of 20000 and no 3D image.
 */
package CarDetect;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import SensorBase.LMSConstValue;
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
		// A 600 x 400 x 300 box is 72000000 mm³, which is 72000 in units of 1000 mm³.
		assertEquals(72000, SceneRun.value(event, "boxVolumn"), 7200);
		assertEquals(72000, SceneRun.value(event, "realVolumn"), 7200);
	}

	@Test
	public void bigBoxLongerThanTheWidthLimitSentDirectlyAndThroughTheResultStage() throws Exception {
		// 5000 x 1800 x 300: 2700000 in units of 1000 mm³, past the int range before the division
		LMSConstValue.setSetting(0, "iNvramValidThingWidthMax", "2000");
		// Plays the same scene under both settings files; the message names the file whose result
		// failed.
		for (String settings : new String[] {"lm1_box.properties", "lm1_box_3d.properties"}) {
			List<HashMap> result = SceneRun.ofState(SceneRun.run(settings, "lm1_big_box.scene"), enumCarState.CAR_RESULT.ordinal());
			assertEquals(settings, 1, result.size());
			assertEquals(5000, SceneRun.value(result.get(0), "carLength"), 250);
			assertEquals(2700000, SceneRun.value(result.get(0), "boxVolumn"), 135000);
			assertEquals(2700000, SceneRun.value(result.get(0), "realVolumn"), 135000);
		}
		// These settings are static and outlive this test, so they are set back here.
		LMSConstValue.setSetting(0, "iNvramValidThingWidthMax", "20000");
		LMSConstValue.setSetting(0, "bNvramCreateThreeDImage", "false");
	}
}
