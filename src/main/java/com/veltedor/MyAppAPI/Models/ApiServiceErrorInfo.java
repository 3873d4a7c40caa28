package com.veltedor.MyAppAPI.Models;

/**
 * What went wrong with a request: the HTTP status (0 when none was read) and the server's message.
 */
public class ApiServiceErrorInfo {
    public int responseCode;
    /**
     * Code from the server; MapService puts the geocoder's status here.
     */
    public String errorCode;
    public String errorMessage;

    public ApiServiceErrorInfo(int responseCode, String errorCode, String errorMessage) {
        this.responseCode = responseCode;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
