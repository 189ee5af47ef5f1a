/*
 * Static per-sensor scan settings in arrays of 11 slots, filled from reported configuration, with
 * slot 10 used by the light curtain.
 */
package layer.algorithmLayer;

/**
 * 各传感器上报的扫描配置(下标为传感器号)
 */
public class ParseLMSAckCommand {
	public static int[] scanFreq = new int[11];
	public static float[] angleResolution = new float[11];
	public static int[] measureData16bit_amount = new int[11];
	public static int[] degree90Index = new int[11];
	public static float[] beamDiameterArgument = new float[11];
	public static float[] beamDiameterAtFrontScreen = new float[11];
}
