package it.mahd.taxidriver.history;

/**
 * A past trip in the driver's history.
 */
public class CuocHistoryModel {
}
