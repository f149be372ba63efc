/*
 * Target for a server reply that lists patients: a tag, integer success, error and logout flags, a
 * message, and a data list that starts empty.
 */
package com.miviza.wounddesk.android.vo;

import java.util.ArrayList;

public class PatientsResponse
{
	public String					tag;
	public int						success;
	public int						error;
	public int						logout;
	public String					message;
	public final ArrayList<PatientVO>	data = new ArrayList<PatientVO>();
	
	@Override
	public String toString()
	{
		return ("\nTag: "+tag+"\nMessage: "+success+"\nError: "+error+"\nLogout: "+logout+"\nMessage: "+message+"\n");
	}
}
