package ValtaZa;

import java.util.Arrays;

/**
 * An ACK frame listing the ranges of acknowledged packet numbers.
 */
class AckFrame extends Frame {
  
  /**
   * ACK delay
   */
  public int ackDelay;
  
  /**
   * ACK range list with format [min1,max1,min2,max2, ... ]
   */
  public long[] ackRanges;

  /**
   * Instantiates a new ack frame
   */
  public AckFrame() {
    this.type = 0x02;
  }
  
  /**
   * Is this frame a trigger for drafting an ack?
   */
  @Override
  public boolean isAckEliciting() {
    return false;
  }
  
  /**
   * Read the body for this frame 
   */
  @Override
  public void read(PacketBuffer buf) {
    long largestAcknowledged = buf.readVarint();
    long ackDelay = buf.readVarint();
    long rawAckRangeCount = buf.readVarint();
    // Bounds the count so that 2 + count * 2 slots still fit in an int array length.
    if (rawAckRangeCount < 0 || rawAckRangeCount > (Integer.MAX_VALUE - 2) / 2) {
      throw new ConnectionException("Invalid ACK range count: " + rawAckRangeCount);
    }
    int ackRangeCount = (int)rawAckRangeCount;
    int firstAckRangeLength = (int)buf.readVarint();
    this.ackDelay = (int)ackDelay;
    
    // grow the range list as ranges are actually read from the buffer
    long totalLength = 2L + (ackRangeCount * 2L);
    // Starts with room for at most 16 ranges (34 slots) so a large declared count allocates
    // nothing until its ranges are actually read. For example, a count of 100 starts at 34 slots,
    // grows to 68 and 136, then is capped at 202.
    long[] ranges = new long[(int)Math.min(totalLength, 2L + (Math.min(ackRangeCount, 16) * 2L))];
    
    long maxOfRange = largestAcknowledged;
    long minOfRange = largestAcknowledged - firstAckRangeLength;

    // The first range is stored first, so ranges run from highest to lowest packet numbers.
    ranges[0] = minOfRange;
    ranges[1] = maxOfRange;
    
    for (int r = 1; r <= ackRangeCount; r++) {
      int gap = (int)buf.readVarint();
      int ackRangeLength = (int)buf.readVarint();
      // A gap of 0 leaves exactly one missing packet. For example, a previous min of 10 and a gap
      // of 0 give a next max of 8, so packet 9 is not acknowledged.
      maxOfRange = minOfRange - gap - 2;
      minOfRange = maxOfRange - ackRangeLength ;
      
      // Grows by doubling, capped at totalLength, once the pair at r * 2 and r * 2 + 1 would fall
      // outside the array.
      if (r * 2 + 1 >= ranges.length) {
        ranges = Arrays.copyOf(ranges, (int)Math.min(totalLength, ranges.length * 2L));
      }
      ranges[r * 2] = minOfRange;
      ranges[r * 2 + 1] = maxOfRange;
    }
    ackRanges = ranges;
  }
  
  @Override
  public void write(PacketBuffer buf) {
    buf.writeByte(0x02);
    buf.writeVarint(ackRanges[1]); // largest acknowledged packet number
    buf.writeVarint(ackDelay);
    // The count sent excludes the first range, matching what read expects.
    buf.writeVarint((ackRanges.length / 2) - 1);
    buf.writeVarint((int)(ackRanges[1] - ackRanges[0]));
    
    for (int r = 2; r < ackRanges.length; r+=2) {
      
      // calculate gap from last block min
      long gap = (ackRanges[r - 2] - ackRanges[r + 1]) - 2;
      // calculate ackRangeLength from block
      long ackRangeLength = ackRanges[r + 1] - ackRanges[r];
      
      
      buf.writeVarint(gap);
      buf.writeVarint(ackRangeLength);
    }    
  }
  
