/*
 * Random byte provider fixed to algorithm 0, which generate serves from IsaacRandom.
 */
package ValtaZa;

public class DefaultRandomEngine extends RandomBytesProvider
{
  public DefaultRandomEngine(Object seedSource, Object config)
  {
    super(seedSource, config);
    setAlgorithm(0);
  }
}
