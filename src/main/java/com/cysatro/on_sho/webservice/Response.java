/*
 * Holds a string code with an arbitrary description object; the constructor sets both, and the
 * class has no setters to change them.
 */
package com.cysatro.on_sho.webservice;

public class Response {

    private String responseCode;
    /**
     * Typed as Object so any payload fits; readers must cast it themselves.
     */
    private Object responseDescription;

    public Response(String responseCode, Object responseDescription) {
        this.responseCode = responseCode;
        this.responseDescription = responseDescription;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public Object getResponseDescription() {
        return responseDescription;
    }
}
