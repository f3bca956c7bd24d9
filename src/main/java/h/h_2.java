/*
 * Static helpers for a result encoding where a success is the raw value itself and a failure is a
 * b_2 box around a Throwable. c and d test which case an Object holds, and b extracts the
 * exception. Because any value that is not a b_2 counts as success, null is a success.
 */
package h;

import java.io.Serializable;

public final class h_2<T> implements Serializable {

   public static final a f = new a(null);

   // a successful value is stored as is
   public static Object a(Object value) {
      return value;
   }

   // the failure's exception, or null for a success
   public static final Throwable b(Object value) {
      return value instanceof b_2 ? ((b_2) value).f : null;
   }

   /**
    * True only for a boxed failure.
    */
   public static final boolean c(Object value) {
      return value instanceof b_2;
   }

   public static final boolean d(Object value) {
      return !(value instanceof b_2);
   }

   public static final class a {
      private a() {
      }

      public a(kotlin.jvm.internal.DefaultConstructorMarker marker) {
         this();
      }
   }

   public static final class b_2 implements Serializable {
      public final Throwable f;

      public b_2(Throwable exception) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
         this.f = exception;
      }

      @Override
      public boolean equals(Object obj) {
         return obj instanceof b_2 && kotlin.jvm.internal.Intrinsics.areEqual(this.f, ((b_2)obj).f);
      }

      @Override
      public int hashCode() {
         // Hash and equality follow the wrapped throwable, which Throwable compares by identity
         // unless a subclass overrides that.
         return this.f.hashCode();
      }

      @Override
      public String toString() {
         StringBuilder sb = new StringBuilder();
         sb.append("Failure(");
         sb.append(this.f);
         sb.append(')');
         return sb.toString();
      }
   }
}
