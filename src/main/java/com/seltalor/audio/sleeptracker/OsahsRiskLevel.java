/*
 * Four risk levels in ascending order, stored in TrackerReport.osahsRiskLevel.
 */
package com.seltalor.audio.sleeptracker;

public enum OsahsRiskLevel {

    NORMAL, SLIGHT, MEDIUM, SERIOUS

}
