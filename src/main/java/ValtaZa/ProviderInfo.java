package ValtaZa;

/**
 * The name the provider gives itself in messages
 */
public class ProviderInfo {
    public static final String PROVIDER_NAME = "SAP Fieldglass";
}
