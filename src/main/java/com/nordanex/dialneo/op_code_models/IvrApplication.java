/*
 * Plain holder for one IVR entry: city, country, purpose and number, set together by the
 * four-argument constructor or left null.
 */
package com.nordanex.dialneo.op_code_models;

public class IvrApplication {
    public String city_name;
    public String country_name;
    public String purpose;
    public String number;

    public IvrApplication()
    {

    }
    public IvrApplication(String city,String country,String purpose,String number)
    {
        city_name=city;
        country_name=country;
        this.purpose=purpose;
        this.number=number;
    }
}
