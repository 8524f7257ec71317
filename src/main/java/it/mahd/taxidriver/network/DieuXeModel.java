package it.mahd.taxidriver.network;

/**
 * A trip dispatched to the driver by the switchboard.
 */
public class DieuXeModel {
}
