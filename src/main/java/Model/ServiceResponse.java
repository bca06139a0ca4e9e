/*
 * Bundles the result of a Helper request: an integer status code, the response text and the error
 * text. The async tasks compare getStatusCode with HTTP_OK before parsing getResponseText as JSON.
 */
package Model;

public class ServiceResponse {
    int _statusCode;
    String _responseText;
    String _errorText;


    /**
     * A no-argument instance has status 0 and null texts, so it never equals HTTP_OK.
     */
    public ServiceResponse() {
    }

    public ServiceResponse(int statusCode, String responseText, String errorText) {
        this._statusCode = statusCode;
        this._responseText = responseText;
        this._errorText = errorText;
    }

    public int getStatusCode() {
        return _statusCode;
    }

    public void setStatusCode(int statusCode) {
        this._statusCode = statusCode;
    }

    public String getResponseText() {
        return _responseText;
    }

    public void setResponseText(String responseText) {
        this._responseText = responseText;
    }

    public String getErrorText() {
        return _errorText;
    }

    public void setErrorText(String errorText) {
        this._errorText = errorText;
    }
}
