/*
 * Immutable, serializable pair of two values with value-based equality. a and c both return the
 * first value, and b and d both return the second.
 */
package h;

import java.io.Serializable;

public final class g_2<A, B> implements Serializable {
   private final A f;
   private final B g;

   public g_2(A first, B second) {
      this.f = first;
      this.g = second;
   }

   public final A a() {
      return this.f;
   }

   public final B b() {
      return this.g;
   }

   public final A c() {
      return this.f;
   }

   public final B d() {
      return this.g;
   }

   @Override
   public boolean equals(Object other) {
      // Pairs are equal when both components match by areEqual, which treats two nulls as equal
      // and otherwise calls equals. Any non-pair gives false.
      if(other != this) {
         if(other instanceof g_2) {
            g_2<?, ?> pair = (g_2<?, ?>)other;
            if(!kotlin.jvm.internal.Intrinsics.areEqual(this.f, pair.f) || !kotlin.jvm.internal.Intrinsics.areEqual(this.g, pair.g)) {
               return false;
            }
         } else {
            return false;
         }
      }

      return true;
   }

   @Override
   public int hashCode() {
      // Null components hash to 0, and the result is first*31 + second. For example, a first hash
      // of 2 and a null second give 62.
      Object value = this.f;
      int secondHash = 0;
      int firstHash;
      if(value != null) {
         firstHash = value.hashCode();
      } else {
         firstHash = 0;
      }

      value = this.g;
      if(value != null) {
         secondHash = value.hashCode();
      }

      return firstHash * 31 + secondHash;
   }

   @Override
   public String toString() {
      // Prints as (first, second), with a null component shown as null.
      StringBuilder builder = new StringBuilder();
      builder.append('(');
      builder.append(this.f);
      builder.append(", ");
      builder.append(this.g);
      builder.append(')');
      return builder.toString();
   }
}
