package ValtaZa;

/**
 * Base class for formatters of attribute values.
 */
public abstract class AttributeFormatter {

  /**
   * Format special attribute values.
   */
  public abstract String format(
          String columnData,
          String[] parameters)
          throws HttpException;


  /**
   * Format for multi-valued attribute.
   */
  public String formatValues(
          String[] columnData,
          String[] parameters)
          throws HttpException {
    // Every failure is caught here and rethrown as a new HttpException carrying this formatter's
    // name. This includes the two HttpExceptions below and anything thrown by format.
    try {
      // Note: allow only single valued attributes
      if (columnData.length > 1) {
          throw new HttpException(
                  ConfigUtil.nameOf(this),
                  "This formatter accepts only single valued attributes.");
      }else if(columnData.length < 1){
          throw new HttpException(
                  ConfigUtil.nameOf(this),
                  "Attribute value is required.");
      }
      // Only reached with exactly one value. Its parameters are passed to format unchanged.
      return format(columnData[0], parameters);
    } catch (Exception ex) {
      throw new HttpException(
              ConfigUtil.nameOf(this),
              ConfigUtil.getMessage(ex));
    }
  }
}
