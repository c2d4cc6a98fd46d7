package app.dataload;

/**
 * Error code and message of a failed load
 */
public class LoadError {
    /**
     * Holds either a server result code or a local one: 1000, 1001 or 1002.
     */
    public int code;
    public String message;

    public LoadError(int code,  String message) {
        this.code = code;
        this.message = message;
    }
    public String getMessage() {
        return message;
    }
}
