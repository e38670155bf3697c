/*
 * Holds app-wide state shared between screens: the memo list, device and user identifiers, the
 * room index sent with usage logs, the camera, a view id and the database helper. The single
 * instance lives in a nested enum, so it is created on first use of getInstance under the JVM's
 * class initialisation rules. connectDB must run before any code reads getMySQLHelper, which
 * returns null until then.
 */
package com.jalnono.androidinst.dto;

import android.app.Activity;
import android.hardware.Camera;

import com.jalnono.androidinst.libs.S3MySQLHelper;

import java.util.List;

public class SingletonDTO {
	private List<MemoDTO> memoItems;
	private String macAddress;
	private String userName;
    private S3MySQLHelper mySQLHelper;
    /**
     * Stays -1 until set; SendLog sends this value as the room index.
     */
    private int roomIdx = -1;
    private Camera mCamera = null;
    private Integer viewID;

    /**
     * The enum's static field is initialised only when GlobalState is first touched, giving one
     * lazily created instance.
     */
    private enum GlobalState {
        INSTANCE;
        private static final SingletonDTO singleton = new SingletonDTO();
        public SingletonDTO getGlobalState() { return singleton; }
    }

    private SingletonDTO() {}

    public void setMemoItems(List<MemoDTO> memoItems)
    {
    	this.memoItems = memoItems;
    }

    public List<MemoDTO> getMemoItems()
    {
    	return this.memoItems;
    }

    public void setMacAddress(String macAddress)
    {
    	this.macAddress = macAddress;
    }

    public String getMacAddress()
    {
    	return this.macAddress;
    }

    public int getRoomIdx() {
        return roomIdx;
    }
    public void setRoomIdx(int roomIdx) {
        this.roomIdx = roomIdx;
    }
    public String getUserName() {
    	return userName;
    }
    public void setUserName(String userName) {
    	this.userName = userName;
    }
    /**
     * Each call replaces the stored helper with a new one bound to the given activity.
     */
    public static void connectDB(Activity _activity){
    	SingletonDTO singleton = SingletonDTO.getInstance();
    	singleton.setMySQLHelper(new S3MySQLHelper(_activity));
    }
    public static SingletonDTO getInstance() { return GlobalState.INSTANCE.getGlobalState(); }
    public Camera getmCamera() {
        return mCamera;
    }
    public void setmCamera(Camera mCamera) {
        this.mCamera = mCamera;
    }

	public S3MySQLHelper getMySQLHelper() {
		return mySQLHelper;
	}

	public void setMySQLHelper(S3MySQLHelper mySQLHelper) {
		this.mySQLHelper = mySQLHelper;
	}

	public Integer getViewID() {
		return viewID;
	}

	public void setViewID(Integer viewID) {
		this.viewID = viewID;
	}
}
