package jp.co.fentero.Exceptions;

/**
 * Checked exception that carries only a message, which main prints before skipping the file.
 */
public class JavaCatExceptions extends Exception{
  public JavaCatExceptions(String msg) {
    super(msg);
  }
}
