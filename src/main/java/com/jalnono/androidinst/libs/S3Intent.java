/*
 * Starts another activity by class, always with FLAG_ACTIVITY_NEW_TASK. Two of the overloads can
 * also finish the calling activity, and one of them passes a Bundle of extras.
 */
package com.jalnono.androidinst.libs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class S3Intent {
	public static void changeScene(Activity activity, Class<?> userClass)
	{
		/* 씬을 변경한다. */
		Intent intent = new Intent(activity, userClass);
		// setFlags replaces any flags already on the intent rather than adding to them.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	
	/**
	 * finishSelf is a boxed Boolean, so passing null throws when it is unboxed.
	 */
	public static void changeScene(Activity activity, Class<?> userClass, Boolean finishSelf)
	{
		/* 씬을 변경한다. */
		Intent intent = new Intent(activity, userClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		
		/* 요청된 경우 현재 액티비티를 종료한다. */
		if(finishSelf)
			activity.finish();
	}
	
	
	public static void changeScene(Activity activity, Class<?> userClass, Boolean finishSelf, Bundle bundle)
	{
		/* 씬을 변경한다. */
		Intent intent = new Intent(activity, userClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Extras are attached before startActivity so the new activity receives them.
		intent.putExtras(bundle);
		activity.startActivity(intent);
		
		/* 요청된 경우 현재 액티비티를 종료한다. */
		if(finishSelf)
			activity.finish();
	}
	
}
