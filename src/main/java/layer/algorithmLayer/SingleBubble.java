/*
 * A run of bubble lines with break and side flags and the vehicle figures measured for it. The
 * two-slot arrays hold a fitted length and a time string.
 */
package layer.algorithmLayer;

import java.util.ArrayList;

/**
 * 一个气泡: 连续若干帧的气泡线
 */
public class SingleBubble {
	public enum SINGLE_BUBBLE_CAR_CREATE_BREAK {CAR_CREATE, CAR_BREAK}

	public ArrayList<BubbleLine> bubble = new ArrayList<BubbleLine>();
	public boolean bBreak;
	public boolean bBreaked;
	public boolean bBubbleLineAdded;
	public boolean bLeft;
	public int carWidth;
	public int carHeight;
	public int carNum;
	public int carLength;
	public int carTime;
	public int[] lwhCarLengthCreateBreak_CurveFitting = new int[2];
	public String[] lwhCarTimeCreateBreak = new String[2];
}
