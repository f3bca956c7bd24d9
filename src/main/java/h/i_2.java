/*
 * Boxes a throwable as a failure, or unwraps a result by throwing its boxed exception. Success
 * values pass through b without effect.
 */
package h;

public final class i_2 {
   public static final Object a(Throwable th) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(th, "exception");
      return new h_2.b_2(th);
   }

   public static final void b(Object obj) {
      try {
         if (obj instanceof h_2.b_2) {
            throw ((h_2.b_2)obj).f;
         }
      } catch (Throwable failure) {
         // The catch receives the throw above, checked or not, and rethrow lets it escape
         // unwrapped and never returns.
         throw rethrow(failure);
      }
   }

   // rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