  @Override
  public String toString() {
    String ackRangesStr = "";
    if (ackRanges.length > 0) {
      for (int i = 0; i < ackRanges.length; i += 2) {
        ackRangesStr += "[" + ackRanges[i] + "," + ackRanges[i + 1] + "] ";
      }
    }
    return  "ACK: " +
      "(AckDelay: " + ackDelay + ", "
        + "AckRangeCount:" + (ackRanges.length / 2) + ", "
          + "AckRanges:" + ackRangesStr + ")";
  }
  
  /**
   * Get the limit of ack blocks needed to fill up acks into the given size.
   * 
   * @param ackRanges The list of ack ranges
   * @param ackDelay The ack delay
   * @return The ack block limit to get an ack to fill
   */
  public static int getAckRangeLimit(long[] ackRanges, long ackDelay) {
    // The budget is fixed at 1200 bytes. The range count is charged 8 bytes as an upper bound,
    // because its final value is not known yet.
    int bytesLeft = 1200;
    final int flagsSize = 1;
    bytesLeft -= flagsSize;
    
    final int largestAckedSize = PacketBuffer.varintSize(ackRanges[1]);
    bytesLeft -= largestAckedSize;
    
    final int ackDelaySize = PacketBuffer.varintSize(ackDelay);
    bytesLeft -= ackDelaySize;
    
    final int numBlocksSize = 8; // we assume a size of 8 bytes
    bytesLeft -= numBlocksSize;
    
    final int firstAckRangeLengthSize = PacketBuffer.varintSize((int)(ackRanges[1] - ackRanges[0]));
    bytesLeft -= firstAckRangeLengthSize;
        
    int maxBlocks = 1;
    
    // The result counts the first range and stops at the first range that would leave no bytes
    // over.
    for (int i = 2; i < ackRanges.length; i += 2) {
      long gap = (ackRanges[i - 2] - ackRanges[i + 1]) - 2;
      long length = ackRanges[i + 1] - ackRanges[i];      
      
      final int gapSize = PacketBuffer.varintSize(gap);
      bytesLeft -= gapSize;
      
      final int ackRangeLength = PacketBuffer.varintSize(length);
      bytesLeft -= ackRangeLength;
      
      if (bytesLeft > 0) {
        ++maxBlocks;
      } else {
        break;
      }
    }
    return maxBlocks;
  }
  
  /**
   * Returns the largest packet number that has been acknowledged
   * @return the largest acknowledged packet number
   */
  public long getLargestAcked() {
    return ackRanges[1];
  }
  
  /**
   * Shift the ack delay to a delay in microseconds using the given shift.
   * 
   * @param delay The delay to shift
   * @param delayShift The delay shift
   * @return The shifted delay
   */
  public static long shiftDelayToMicros(long delay, int delayShift) {
    // For example, a delay of 8 with a shift of 3 gives 8000 / 8 = 1000.
    return (delay * 1000) / (1 << delayShift);
  }

  /**
   * Shift the ack delay from a delay in microseconds using the given shift.
   * 
   * @param delay The delay to shift
   * @param delayShift The delay shift
   * @return The shifted delay
   */
  public static long shiftDelayFromMicros(long delay, int delayShift) {
    // This is the inverse of shiftDelayToMicros. For example, 1000 with a shift of 3 gives 8000 /
    // 1000 = 8.
    return (delay * (1 << delayShift)) / 1000;
  }
  
  /**
   * Check if this frame acknowledges the given packet
   * @param packetNumber The packet number
   * @return True if the packet number is in the list of ranges
   */
  public boolean containsPacket(long packetNumber) {
    for (int i = 0; i < ackRanges.length; i += 2) {
      long start = ackRanges[i];
      long end = ackRanges[i + 1];
      
      if (packetNumber >= start && packetNumber <= end) {
        return true;
      } else if (packetNumber > end) {
        // Ranges are descending, so once the packet is above a range's end, no later range can
        // hold it.
        break;
      }
    }
    return false;
  }
}
