/*
 * Computes a table-driven CRC checksum incrementally. A static 256-entry table is built once per
 * class load, and update and updateByte fold bytes into the running register, which starts at -1
 * after construction or reset. getValue returns the bitwise complement of the register without
 * clearing it, so more bytes can still be added afterward.
 */
package ValtaZa;

public class Crc32
{
        public static final int[] CRC_TABLE = new int[256];
        int crc = -1;

        static
        {
            for (int n = 0; n < 256; n++)
            {
                int c = n;
                for (int k = 0; k < 8; k++)
                {
                    if ((c & 1) != 0)
                        c = 0xedb88320 ^ (c >>> 1);
                    else
                        c = c >>> 1;
                }
                // Entry n is byte value n shifted right eight times, XORed with the constant after
                // each shift that drops a set low bit.
                CRC_TABLE[n] = c;
            }
        }   

        public void reset()
        {
            crc = -1;
        }
       
        public void update(byte[] buf, int off, int len)
        {
            for(int i = 0; i < len; i++)
                crc = CRC_TABLE[(crc ^ buf[off + i]) & 0xff] ^ (crc >>> 8);
        }
               
        public void updateByte(int b)
        {
            crc = CRC_TABLE[(crc ^ b) & 0xff] ^ (crc >>> 8);
        }
       
        public int getValue()
        {
            return ~crc;
        }
    }
