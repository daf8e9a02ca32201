/*
 * Supplies medical data; activate calls it once, before the activation request runs.
 */
package com.dallarix.realsafetechnology;

public interface RSTMedicalInformationSource {
    RSTMedicalData realSafe(RealsafeTechnology rstf);
}
