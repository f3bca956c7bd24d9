package h;

class b_2 {
   public static void a(Throwable receiver, Throwable exception) {
      h.q.c.f_2.d(receiver, "$this$addSuppressed");
      h.q.c.f_2.d(exception, "exception");
      // Adding an exception to itself is skipped, because Java rejects self-suppression.
      if (receiver != exception) {
         h.o.b_2.a.a(receiver, exception);
      }
   }
}
