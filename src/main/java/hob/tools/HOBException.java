package hob.tools;

/** A connect error with a numeric error code (caught by PaneSess; nothing in this build throws it). */
public class HOBException extends Exception {

  /**
   * Public and set directly; it stays 0 unless set.
   */
  public int error_code;
}
