package it.mahd.taxidriver.model;

/**
 * The first point of a trip, as saved by the application.
 */
public class Point {
}
