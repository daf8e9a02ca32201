package com.dallarix.realsafetechnology;

/**
 * Human-readable labels for medical data
 */
class MedicalLabels {
    /**
     * Convert blood type to human-readable string
     * @param bloodType Blood type to convert
     * @return Label of the blood type
     */
    static String bloodTypeLabel(RSTBloodType bloodType) {
        // If no case matches, the result is "Unknown".
        String label = "Unknown";
        // A null bloodType throws NullPointerException when the switch runs.
        switch (bloodType) {
            case oPlus:
                label = "O+";
                break;
            case oMinus:
                label = "O-";
                break;
            case aPlus:
                label = "A+";
                break;
            case aMinus:
                label = "A-";
                break;
            case bPlus:
                label = "B+";
                break;
            case bMinus:
                label = "B-";
                break;
            case abPlus:
                label = "AB+";
                break;
            case abMinus:
                label = "AB-";
                break;
        }

        return label;
    }

    /**
     * Convert diabetic type to human-readable string
     * @param diabetic Diabetic type to convert
     * @return Label of the diabetic type
     */
    static String diabeticLabel(RSTDiabeticType diabetic) {
        // Every value other than typeOne or typeTwo is labelled "Not Diabetic".
        String label = "Not Diabetic";
        // A null diabetic value throws NullPointerException when the switch runs.
        switch (diabetic) {
            case typeOne:
                label = "Type 1";
                break;
            case typeTwo:
                label = "Type 2";
                break;
        }

        return label;
    }
}
