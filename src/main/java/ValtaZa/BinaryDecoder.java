/*
 * Keeps the DecoderContext it was constructed with and declares no other members.
 */
package ValtaZa;

class BinaryDecoder implements Decoder
{
  private DecoderContext context;

  public BinaryDecoder(DecoderContext context)
  {
    this.context = context;
  }
}
