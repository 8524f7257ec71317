package it.mahd.taxidriver.util;

/**
 * Held by the trip screen, which uses nothing of it; its requests go through network.RequestServer.
 */
public class ServerRequest {
}
