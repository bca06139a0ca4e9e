/*
 * A plain holder for one language row. It is built empty and filled through setters, or built at
 * once through the three-argument constructor, and no value is checked.
 */
package Model;

/**
 * One language the app can show its labels in: id, short code and display name.
 */
public class LanguageId {

    int langId;
    String langShortCode;
    String langName;

    /**
     * Leaves langId at 0 and both strings null until the setters run.
     */
    public LanguageId() {

    }

    public LanguageId(int langId, String langShortCode, String langName) {
        this.langId = langId;
        this.langShortCode = langShortCode;
        this.langName = langName;
    }

    public int getLangId() {
        return langId;
    }

    public void setLangId(int langId) {
        this.langId = langId;
    }

    public String getLangShortCode() {
        return langShortCode;
    }

    public void setLangShortCode(String langShortCode) {
        this.langShortCode = langShortCode;
    }

    public String getLangName() {
        return langName;
    }

    public void setLangName(String langName) {
        this.langName = langName;
    }
}
