package unnamed;

/**
 * Description: Data handler interface
 */
public interface ResponseHandler {
	
  /**
   * Receives a status code and response bytes, plus two objects whose meaning depends on the
   * caller.
   */
  public void handleResponse(int status, byte data[], Object argument1, Object argument2);
}
