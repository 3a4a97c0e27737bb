package hob.tools;

/** An error with a (translated) message and a numeric error code. */
public class HOBException extends Exception {

  public int error_code;

  public HOBException(String msg, int code) {
    super(msg);
    error_code = code;
  }
}
