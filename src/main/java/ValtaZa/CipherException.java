package ValtaZa;

public class CipherException extends Exception
{
  public CipherException(String message)
  {
    super(message);
  }
}
