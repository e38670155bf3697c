/*
 * Helpers that label a photo with its date, preferring the time PhotoUtil reads and falling back
 * to the file's own date. They also install a process-wide crash handler that logs the stack
 * trace, sends it through SendLog and ends the process.
 */
package com.jalnono.androidinst;

import android.util.Log;

import com.jalnono.androidinst.libs.PhotoUtil;
import com.jalnono.androidinst.libs.S3File;
import com.jalnono.androidinst.libs.S3Util;
import com.jalnono.androidinst.libs.SendLog;

import java.util.Calendar;

public class MemoUtil {

	public static String getImageDate( String filename ){
		
		Calendar photoTime = PhotoUtil.getPhotoTime(filename);
		
		return photoTime != null ? S3Util.toReadableDate( photoTime, "MM.dd" )
				: S3Util.toReadableDate( S3File.getDateOfFile(filename), "MM.dd" );
	}
	
	
	public static String getImageDateWithYear( String filename ){
		Calendar photoTime = PhotoUtil.getPhotoTime(filename);
		
		return photoTime != null ? S3Util.toReadableDate( photoTime, "MM.dd.yyyy" )
				: S3Util.toReadableDate( S3File.getDateOfFile(filename), "MM.dd.yyyy" );
	}

	public static void setSendCrashReportToServer(){
		Thread.setDefaultUncaughtExceptionHandler( new Thread.UncaughtExceptionHandler(){
			
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				// The message holds the thread and throwable first, then one stack frame per line.
				String stackTraceMsg = "paramThread: " + thread + " paramThrowable: " + throwable + "\n";
				StackTraceElement[] stackTraces = throwable.getStackTrace();
				
				for (int i = 0; i < stackTraces.length; i++) {
					stackTraceMsg = stackTraceMsg + stackTraces[i].toString();
					stackTraceMsg = stackTraceMsg + "\n";
				}
				
				Log.e("PicilCrashLog", stackTraceMsg );
				SendLog.sendCrashReport( stackTraceMsg );
				// The previous default handler is never called; the process simply ends here once
				// the report is sent.
				android.os.Process.killProcess( android.os.Process.myPid() );
			}
			
		} );
	}
}
