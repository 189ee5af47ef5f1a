/*
 * run registers a listener, writes a sped-up copy of the scene to a temporary file, starts the
 * detector and waits for it to finish. It then returns a snapshot of the collected extras maps.
 * ofState filters those maps by car state, and value reads a number from one map.
 */
package CarDetect;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lmsEvent.LMSEventManager;

/**
 * Starts the detector as CarDetectMain does, plays a scene from stubs/scenes faster, and keeps
 * every CAR_STATE_CHANGE_INTENT event.
 */
class SceneRun {
	static List<HashMap> run(String settings, String scene) throws Exception {
		final List<HashMap> eventList = new ArrayList<HashMap>();
		// The listener list is static, so this listener stays registered after run returns and
		// keeps collecting into this list.
		LMSEventManager.addListener(event -> {
			if (event.getEventType().equals("CAR_STATE_CHANGE_INTENT")) {
				// Events arrive on detector threads, so the adds and the final copy lock the same
				// list.
				synchronized (eventList) {
					eventList.add(event.getEventExtra());
				}
			}
		});
		File fastScene = File.createTempFile("scene", ".properties");
		fastScene.deleteOnExit();
		try (FileWriter writer = new FileWriter(fastScene)) {
			// Appends speedup=4 after the scene text. The leading newline keeps it off the scene's
			// last line.
			writer.write(new String(Files.readAllBytes(Paths.get("stubs/scenes/" + scene)), "UTF-8") + "\nspeedup=4\n");
		}
		// Blocks until the thread returned by start ends.
		CarDetectMain.start("stubs/scenes/" + settings, fastScene.getPath()).join();
		// Gives other threads 1.5 s to deliver their last events after that thread ends.
		Thread.sleep(1500);
		synchronized (eventList) {
			return new ArrayList<HashMap>(eventList);
		}
	}

	static List<HashMap> ofState(List<HashMap> eventList, int carState) {
		List<HashMap> list = new ArrayList<HashMap>();
		for (HashMap event : eventList) {
			// Unboxes carState, so an event without it throws NullPointerException.
			if ((Integer)event.get("carState") == carState) {
				list.add(event);
			}
		}
		return list;
	}

	static int value(HashMap event, String key) {
		// Accepts any Number and drops a fraction. A missing key throws NullPointerException.
		return ((Number)event.get(key)).intValue();
	}
}
