/*
 * Converts between milliseconds, timer text and whole-number percentages on a 0–100 progress
 * scale.
 */
package com.albelia.emojikeyboardapp;

public class Utilities {

	/**
	 * Example: 3,725,000 ms is 1 h, 2 min and 5 s, giving "1:2:05". Hours appear only when above
	 * 0, and only seconds are zero-padded, so 65,000 ms gives "1:05".
	 */
	public String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";
 
        // Convert total duration into time
           int hours = (int)( milliseconds / (1000*60*60));
           int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
           int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
           // Add hours if there
           if(hours > 0){
               finalTimerString = hours + ":";
           }
 
           // Prepending 0 to seconds if it is one digit
           if(seconds < 10){ 
               secondsString = "0" + seconds;
           }else{
               secondsString = "" + seconds;}
 
           finalTimerString = finalTimerString + minutes + ":" + secondsString;
 
        // return timer string
        return finalTimerString;
    }
	
	 
    public int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = 0.0;
 
        // Both values are cut to whole seconds first: 30,500 of 120,000 ms gives 30/120, which is
        // 25. A total under one second makes the divisor 0, which gives 0 from NaN or
        // Integer.MAX_VALUE from infinity.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
         
        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;
 
        // return percentage
        return percentage.intValue();
    }
 
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        // The total is cut to whole seconds before scaling: progress 25 of 120,500 ms gives 30 s,
        // returned as 30,000 ms.
        totalDuration = totalDuration / 1000;
         currentDuration = (int) ((((double)progress) / 100) * totalDuration);
 
        return currentDuration * 1000;
    }

}
