/*
 * Carries one vehicle through the result thread. It holds the two width-height bubbles, the
 * filtered point data and the light-curtain frames as input. The algorithms write their results
 * into its public fields, which CarResultRunnable then copies into the result event. Fields are
 * grouped by algorithm: axles, trailer and tractor, side panel, and LM1 volume and rotation.
 */
package layer.algorithmLayer;

import java.util.ArrayList;

import layer.algorithmLayer.SingleBubble.SINGLE_BUBBLE_CAR_CREATE_BREAK;

/**
 * 一辆车的轮廓和测量结果
 */
public class Contour {
	/**
	 * Static, so a single flag is shared by all contours and threads.
	 */
	public static boolean bCarIn = false;

	public ContourFilter contourFilter = new ContourFilter();
	/**
	 * Indexed by width-height sensor; ContourFilterAlgorithm skips null entries, and lm1CarOut
	 * reads entry 0.
	 */
	public SingleBubble[] whBubble = new SingleBubble[2];
	public float[] zStart = new float[2];
	public float zLightCurtainStart;
	public int iLightCurtainRadarDaistance0;
	public ArrayList<LightCurtainCarInLine> lightCurtainCarInLineList = new ArrayList<LightCurtainCarInLine>();
	/**
	 * By default the min side comes from sensor 0 and the max side from sensor 1.
	 */
	public int minPointSensorID = 0;
	public int maxPointSensorID = 1;
	public SINGLE_BUBBLE_CAR_CREATE_BREAK carCreateBreak;
	public String carTypeString;
	public String carOutTime;

	public int carNum;
	public int carWidth;
	public int carHeight;
	public int carLength;
	public int carLength_FrontMirror;
	public int carTime;
	public int carSpeed;
	public int carXZJ;
	public int carLanBanHeight;

	//LM1
	public long realVolumn;
	public int boxVolumn;
	public float angle;
	public int rotateCenterX;
	public int rotateCenterY;
	public int rotatedWdith;
	public int rotatedLength;

	//车轴
	public int iCarZNum;
	public int iCarZJ;
	/**
	 * Axle arrays have room for 10 axles; iCarZNum counts the used ones, and the result event
	 * reads iCarZNum - 1 entries of iCarZDistance.
	 */
	public int[] iCarZStart = new int[10];
	public int[] iCarZEnd = new int[10];
	public int[] iCarZMiddle = new int[10];
	public int[] iCarZDistance = new int[10];
	public int iCarQianYingZNum;
	public int iCarQianYingZJ;
	public int[] iCarQianYingZMiddle = new int[10];
	public int[] iCarQianYingZDistance = new int[10];
	public int iCarGuaCheZNum;
	public int iCarGuaCheZJ;
	public int[] iCarGuaCheZMiddle = new int[10];
	public int[] iCarGuaCheZDistance = new int[10];

	//挂车和牵引
	public int GUA_SENSOR_ID;
	public int QIANYING_SENSOR_ID;
	public int QIANYING_HEIGHT_SENSOR_ID;
	public int WEIQI_SENSOR_ID;
	public int LANBAN_SENSOR_ID;
	public boolean bGuaChe;
	public boolean bQianYing;
	public boolean bLanBanChe;
	public float carGuaCheZ;
	public int carGuaCheIndex;
	public int carGuaCheLength;
	public int carGuaCheWidth;
	public int carGuaCheHeight;
	public int carGuaCheHeightLeanOriginal;
	public int carGuaCheWidthMiddle;
	public float carGuaCheWithCheLanZ;
	public int carQianYingLength;
	public int carQianYingWidth;
	public int carQianYingHeight;
	public int carQianYingZStart;
	public int carQianYingZEnd;
	public float carQianYing_TuQiZEnd;
	public ContourMaxPoint heightMaxPointGuaChe;
	public ContourMaxPoint heightMaxPointQianYing;
	public int yDownPoint;
	public float zDownPoint;
	public double dGuacheLeanA;
	public double dGuacheLeanB;
	public double dGuacheLeanAngle;
	public int iXiao_length_CurveFitting;

	//栏板
	public double dLanbanCheLeanA;
	public double dLanbanCheLeanB;
	public double dLanbanCheLeanAngle;
	public double dLanbanCheValidXBegin;
	public double dLanbanCheValidXEnd;
	public int iLanbanCheValidYBegin;
	public int iLanbanCheValidYEnd;
	public double dLanbanPanelLeanA;
	public double dLanbanPanelLeanB;
	public double dLanbanPanelLeanAngle;
	public double dLanbanPanelValidXBegin;
	public double dLanbanPanelValidXEnd;
	public int iLanbanPanelValidYBegin;
	public int iLanbanPanelValidYEnd;
}
