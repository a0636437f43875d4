/*
 * Holds three order counters (unpaid, unreceived, unsent), each starting at zero.
 */
package com.altalor.shiyike.bean;

public class UnReadNumBean { 
	
	public int unPayCount;
	public int unReceiveCount;
	public int unSendCount;

   public UnReadNumBean(){
	   
   }
   
}
