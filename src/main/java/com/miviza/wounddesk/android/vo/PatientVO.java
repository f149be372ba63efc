/*
 * Holds one patient's record as public fields, plus inner classes for contact, allergies,
 * consultations, care team, histories, medication and plan of care. Most accessors pass straight
 * through to fields, but a few derive their result: gender is upper-cased, birth is reformatted by
 * DateTimeUtils, the image file name becomes a full URL built from Config, and the country code is
 * mapped to a name by DataUtils. Address accessors reach through the eagerly created contact and
 * address objects. The nested classes are non-static inner classes, so each instance belongs to an
 * enclosing PatientVO.
 */
package com.miviza.wounddesk.android.vo;

import com.miviza.wounddesk.android.Config;
import com.miviza.wounddesk.android.utils.DataUtils;
import com.miviza.wounddesk.android.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Locale;

public class PatientVO
{
	public String			id;
	public String			company_id;
	public String			dept;
	public String			firstname;
	public String			lastname;
	public String			title;
	public String			gender;
	public String			ahv;
	public String			birth;
	public String			notes;
	public String			image;
	public String			nurse;
	public String			active;
	public String			dateadded;
	public String			datechanged;
	public String			lastweight;
	
	//--- a subclass for contact data
	public final Contact	contact = new Contact();
	
	/**
	 * Only address is created here; the phone and email lists stay null until setPhones, setEmails
	 * or the deserializer fills them.
	 */
	public class Contact
	{
		public final Address		address = new Address();
		public ArrayList<Phone>		phone;
		public ArrayList<Email>		email;
	}
	
	//--- a subclass for address data within contact
	public class Address
	{
		public String	street;
		public String	city;
		public String	zip;
		public String	country;
	}
	
	//--- a subclass for phone data within contact
	public class Phone
	{
		public String	type;
		public String 	number;
	}
	
	//--- a subclass for email data within contact
	public class Email
	{
		public String	type;
		public String 	mail;
	}
	
	//--- a subclass for allergies data
	public class Allergies
	{
		public String	allergy;
		public String 	reaction;
		public String 	notes;
		public String	nurse;
		public String	dateadded;
		public String	datechanged;
	}
	
	//--- a subclass for consultation data
	public class Consultations
	{
		public String	id;
		public String	nurse;
		public String	dateadded;
		public String	datechanged;
		public String	date;
		public String 	score;
		public String 	level;
		public String 	size;
		
		@Override
		public String toString()
		{
			// Every field is printed, and unset fields appear as "null".
			return ("ConsultationsVO [id = "+id+", nurse = "+nurse+", dateadded = "+dateadded+", datechanged = "+datechanged+", date = "+date+", score = "+score+", level = "+level+", size = "+size+"]");
		}
	}
	
	//--- a subclass for care team data
	public class Careteam
	{
		//--- care team ID
		public String	id;
		
		//--- care team data
		public String	nurse;
		public String	dateadded;
		public String	datechanged;
		public String	type;
		public String 	notes;
		public String 	title;
		public String 	firstname;
		public String 	lastname;
		public String 	institute;
		public String	speciality;
		public String 	street;
		public String 	city;
		
		public String	email_home;
		public String	email_work;
		public String	phone_home;
		public String	phone_work;
		public String	phone_mobile;
		public String	fax;
	}
	
	//--- a subclass for wound history data
	public class WoundHistory
	{
		public String	nurse;
		public String	dateadded;
		public String	datechanged;
		public String	type;
		public String 	notes;
		public String 	type_o;
		public String 	date_from;
		public String 	date_to;
	}
	
	//--- a subclass for medical history data
	public class MedHistory
	{
		public String	nurse;
		public String	hospital;
		public String	dateadded;
		public String	datechanged;
		public String	type;
		public String 	notes;
		public String 	kind;
		public String 	illness;
		public String 	procedure_note;
		public String 	department;
		public String 	kind_o;
		public String 	illness_o;
		public String 	date_from;
		public String 	date_to;
		public String 	icd_code;
	}
	
	//--- a subclass for medication data
	public class Medication
	{
		public String	nurse;
		public String	dateadded;
		public String	datechanged;
		public String	product;
		public String	dosage;
		public String 	notes;
		public String 	date_from;
		public String 	date_to;
	}
	
	//--- a subclass for planofcare data
	public class PlanOfCare
	{
		public String	nurse;
		public String	dateadded;
		public String	datechanged;
		public String 	notes;
	}
	
	/**
	 * Unlike the lists below, allergies is final and has no setter. The other lists can be swapped
	 * wholesale through their setters, and a caller still holding the old reference keeps seeing
	 * the old list.
	 */
	public final ArrayList<Allergies>		allergies = new ArrayList<Allergies>();
	public ArrayList<Consultations>			consultations = new ArrayList<Consultations>();
	public ArrayList<Careteam>				careteam = new ArrayList<Careteam>();
	public ArrayList<WoundHistory>			woundhistory = new ArrayList<WoundHistory>();
	public ArrayList<MedHistory>			medhistory = new ArrayList<MedHistory>();
	public ArrayList<Medication>			medication = new ArrayList<Medication>();
	/**
	 * Starts as an empty object so that toString can read its fields. Passing null to
	 * setPlanOfCare makes toString throw a NullPointerException.
	 */
	public PlanOfCare						planofcare = new PlanOfCare();
	
