/*
 * Reports usage events and crash logs to a remote HTTP service through HttpPostTask. Each event
 * method starts a new thread that posts the current room index from SingletonDTO to an
 * event-specific endpoint, then returns at once without waiting for the outcome. sendCrashReport
 * instead posts the user name, MAC address and error text, and blocks its caller for up to five
 * seconds while it waits for the task.
 */
package com.jalnono.androidinst.libs;

import com.jalnono.androidinst.dto.SingletonDTO;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SendLog {
    public static void sendWrite(){
        new Thread(new Runnable() {
            public void run() {
                HttpPostTask postTask = new HttpPostTask(null);
                // The room index is read when the thread runs, not when sendWrite is called, so a
                // later setRoomIdx can change what is sent.
                postTask.addParam("idx", Integer.toString(SingletonDTO.getInstance().getRoomIdx()));
                postTask.execute(new String[]{"http://api.example/hgeo/upWrite"});
            }
        }).start();
    }

    public static void sendModi(){
        new Thread(new Runnable() {
            public void run() {
                HttpPostTask postTask = new HttpPostTask(null);
                postTask.addParam("idx", Integer.toString(SingletonDTO.getInstance().getRoomIdx()));
                postTask.execute(new String[]{"http://api.example/hgeo/upModi"});
            }
        }).start();
    }

    public static void sendSearch(){
        new Thread(new Runnable() {
            public void run() {
                HttpPostTask postTask = new HttpPostTask(null);
                postTask.addParam("idx", Integer.toString(SingletonDTO.getInstance().getRoomIdx()));
                postTask.execute(new String[]{"http://api.example/hgeo/upSearch"});
            }
        }).start();
    }

    public static void shareFacebook(){
        new Thread(new Runnable() {
            public void run() {
                HttpPostTask postTask = new HttpPostTask(null);
                postTask.addParam("idx", Integer.toString(SingletonDTO.getInstance().getRoomIdx()));
                postTask.execute(new String[] {"http://api.example/hgeo/upFacebook"});
            }
        }).start();
    }

    public static void shareEmail(){
        new Thread(new Runnable() {
            public void run() {
                HttpPostTask postTask = new HttpPostTask(null);
                postTask.addParam("idx", Integer.toString(SingletonDTO.getInstance().getRoomIdx()));
                postTask.execute(new String[] {"http://api.example/hgeo/upEmail"});
            }
        }).start();
    }

    public static void sendCrashReport(String errorLog){
        // Runs on the calling thread, so it can hold up that thread for the full wait.
        HttpPostTask task = new HttpPostTask(null);
        task.addParam("username", SingletonDTO.getInstance().getUserName());
        task.addParam("macaddress", SingletonDTO.getInstance().getMacAddress());
        task.addParam("errorlog", errorLog);

        /* 서버로 전송한다. */
        task.execute(new String[]{"http://api.example/hm/sendLog"});

        try {
            // The wait is capped at five seconds. On timeout, interruption or a failed task, the
            // stack trace is printed and the method returns normally, with no retry.
            task.get(5L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }
}
