/*
 * Per-session settings holder whose locale getters substitute defaults for unset values and whose
 * database flag is read once from the environment.
 */
package ValtaZa;

import java.util.Locale;

public class SessionConfig {
    
    private String name = null;
    
    private Class primaryClass;
    
    private Class secondaryClass;
    
    /**
     * Null until isRealDb first runs, then holds the cached result.
     */
    private Boolean realDb;
    
    private boolean flag;
    
    private Locale locale;
    
    private Locale fallbackLocale;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Class getPrimaryClass() {
        return primaryClass;
    }

    public Class getSecondaryClass() {
        return secondaryClass;
    }

    public Locale getLocale() {
        // An unset locale follows Locale.getDefault() at each call rather than being fixed when it
        // is set.
        if (locale == null) {
            return Locale.getDefault();
        }
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Locale getFallbackLocale() {
        if (fallbackLocale == null) {
            return Locale.US;
        }
        return fallbackLocale;
    }

    public void setFallbackLocale(Locale fallbackLocale) {
        this.fallbackLocale = fallbackLocale;
    }

    public boolean isRealDb() {
        // Only the first call reads the RealDB environment value, matching "TRUE" in any case;
        // later changes to that value are not seen.
        if (realDb == null) {
            realDb = ConfigUtil.equalsIgnoreCase(Environment.get("RealDB"), "TRUE");
        }
        return realDb;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
    
    
}
