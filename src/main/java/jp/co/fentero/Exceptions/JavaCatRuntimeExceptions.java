package jp.co.fentero.Exceptions;

/**
 * Unchecked exception that carries the error number of a JavaCatExceptions
 * through code that cannot throw a checked one (SAX handlers, parsers).
 */
public class JavaCatRuntimeExceptions extends RuntimeException {
  private int code;

  public JavaCatRuntimeExceptions(Throwable cause, int code) {
    super(cause);
    this.code = code;
  }

  public JavaCatRuntimeExceptions(String msg, int code) {
    super(msg);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
