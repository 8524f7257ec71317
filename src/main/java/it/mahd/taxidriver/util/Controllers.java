package it.mahd.taxidriver.util;

/**
 * Held by the trip screen, which uses nothing of it.
 */
public class Controllers {
}
