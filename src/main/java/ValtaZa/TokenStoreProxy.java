/*
 * Adapts any non-null object to TokenStore by calling its readToken, writeToken, acquireLock and
 * releaseLock methods through a ReflectiveCaller. Each method is registered at a fixed slot from 0
 * to 3 together with its parameter types, and every call goes to its slot.
 */
package ValtaZa;

public class TokenStoreProxy implements TokenStore
{
  private ReflectiveCaller tokenProxy;
  
  
  public TokenStoreProxy(Object proxied) throws Exception
  {
    // Rejecting null up front guarantees every later call has a target.
    if(proxied == null)
      throw new IllegalArgumentException(Messages.localize("ITokenStore implementation cannot return null token store"));
    
    tokenProxy = new ReflectiveCaller(proxied, 4); 
    tokenProxy.register(0, "readToken", new Class[]{ReflectiveCaller.STRING_TYPE});
    tokenProxy.register(1, "writeToken", new Class[]{ReflectiveCaller.STRING_TYPE, ReflectiveCaller.STRING_TYPE});
    tokenProxy.register(2, "acquireLock", new Class[]{ReflectiveCaller.STRING_TYPE, ReflectiveCaller.INT_TYPE});
    tokenProxy.register(3, "releaseLock", new Class[]{ReflectiveCaller.STRING_TYPE});
    
  }
 
  @Override
  public boolean isTokenValid(String tokenName) throws Exception
  {
    // Every name counts as valid without consulting the proxied object.
    return true;
  }

  @Override
  public String readToken(String tokenName) throws Exception
  {
    // The reflective result is cast to String.
    return (String)tokenProxy.invoke(0, new Object[]{tokenName});
  }

  @Override
  public void writeToken(String tokenName, String tokenValue) throws Exception
  {
    tokenProxy.invoke(1, tokenName, tokenValue);
    
  }

  @Override
  public void acquireLock(String tokenName, int secondsToWait) throws Exception
  {
    tokenProxy.invoke(2, tokenName, (int)secondsToWait);
  }

  @Override
  public void releaseLock(String tokenName) throws Exception
  {
    tokenProxy.invoke(3, new Object[]{tokenName});
  }

}
