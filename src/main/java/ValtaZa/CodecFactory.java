/*
 * Picks a decoder from a SQL type code and format: codes -4, -3 and -2 with format 12 get a new
 * BinaryDecoder, and every other pair gets the shared DEFAULT_INSTANCE.
 */
package ValtaZa;

class CodecFactory
{
  public static Decoder DEFAULT_INSTANCE = new DefaultDecoder();

  public static Decoder createDecoder(int sqlType, int format, DecoderContext context) throws Exception
  {
    switch (sqlType) {
    case -4:
    case -3:
    case -2:
      if (format == 12) {
        return new BinaryDecoder(context);
      }
      break;
    }
    return DEFAULT_INSTANCE;
  }
}
