/*
 * Generic server reply: a status tag, integer success, error and logout flags, a message, and
 * team, patient and notification payloads that start empty. Only the five-argument constructor
 * writes a debug log line.
 */
package com.miviza.wounddesk.android.vo;

import com.miviza.wounddesk.android.utils.LogUtils;

import java.util.ArrayList;

public class ResponseVO
{
	private static final String		TAG						= LogUtils.makeLogTag(ResponseVO.class);
	
	public String					tag;
	public int						success;
	public int						error;
	public int						logout;
	public String					message;
	
	public ArrayList<TeamVO>		teamData				= new ArrayList<TeamVO>();
	public ArrayList<PatientVO>		patientData				= new ArrayList<PatientVO>();
	public NotificationVO			notificationData		= new NotificationVO();
	
	public ResponseVO()
	{
		
	}
	
	public ResponseVO(String tag, int success, int error, int logout, String message)
	{
		LogUtils.LOGD(TAG, "--- ResponseVO ---");
		this.tag = tag;
		this.success = success;
		this.error = error;
		this.logout = logout;
		this.message = message;
	}
	
	/**
	 * Sets the three payload fields to null instead of emptying them. After clear, readers must
	 * check for null or reassign them.
	 */
	public void clear()
	{
		this.tag = null;
		this.success = 0;
		this.error = 0;
		this.logout = 0;
		this.message = null;
		this.teamData = null;
		this.patientData = null;
		this.notificationData = null;
	}
	
	@Override
	public String toString()
	{
		return ("\nTag: " + tag + "\nMessage: " + success + "\nError: "
				+ error + "\nLogout: " + logout + "\nMessage: " + message
				+ "\n");
	}
}
