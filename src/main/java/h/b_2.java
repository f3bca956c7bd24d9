/*
 * Records exception as suppressed on receiver, skipping the case where both are one object, which
 * Throwable.addSuppressed rejects.
 */
package h;

class b_2 {
   public static void a(Throwable receiver, Throwable exception) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$addSuppressed");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
      if (receiver != exception) {
         kotlin.ExceptionsKt.addSuppressed(receiver, exception);
      }
   }
}
