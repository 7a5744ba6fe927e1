/*
 * On an uncaught exception, builds a text report from the stack trace and the Build device and
 * firmware fields. It starts MainActivity with that report in the "error" extra and the
 * exception's toString in "error_cause", then kills the process. The Activity it is given is used
 * only to launch that Intent.
 */
package com.renrorex.christianSongs.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.renrorex.christianSongs.MainActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Activity myContext;
	private final String LINE_SEPARATOR = "\n";
	private final String TAG = "APP_CRASHED";
	private String ERROR_CAUSE;

	public ExceptionHandler(Activity context) {
		myContext = context;
	}

	public void uncaughtException(Thread thread, Throwable exception) {
		StringWriter stackTrace = new StringWriter();
		// printStackTrace also writes the chain of causes, so the report includes the nested
		// exceptions.
		exception.printStackTrace(new PrintWriter(stackTrace));
		String stackTraceText = stackTrace.toString();
		ERROR_CAUSE = exception.toString();
		Log.d(TAG, ERROR_CAUSE);

		String brand = Build.BRAND;
		String device = Build.DEVICE;
		String model = Build.MODEL;
		String id = Build.ID;
		String product = Build.PRODUCT;

		@SuppressWarnings("deprecation")
		String sdk = Build.VERSION.SDK;
		String release = Build.VERSION.RELEASE;
		String incremental = Build.VERSION.INCREMENTAL;

		Intent intent = new Intent(myContext, MainActivity.class);

		intent.putExtra("error", "************ CAUSE OF ERROR ************\n\n"
				+ stackTraceText + "\n************ DEVICE INFORMATION ***********\n"
				+ "Brand: " + brand + LINE_SEPARATOR + "Device: " + device
				+ LINE_SEPARATOR + "Model: " + model + LINE_SEPARATOR
				+ "Id: " + id + LINE_SEPARATOR + "Product: " + product
				+ LINE_SEPARATOR
				+ "\n************ FIRMWARE ************\n" + "SDK: " + sdk
				+ LINE_SEPARATOR + "Release: " + release + LINE_SEPARATOR
				+ "Incremental: " + incremental + LINE_SEPARATOR);
		intent.putExtra("error_cause", ERROR_CAUSE);
		myContext.startActivity(intent);

		// startActivity is called before the process is killed; if killProcess returns,
		// System.exit ends the process with status 10.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}
}