	/**
	 * Leaves every scalar field null; only the collections and the contact object are initialised.
	 */
	public PatientVO() {}
	
	/**
	 * Sets only these six fields, so title, address, notes and the rest remain null until
	 * assigned.
	 */
	public PatientVO(
			String id, 
			String firstname,
			String lastname,
			String gender,
			String birth,
			String image
			)
	{
		this.id = id;
		this.firstname = firstname;
		this.lastname = lastname;
		this.gender = gender;
		this.birth = birth;
		this.image = image;
	}
	
	public String getID()
	{
		return id;
	}
	
	public void setID(String id)
	{
		this.id = id;
	}
	
	public String getFirstname()
	{
		return this.firstname;
	}
	
	public void setFirstname(String firstname)
	{
		this.firstname = firstname;
	}
	
	public String getLastname()
	{
		return this.lastname;
	}
	
	public void setLastname(String lastname)
	{
		this.lastname = lastname;
	}
	
	public String getTitle()
	{
		return this.title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getGender()
	{
		// Needs a non-null gender, because toUpperCase on null throws. The default locale is used,
		// so "male" normally becomes "MALE", but the result can differ with device locale casing
		// rules.
		return this.gender.toUpperCase(Locale.getDefault());
	}
	
	public void setGender(String gender)
	{
		this.gender = gender;
	}
	
	public String getBirth()
	{
		// Returns the stored value reformatted by DateTimeUtils.getDateYYYYMMDD rather than the
		// raw string, so getBirth and setBirth are not symmetric.
		return DateTimeUtils.getDateYYYYMMDD(birth);
	}
	
	public void setBirth(String birth)
	{
		this.birth = birth;
	}
	
	public String getImage()
	{
		String url = null;
		// A null or empty name yields null instead of a bare folder URL. Otherwise domain, folder
		// and name are concatenated; for example "a.jpg" gives APP_DOMAIN + IMAGES_URI_FOLDER +
		// "a.jpg".
		if (image != null && !image.equals("")) {
			url = Config.APP_DOMAIN + Config.IMAGES_URI_FOLDER + image;
		}
		return url;
	}
	
	public void setImage(String image)
	{
		this.image = image;
	}
	
	public String getStreet()
	{
		return this.contact.address.street;
	}
	
	public void setStreet(String street)
	{
		this.contact.address.street = street;
	}
	
	public String getZIP()
	{
		return this.contact.address.zip;
	}
	
	public void setZIP(String zip)
	{
		this.contact.address.zip = zip;
	}
	
	public String getCity()
	{
		return this.contact.address.city;
	}
	
	public void setCity(String city)
	{
		this.contact.address.city = city;
	}
	
	public String getCountryName()
	{
		// Maps the stored ISO code to a display name through DataUtils, while getCountry below
		// returns the raw code.
		return DataUtils.getCountryFromISO(this.contact.address.country);
	}
	
	public String getCountry()
	{
		return this.contact.address.country;
	}
	
	public void setCountry(String country)
	{
		this.contact.address.country = country;
	}
	
	public ArrayList<Phone> getPhones()
	{
		// Returns the live list, which is null until one has been set.
		return this.contact.phone;
	}
	
	public void setPhones(ArrayList<Phone> phones)
	{
		this.contact.phone = phones;
	}
	
	public ArrayList<Email> getEmails()
	{
		return this.contact.email;
	}
	
	public void setEmails(ArrayList<Email> emails)
	{
		this.contact.email = emails;
	}
	
	public ArrayList<Medication> getMedication()
	{
		return this.medication;
	}
	
	public void setMedication(ArrayList<Medication> medication)
	{
		this.medication = medication;
	}
	
	public ArrayList<MedHistory> getMedHistory()
	{
		return this.medhistory;
	}
	
	public void setMedHistory(ArrayList<MedHistory> medhistory)
	{
		this.medhistory = medhistory;
	}
	
	public ArrayList<WoundHistory> getWoundHistory()
	{
		return this.woundhistory;
	}
	
	public void setWoundHistory(ArrayList<WoundHistory> woundhistory)
	{
		this.woundhistory = woundhistory;
	}
	
	public PlanOfCare getPlanOfCare()
	{
		return this.planofcare;
	}
	
	public void setPlanOfCare(PlanOfCare planofcare)
	{
		this.planofcare = planofcare;
	}
	
	public ArrayList<Consultations> getConsultations()
	{
		return this.consultations;
	}
	
	public void setConsultations(ArrayList<Consultations> consultations)
	{
		this.consultations = consultations;
	}
	
	@Override
	public String toString()
	{
		// Lists the scalar fields, the address and the plan of care one per line. Phones, emails
		// and the record lists are not included.
		return (	id+"\n"+company_id+"\n"+dept+"\n"+firstname+"\n"+lastname+"\n"+title+"\n"+gender+"\n"+
				birth+"\n"+notes+"\n"+ahv+"\n"+image+"\n"+nurse+"\n"+active+"\n"+dateadded+"\n"+datechanged+"\n"+lastweight+"\n"+
				"ADDRESS:"+"\n"+contact.address.street+"\n"+contact.address.zip+"\n"+contact.address.city+"\n"+contact.address.country+"\n"+
				"PLAN OF CARE:"+"\n"+planofcare.nurse+"\n"+planofcare.dateadded+"\n"+planofcare.datechanged+"\n"+planofcare.notes+"\n");
	}
}
