/*
 * Every method writes through the one static stream log. The dialog variants open no dialog: they
 * print a title, a default one when null, followed by the stack trace.
 */
package SensorBase;

import java.io.PrintStream;

/**
 * 日志: 调试行写到标准错误, 标准输出只留给结果
 */
public class LMSLog {
	static PrintStream log = System.err;

	public static void d(String tag, String msg) {
		log.println(tag + ": " + msg);
	}

	public static void little(String tag, String msg) {
		log.println("little " + tag + ": " + msg);
	}

	public static void exception(Exception e) {
		e.printStackTrace(log);
	}

	public static void exception(int sensorID, Exception e) {
		log.print("sensor " + sensorID + ": ");
		e.printStackTrace(log);
	}

	public static void exceptionDialog(String title, Throwable e) {
		log.print((title == null ? "检测仪异常" : title) + ": ");
		e.printStackTrace(log);
	}

	public static void outOfMemoryDialog(OutOfMemoryError e) {
		exceptionDialog("内存不足", e);
	}
}
