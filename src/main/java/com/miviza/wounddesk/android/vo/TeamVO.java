/*
 * Holds one team member's record as fields Gson can fill from JSON, plus an embedded Contact that
 * always has an Address and may carry lists of phones, emails and web entries. The flat setters
 * and getters for company, dept, station, street, zip, city and country go through
 * contact.address, so the flat and nested views share the same state. getDefaultPhone and
 * getDefaultMail each pick one entry from those lists, and getImage turns the stored image name
 * into a full address.
 */
package com.miviza.wounddesk.android.vo;

import com.miviza.wounddesk.android.Config;
import com.miviza.wounddesk.android.utils.DataUtils;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TeamVO {

    private static final String TAG = LogUtils.makeLogTag(TeamVO.class);

    public String id;
    public String med_nr;
    public String extern;
    public String firstname;
    public String lastname;
    public String title;
    /**
     * Filled from the JSON key "function", not "position"; "added" and "changed" below are renamed
     * the same way.
     */
    @SerializedName("function")
    public String position;
    public String image;
    @SerializedName("added")
    public String dateadded;
    @SerializedName("changed")
    public String datechanged;
    public String nurse;
    public String notes;
    public boolean selected = false;

    /**
     * Starts as an empty list, so getPatients returns non-null unless setPatients stores null.
     */
    public List<Patients> patients = new ArrayList<>();

    public class Patients {
        public ArrayList<Patients> patients;

        private String id;

        public String getID()
        {return id;}
        public void setID(String id)
        {this.id = id;}

    }

    /**
     * Final and created with the object, and Contact creates its Address in turn, so
     * contact.address is never null and the address setters can write into it directly; the phone,
     * email and web lists start null.
     */
    public final Contact contact = new Contact();

    public class Contact {
        public final Address address = new Address();
        public ArrayList<Phone> phone;
        public ArrayList<Email> email;
        public ArrayList<Web> web;
    }

    public class Address {
        public String company;
        public String dept;
        public String station;
        public String street;
        public String zip;
        public String city;
        public String country;
    }

    /**
     * Unlike Phone and Web, Email is a static class, so it can be created without a TeamVO
     * instance.
     */
    public static class Email {
        public String mail;
        public String type;
    }

    public class Phone {
        public String number;
        public String type;
    }

    public class Web {
        public String url;
        public String type;
    }

    public TeamVO() {

    }

    /**
     * The last seven arguments go into contact.address; phones, emails and web stay null and
     * patients stays the empty list.
     */
    public TeamVO(String id, String med_nr, String extern, String firstname, String lastname, String title,
                  String position, String image, String dateadded, String datechanged, String nurse, String notes,
                  String company, String dept, String station, String street, String zip, String city, String country) {

        this.id = id;
        this.med_nr = med_nr;
        this.extern = extern;
        this.firstname = firstname;
        this.lastname = lastname;
        this.title = title;
        this.position = position;
        this.image = image;
        this.dateadded = dateadded;
        this.datechanged = datechanged;
        this.nurse = nurse;
        this.notes = notes;

        this.contact.address.company = company;
        this.contact.address.dept = dept;
        this.contact.address.station = station;
        this.contact.address.street = street;
        this.contact.address.zip = zip;
        this.contact.address.city = city;
        this.contact.address.country = country;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object.
     */
    public List<Patients> getPatients()
    {return patients;}
    public void setPatients(List<Patients> patients)
    {this.patients = patients;}

    /**
     * Walks every phone without stopping: any work or mobile entry with a non-empty number
     * replaces the current choice, while a home number is taken only if nothing has been chosen
     * yet. For [work "1", home "2", mobile "3"] the choice goes "1", stays "1" at home, then
     * becomes "3"; for [home "2", work "1"] it ends as "1". Returns an empty string when the list
     * is null or nothing matches.
     */
    public String getDefaultPhone() {

        LogUtils.LOGD(TAG, "--- getDefaultPhone() ---");

        String firstPhone = "";

        if (this.contact.phone != null) {

            for (int i=0; i<this.contact.phone.size(); i++) {

                Phone p = this.contact.phone.get(i);
                String type = p.type;
                String number = p.number;

                // && binds tighter than ||, so the middle test reads as mobile with a non-empty
                // number; only the home test also needs firstPhone to be empty.
                if (("work".equals(type) && number != null && !number.isEmpty()) ||
                        ("mobile".equals(type)) && number != null && !number.isEmpty() ||
                        ("home".equals(type) && number != null && !number.isEmpty() && firstPhone.equals(""))) {
                    firstPhone = number;
                }

            }
        }

        return firstPhone;
    }

    /**
     * Returns the first work or home entry with a non-empty mail in list order and stops there;
     * other types are passed over, so [private "a", home "b", work "c"] gives "b". An empty string
     * means the list is null or nothing matched.
     */
    public String getDefaultMail() {

        String firstEmail = "";

        if (this.contact.email != null) {

            for (int i=0; i<this.contact.email.size(); i++) {

                Email e = this.contact.email.get(i);

                String type = e.type;
                String mail = e.mail;

                if (("work".equals(type) && mail != null && !mail.isEmpty()) ||
                        ("home".equals(type) && mail != null && !mail.isEmpty())) {
                    firstEmail = mail;
                    break;
                }
            }
        }

        return firstEmail;
    }

    public String getID() {return id;}

    public void setID(String id) {this.id = id;}

    public String getMedNumber() {return med_nr;}
    public void setMedNumber(String med_nr) {this.med_nr = med_nr;}

    public String getExtern() {return extern;}
    public void setExtern(String extern) {this.extern = extern;}

    public String getFirstname() {return firstname;}
    public void setFirstname(String firstname) {this.firstname = firstname;}

    public String getLastname() {return lastname;}
    public void setLastname(String lastname) {this.lastname = lastname;}

    public String getTitle() {return title;}
    public void setTitle(String title) {this.title = title;}

    public String getPosition() {return position;}
    public void setPosition(String position) {this.position = position;}

    /**
     * For a stored name "a.png" this returns Config.APP_DOMAIN, then Config.IMAGES_URI_FOLDER,
     * then "a.png"; a null or empty name gives null. setImage takes the bare name, so it does not
     * take what this returns.
     */
    public String getImage() {

        String imageUrl = null;

        if (image != null && !image.equals("")) {
            imageUrl = Config.APP_DOMAIN + Config.IMAGES_URI_FOLDER + image;
        }

        return imageUrl;
    }

    public void setImage(String image) {this.image = image;}

    public String getDateAdded() {return dateadded;}
    public void setDateAdded(String dateadded) {this.dateadded = dateadded;}

    public String getDateChanged() {return datechanged;}
    public void setDateChanged(String datechanged) {this.datechanged = datechanged;}

    public String getNurse() {return nurse;}
    public void setNurse(String nurse) {this.nurse = nurse;}

    public String getNotes() {return notes;}
    public void setNotes(String notes) {this.notes  = notes;}

    public String getCompany() {return contact.address.company;}
    public void setCompany(String company) {this.contact.address.company = company;}

    public String getDept() {return contact.address.dept;}
    public void setDept(String dept) {this.contact.address.dept = dept;}

    public String getStation() {return contact.address.station;}
    public void setStation(String station) {this.contact.address.station = station;}

    public String getStreet() {return contact.address.street;}
    public void setStreet(String street) {this.contact.address.street = street;}

    public String getZIP() {return contact.address.zip;}
    public void setZIP(String zip) {this.contact.address.zip = zip;}

    public String getCity() {return contact.address.city;}
    public void setCity(String city) {this.contact.address.city = city;}

    /**
     * Turns the stored country code into a name through DataUtils.getCountryFromISO, while
     * getCountry returns the raw value.
     */
    public String getCountryName() {

        return DataUtils.getCountryFromISO(contact.address.country);
    }

    public String getCountry() {return contact.address.country;}
    public void setCountry(String country) {this.contact.address.country = country;}

    /**
     * May return null, since neither constructor sets the phone list; the same holds for getEmails
     * and getWeb.
     */
    public ArrayList<Phone> getPhones() { return contact.phone;}
    public void setPhones(ArrayList<Phone> phone) {this.contact.phone = phone;}

    public ArrayList<Email> getEmails() { return contact.email;}
    public void setEmails(ArrayList<Email> email) {this.contact.email = email;}

    public ArrayList<Web> getWeb() { return contact.web;}
    public void setWeb(ArrayList<Web> web) {this.contact.web = web;}

    /**
     * Prints nineteen lines, one per scalar and address field, with "null" for unset ones;
     * patients, selected and the contact lists are left out.
     */
    @Override
    public String toString() {

        String str = "";

        str += this.id                  + "\n";
        str += this.med_nr              + "\n";
        str += this.extern              + "\n";
        str += this.firstname           + "\n";
        str += this.lastname            + "\n";
        str += this.title               + "\n";
        str += this.position            + "\n";
        str += this.image               + "\n";
        str += this.dateadded           + "\n";
        str += this.datechanged         + "\n";
        str += this.nurse               + "\n";
        str += this.notes               + "\n";
        str += contact.address.company  + "\n";
        str += contact.address.dept     + "\n";
        str += contact.address.station  + "\n";
        str += contact.address.street   + "\n";
        str += contact.address.zip      + "\n";
        str += contact.address.city     + "\n";
        str += contact.address.country  + "\n";

        return str;
    }
}
