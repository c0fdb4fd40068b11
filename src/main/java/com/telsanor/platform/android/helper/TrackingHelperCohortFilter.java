/*
 * Chooses which of three cohort slots setCohort fills.
 */
package com.telsanor.platform.android.helper;

public enum TrackingHelperCohortFilter {
    FILTER_1,
    FILTER_2,
    FILTER_3,
}
