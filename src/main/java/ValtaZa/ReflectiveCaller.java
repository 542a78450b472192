package ValtaZa;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls the public methods of an object by slot number, as registered
 */
public class ReflectiveCaller {
  public static final Class<?> STRING_TYPE = String.class;
  public static final Class<?> INT_TYPE = int.class;

  private final Object target;
  private final Method[] methods;

  public ReflectiveCaller(Object target, int slots) {
    this.target = target;
    this.methods = new Method[slots];
  }

  /**
   * the method of that name and parameter types goes in the slot; a missing one is an error
   */
  public void register(int slot, String name, Class<?>[] types) throws NoSuchMethodException {
    methods[slot] = target.getClass().getMethod(name, types);
    methods[slot].setAccessible(true);
  }

  public Object invoke(int slot, Object... args) throws Exception {
    try {
      return methods[slot].invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
    }
  }
}
