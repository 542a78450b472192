package ValtaZa;

public class StringUtil extends ConfigUtil {
}
