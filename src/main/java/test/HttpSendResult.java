package test;

/**
 * Status code and response text of one HTTP request.
 */
public class HttpSendResult {
    private int statusCode;
    private String responseText;

    /**
     * From HttpRequest.post the text is never null; an empty body gives "".
     */
    public HttpSendResult(int statusCode, String responseText) {
        this.statusCode = statusCode;
        this.responseText = responseText;
    }
    public int getStatusCode() {
        return statusCode;
    }
    public String getResponseText() {
        return responseText;
    }
}
