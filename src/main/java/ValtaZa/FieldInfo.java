package ValtaZa;

/**
 * A field collected from records: its name and type
 */
public class FieldInfo {
    private final String name;
    private final TypeDetector detector;
    String type;

    FieldInfo(String name, TypeDetector detector) {
        this.name = name;
        this.detector = detector;
    }

    public String getName() {
        return name;
    }

    /**
     * the type given, else the narrowest of the samples; string when every sample was empty
     */
    public String getDataType() {
        String detected = detector.getType(name);
        return type != null ? type : detected.equals("unknown") ? "string" : detected;
    }
}
