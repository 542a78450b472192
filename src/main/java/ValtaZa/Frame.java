package ValtaZa;

/**
 * A QUIC frame; read() starts after the type byte, write() includes it
 */
abstract class Frame {
  protected int type;

  public abstract boolean isAckEliciting();

  public abstract void read(PacketBuffer buf);

  public abstract void write(PacketBuffer buf);
}
