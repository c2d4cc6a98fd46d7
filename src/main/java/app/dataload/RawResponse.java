/*
 * Holds the response bytes; RequestTask treats a null holder or null bytes as no response.
 */
package app.dataload;

/**
 * raw response body
 */
public class RawResponse {

    public byte[] bytes;

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

}
