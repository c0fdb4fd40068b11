// Stand-in for the IGAWorks AdBrix interface that names the cohort slots.
package com.igaworks.adbrix.interfaces;

public interface ADBrixInterface {
    enum CohortVariable { COHORT_1, COHORT_2, COHORT_3 }
}
