package ObreLio;

/**
 * Generic Writables that need their type arguments before read() (e.g. Tupel).
 */
public interface TemplHack {
  void setTypes(TypeTree[] types);
}
