/*
 * Builds the JSON payload for a report. Callers set the file name, report id, recipients, device
 * id and timestamp through setters, and then getReportData copies them into a new DataHeader and
 * serializes it with Gson. Building the DataHeader also builds Provider, Organisation and Patient,
 * whose field initializers read the access token, locale, current user, current patient and the
 * app-wide classification, picture, assessment, vital, treatment and score objects from App. Those
 * App objects must therefore be populated before getReportData runs, and the JSON reflects their
 * state at that call.
 */
package com.miviza.wounddesk.android.vo;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.utils.DateTimeUtils;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ReportVO
{
	private static final String	TAG				= LogUtils.makeLogTag(ReportVO.class);
	
	private String				fileName;
	private String				reportId;
	private String				recipients;
	private String				recipientsNames;
	private long				timestamp;
	private String				deviceId;
	
	public ReportVO()
	{
		LogUtils.LOGD(TAG, "--- ReportVO ---");
	}
	
	public String getReportData()
	{
		LogUtils.LOGD(TAG, "--- getReportData() ---");
		// A new header is built on each call, so the App data is read again every time. The report
		// fields are copied in after the initializers have run.
		DataHeader h = new DataHeader();
		h.fileName = this.fileName;
		h.reportId = this.reportId;
		h.recipients = this.recipients;
		h.recipientsNames = this.recipientsNames;
		h.timestamp = this.timestamp;
		h.deviceId = this.deviceId;
		
		Gson gson = new Gson();
		// Gson serializes fields reflectively, including the private ones in Organisation, so
		// field names such as NPA become JSON keys and renaming a field changes the payload. By
		// default Gson also leaves null fields out.
		return gson.toJson(h);
	}
	
	public void setReportFile(String file)
	{
		this.fileName = file;
	}
	
	public void setRecipients(String recipients)
	{
		this.recipients = recipients;
	}
	
	public void setRecipientsNames(String recipients)
	{
		this.recipientsNames = recipients;
	}
	
	public void setReportId(String reportId)
	{
		this.reportId = reportId;
	}
	
	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}
	
	/**
	 * Until this is called, timestamp stays 0 and the header sends 0.
	 */
	public void setTimestamp()
	{
		this.timestamp = DateTimeUtils.getTimestamp();
	}
	
	/**
	 * Field initializers run in declaration order when getReportData constructs the header, so
	 * every App lookup below happens at that moment.
	 */
	static class DataHeader
	{
		public String					accessToken			= App.auth.getAccessToken();
		public String					fileName;
		public String					reportId;
		public String					recipients;
		public String					recipientsNames;
		public String					language			= App.getLocale();
		public long						timestamp;
		public String					deviceId;
		
		// --- User related data
		public Provider					provider			= new Provider();
		
		// --- Organisation related data
		public Organisation				organisation		= new Organisation();
		
		// --- Patient related data
		public Patient					patient				= new Patient();
		
		// --- medication data
		public ArrayList<PatientVO.Medication>	medications	= App.getPatientVO().getMedication();
		
		// --- classification data
		public ClassificationVO			classification		= App.getClassificationVO();
		
		// --- picture data
		public PictureVO				picture				= App.getPictureVO();
		
		// --- assessment data
		public AssessmentVO				assessments			= App.getAssessmentVO();
		
		// --- vital data
		public VitalVO					vitalData			= App.getVitalVO();
		
		// --- treatment data
		public TreatmentVO				treatment			= App.getTreatmentVO();
		
		// --- scoreData
		public ScoreVO					scores				= App.getScoreVO();
	}
	
	static class Provider
	{
		/**
		 * Each field calls App.getUserVO().getUserData() again. If no user data is present, the
		 * header construction throws a NullPointerException.
		 */
		public String	userId		= App.getUserVO().getUserData().getID();
		public String	firstName	= App.getUserVO().getUserData().getFirstname();
		public String	lastName	= App.getUserVO().getUserData().getLastname();
		public String	position	= App.getUserVO().getUserData().getPosition();
		public String	title		= App.getUserVO().getUserData().getTitle();
	}
	
	static class Organisation
	{
		private String	name		= App.getUserVO().getUserData().getCompany();
		private String	dept		= App.getUserVO().getUserData().getDept();
		private String	street		= App.getUserVO().getUserData().getStreet();
		private String	NPA			= App.getUserVO().getUserData().getZIP();
		private String	city		= App.getUserVO().getUserData().getCity();
		private String	country		= App.getUserVO().getUserData().getCountry();
		private String	mail		= App.getUserVO().getUserData().getDefaultMail();
		private String	phone		= App.getUserVO().getUserData().getDefaultPhone();
	}
	
	static class Patient
	{
		public String	patientId	= App.getPatientVO().getID();
		public String	title		= App.getPatientVO().getTitle();
		public String	firstName	= App.getPatientVO().getFirstname();
		public String	lastName	= App.getPatientVO().getLastname();
		/**
		 * Takes the reformatted birth date from getBirth. The gender line below goes through
		 * getGender, which throws if the patient's gender is null.
		 */
		public String	dob			= App.getPatientVO().getBirth();
		public String	gender		= App.getPatientVO().getGender();
		public String	street		= App.getPatientVO().getStreet();
		public String	NPA			= App.getPatientVO().getZIP();
		public String	city		= App.getPatientVO().getCity();
		public String	country		= App.getPatientVO().getCountry();
	}
}
