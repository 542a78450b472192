package ValtaZa;

public class DefaultRandomEngine extends RandomEngine
{
  public DefaultRandomEngine(Object seedSource, Object config)
  {
    super(seedSource, config);
    setMode(0);
  }
}
