/*
 * Mutable pair of strings, reachable both as public fields and through plain getters and setters,
 * with no checks on either path.
 */
package app.model;

public class TextPair {

    public String getFirst() {
        return first;
    }

    public String first;

    public String getSecond() {
        return second;
    }

    public String second;

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
