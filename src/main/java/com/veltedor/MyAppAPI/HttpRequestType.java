package com.veltedor.MyAppAPI;

/**
 * The HTTP verbs ApiService sends; toString gives the verb itself.
 */
public enum HttpRequestType {
    /**
     * Renaming a constant changes the verb sent, since toString returns the constant's name.
     */
    GET, POST, PUT, DELETE
}
