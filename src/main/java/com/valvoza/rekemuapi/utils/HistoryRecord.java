/*
 * Plain holder for one history entry: an update date, a location and five symptom flags, all kept
 * as strings. AdapterHistory shows a flag as "Yes" only when it is exactly "1", and it displays
 * the date and location as given. The setters allow any field to change after construction.
 */
package com.valvoza.rekemuapi.utils;

public class HistoryRecord {

    /**
     * These empty-string initializers never survive, because the only constructor assigns every
     * field, so a null argument stays null.
     */
    private String updated_date = "";
    private String fever = "";
    private String cough = "";
    private String shortness_of_breath = "";
    private String body_aches = "";
    private String sore_throat = "";
    private String location = "";

    /**
     * Every argument is a String and is taken by position, so swapping two symptom arguments still
     * compiles but puts the values in the wrong fields.
     */
    public HistoryRecord(String updated_date, String fever, String cough, String shortness_of_breath, String body_aches, String sore_throat, String location){
        this.updated_date = updated_date;
        this.fever = fever;
        this.cough = cough;
        this.shortness_of_breath = shortness_of_breath;
        this.body_aches = body_aches;
        this.sore_throat = sore_throat;
        this.location = location;
    }

    public String getUpdated_date(){return updated_date; }
    public void setUpdated_date(String updated_date){this.updated_date = updated_date; }
    public String getFever(){return fever; }
    public void setFever(String fever){this.fever = fever; }
    public String getCough(){return cough; }
    public void setCough(String cough){this.cough = cough; }
    public String getShortness_of_breath(){return shortness_of_breath; }
    public void setShortness_of_breath(String shortness_of_breath){this.shortness_of_breath = shortness_of_breath; }
    public String getBody_aches(){return body_aches; }
    public void setBody_aches(String body_aches){this.body_aches = body_aches; }
    public String getSore_throat(){return sore_throat; }
    public void setSore_throat(String sore_throat){this.sore_throat = sore_throat; }
    public String getLocation(){return location; }
    public void setLocation(String location){this.location = location; }
}
