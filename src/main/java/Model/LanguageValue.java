package Model;

/**
 * The text of one label in one language. id is the value's own id; languageId is the language it
 * belongs to.
 */
public class LanguageValue {

    int id;
    int languageId;
    String languageLabel;
    String languageValue;

    public LanguageValue(int id, int languageId, String languageLabel, String languageValue) {
        this.id = id;
        this.languageId = languageId;
        this.languageLabel = languageLabel;
        this.languageValue = languageValue;
    }

    public int getId() {
        return id;
    }

    public int getLanguageId() {
        return languageId;
    }

    public String getLanguageLabel() {
        return languageLabel;
    }

    public String getLanguageValue() {
        return languageValue;
    }
}
