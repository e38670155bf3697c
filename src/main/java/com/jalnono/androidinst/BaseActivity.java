package com.jalnono.androidinst;

import android.app.Activity;
import android.os.Bundle;

import com.jalnono.androidinst.dto.SingletonDTO;

/**
 * Common base of the screens. The database is connected before a screen's own onCreate reads
 * SingletonDTO.getMySQLHelper.
 */
public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SingletonDTO.connectDB(this);
	}
}
