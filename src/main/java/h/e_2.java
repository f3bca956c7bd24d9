/*
 * Reads the three parts of kotlin.KotlinVersion.CURRENT and passes them to the d_2 constructor.
 */
package h;

/**
 * Gives the version of the Kotlin standard library on the class path.
 */
final class e_2 {
   static d_2 a() {
      kotlin.KotlinVersion current = kotlin.KotlinVersion.CURRENT;
      return new d_2(current.getMajor(), current.getMinor(), current.getPatch());
   }
}
