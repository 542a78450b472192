package ValtaZa;

/**
 * An error a service answered (HTTP status 400 or above), its code the status; one that is not reportable is a
 * known answer rather than a fault of the service
 */
public class ApiErrorException extends ConfigException {
    private boolean reportable = true;

    public ApiErrorException(int status, String message) {
        super(String.valueOf(status), message);
    }

    public boolean isReportable() {
        return reportable;
    }

    public void setReportable(boolean reportable) {
        this.reportable = reportable;
    }
}
