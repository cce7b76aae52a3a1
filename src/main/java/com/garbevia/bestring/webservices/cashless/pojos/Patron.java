/*
 * Holds the patron details sent with a cashless registration: email, names, phone, emergency
 * contact and food allergies. Every field is a String that stays null until its setter is called,
 * and only the email can be read back through a getter.
 */
package com.garbevia.bestring.webservices.cashless.pojos;

/**
 * The patron part of a cashless request.
 */
public class Patron {

    private String email;
    private String firstName;
    private String lastName;
    private String phone;
    private String emergencyContactName;
    private String emergencyContactPhone;
    private String foodAllergies;

    public Patron() {}

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmergencyContactName(String emergencyContactName) {
        this.emergencyContactName = emergencyContactName;
    }

    public void setEmergencyContactPhone(String emergencyContactPhone) {
        this.emergencyContactPhone = emergencyContactPhone;
    }

    public void setFoodAllergies(String foodAllergies) {
        this.foodAllergies = foodAllergies;
    }
}
