/*
 * Immutable major.minor.patch version whose parts are packed into one int at construction.
 * Ordering, equality and hashing all use the packed value; toString prints the parts.
 */
package h;

public final class d_2 implements Comparable<d_2> {

   public static final d_2 j = e_2.a();
   private final int major;
   private final int minor;
   private final int patch;
   /**
    * Layout is major<<16 + minor<<8 + patch. For example, 1.9.22 packs to 65536 + 2304 + 22 =
    * 67862.
    */
   private final int packed;

   public d_2(int major, int minor, int patch) {
      this.major = major;
      this.minor = minor;
      this.patch = patch;
      this.packed = pack(major, minor, patch);
   }

   // packs the three components into one int, one byte each
   private final int pack(int major, int minor, int patch) {
      boolean inRange = true;
      // Each part must lie in 0..255 to fit its byte, so 1.256.0 makes the constructor throw
      // IllegalArgumentException.
      if (major < 0 || 255 < major) {
         inRange = false;
      } else if (minor < 0 || 255 < minor) {
         inRange = false;
      } else if (patch < 0 || 255 < patch) {
         inRange = false;
      }
      if (inRange) {
         return (major << 16) + (minor << 8) + patch;
      }
      throw new IllegalArgumentException(("Version components are out of range: " + major + '.' + minor + '.' + patch).toString());
   }

   @Override
   public int compareTo(d_2 other) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(other, "other");
      // Packed values lie in 0..16777215, so the subtraction cannot overflow. For example, 1.10.0
      // (68096) minus 1.9.5 (67845) gives 251, a positive result.
      return this.packed - other.packed;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      d_2 other = obj instanceof d_2 ? (d_2) obj : null;
      if (other != null) {
         return this.packed == other.packed;
      }
      return false;
   }

   @Override
   public int hashCode() {
      return this.packed;
   }

   @Override
   public String toString() {
      return this.major + "." + this.minor + "." + this.patch;
   }
}
