package jp.co.fentero.Exceptions;

/**
 * Checked exception that carries a message and, where one is given, the error number
 * (a negative result handed back to Control: -3 broken file, -5 limit over, -6 bad XML).
 */
public class JavaCatExceptions extends Exception{
  private int code = 0;

  public JavaCatExceptions(String msg) {
    super(msg);
  }

  public JavaCatExceptions(String msg, int code) {
    super(msg);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
