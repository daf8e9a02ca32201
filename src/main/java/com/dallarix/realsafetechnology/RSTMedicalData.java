package com.dallarix.realsafetechnology;

import java.util.Date;

/** User's biometric information. */
public class RSTMedicalData {

    /** User's first name. */
    public String firstName;

    /** User's last name. */
    public String lastName;

    /** User's gender. */
    public String gender;

    /** User's birth date. */
    public Date birthDate;

    /** User's phone number. */
    public String phoneNumber;

    /** Known allergies of the user. */
    public String allergies;

    /** Any medications the user takes. */
    public String medications;

    /** Any other information that may be helpful in the case of an emergency. */
    public String other;

    /** User's blood type. */
    public RSTBloodType bloodType = RSTBloodType.unknown;

    /** User's diabetic type. */
    public RSTDiabeticType diabetic = RSTDiabeticType.notDiabetic;

    /**
     * Only phone number and first name are required; null and empty both fail. Other fields may
     * stay null. activate() reports invalidMedicalData when this fails.
     */
    public boolean validate() {
        if (phoneNumber == null || phoneNumber.isEmpty())
            return false;
        if (firstName == null || firstName.isEmpty())
            return false;
        return true;
    }

}
