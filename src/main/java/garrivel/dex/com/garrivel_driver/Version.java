package garrivel.dex.com.garrivel_driver;

/**
 * A dotted numeric version such as "1.4". Parts are compared as numbers, a missing part counts as
 * 0, and a null version or a non-numeric part also counts as 0.
 */
public class Version implements Comparable<Version> {

    private int[] parts;

    public Version(String version) {
        String[] texts = version == null ? new String[0] : version.trim().split("\\.");
        parts = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            try {
                parts[i] = Integer.parseInt(texts[i].trim());
            } catch (NumberFormatException e) {
                parts[i] = 0;
            }
        }
    }

    /**
     * Negative when this version is older than the other, 0 when equal, positive when newer.
     */
    @Override
    public int compareTo(Version other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }
}
