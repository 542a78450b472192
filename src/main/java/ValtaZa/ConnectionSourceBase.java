package ValtaZa;

public interface ConnectionSourceBase {
}
