/*
 * Gates Android logging behind one static flag and routes the one-argument calls through the
 * two-argument ones with a fixed tag. When android.util.Log cannot be loaded, as on a plain JVM,
 * the message goes to standard output instead.
 */
package bd.timefactory.android.timemute.helper;

import android.util.Log;

public class Logs {
	
	/**
	 * Public and mutable, so any code can switch logging off, and init sets it too; every method
	 * checks it on each call.
	 */
	public static boolean isDebuggable = true;
	
	private static final String PUBLIC	= "timemute";
	
	public static void init(boolean enableDebug) {
		isDebuggable = enableDebug;
	}
	
	public static void v(String msg)	{v(PUBLIC, msg);}
	public static void d(String msg)	{d(PUBLIC, msg);}
	public static void i(String msg)	{i(PUBLIC, msg);}
	public static void w(String msg)	{w(PUBLIC, msg);}
	/**
	 * Logs only the throwable's localized message, not its stack trace.
	 */
	public static void w(Throwable msg)	{w(PUBLIC, msg.getLocalizedMessage());}
	public static void e(String msg)	{e(PUBLIC, msg);}
	public static void e(Throwable msg)	{e(PUBLIC, msg.getLocalizedMessage());}
	
	public static void v(String tag, String msg)	{
		if(isDebuggable) {
			try {
				Log.v(tag, msg);
			} catch(NoClassDefFoundError e) {
				print(msg);
			}
		}
	}
	
	public static void d(String tag, String msg) {
		if(isDebuggable) {
			try {
				Log.d(tag, msg);
			} catch(NoClassDefFoundError e) {
				print(msg);
			}
		}
	}

	public static void i(String tag, String msg)	{
		if(isDebuggable) {
			try {
				Log.i(tag, msg);
			} catch(NoClassDefFoundError e) {
				print(msg);
			}
		}
	}
	
	public static void w(String tag, String msg)	{
		if(isDebuggable) {
			try {
				Log.w(tag, msg);
			} catch(NoClassDefFoundError e) {
				print(msg);
			}
		}
	}
	
	public static void e(String tag, String msg)	{
		if(isDebuggable) {
			try {
				Log.e(tag, msg);
			} catch(NoClassDefFoundError e) {
				print(msg);
			}
		}
	}
	
	/**
	 * The fallback drops the tag, and a null message prints as "null" through the format.
	 */
	private static void print(String msg) {
		System.out.println(String.format("%s", msg));
	}
}
