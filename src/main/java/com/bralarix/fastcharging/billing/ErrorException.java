/*
 * Checked exception carrying an ErrorInfo; every constructor funnels into the (info, cause) one,
 * and the code-and-message forms wrap their arguments in a new ErrorInfo first.
 */
package com.bralarix.fastcharging.billing;

public class ErrorException extends Exception {
   ErrorInfo error;

   public ErrorInfo getError() {
      return error;
   }

   public ErrorException(ErrorInfo info) {
      this(info, (Exception)null);
   }

   public ErrorException(int code, String message) {
      this(new ErrorInfo(code, message));
   }

   /**
    * A null info throws NullPointerException here, because its message is read before the field is
    * set.
    */
   public ErrorException(ErrorInfo info, Exception cause) {
      super(info.getMessage(), cause);
      this.error = info;
   }

   public ErrorException(int code, String message, Exception cause) {
      this(new ErrorInfo(code, message), cause);
   }
}
