/*
 * Plain holder for a full name and a short name, each in a default and a local form, with one
 * getter and one setter per field and no checks, so any of them may be null.
 */
package app.adapter;

public class LocalizedNames {
    /**
     * The fields are public, so they can change without going through the setters.
     */
    public String fullName;
    public String shortName;
    public String fullNameLocal;
    public String shortNameLocal;

    public String getFullName() {
        return this.fullName;
    }

    public String getShortName() {
        return this.shortName;
    }

    public String getFullNameLocal() {
        return this.fullNameLocal;
    }

    public String getShortNameLocal() {
        return this.shortNameLocal;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setFullNameLocal(String fullNameLocal) {
        this.fullNameLocal = fullNameLocal;
    }

    public void setShortNameLocal(String shortNameLocal) {
        this.shortNameLocal = shortNameLocal;
    }
}
