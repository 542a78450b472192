/*
 * Block stream that builds and initialises a keyed cipher engine at construction and, on finish,
 * passes its buffer through that engine.
 */
package ValtaZa;

class KeyedBlockStream extends BlockStream
{
  private KeyedCipher engine;
  
  KeyedBlockStream(byte[] key, byte[] s, int count
      , int segCount, long counter, int i, int mode) throws CipherException
  {
    super(s , 64
        , 64, count 
        , segCount, 64);
    engine = new KeyedCipher();
    engine.init(key, s, counter, i, mode);
    keyed = true;
    buffered = true;
    chained = true;
  }

  @Override
  protected void finish() throws Exception
  {
    engine.process( buffer);
  }
}
