/*
 * Plain JUnit tests, with no Android runtime, that pin the observable behaviour of d_2, g_2, h_2,
 * i_2 and b_2 in package h. They check equality, hash codes, ordering, printing, rejected
 * arguments, and how an exception is wrapped, reported, rethrown and added as suppressed.
 */
package h;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import kotlin.KotlinVersion;

import org.junit.Test;

import java.io.IOException;

public class KotlinPiecesTest {

    @Test
    public void versionPacksOrdersPrintsAndRejectsPartsOutsideOneByte() {
        // The expected hash 66051 equals 1*65536 + 2*256 + 3, one byte for each part.
        assertEquals(66051, new d_2(1, 2, 3).hashCode());
        assertEquals(new d_2(1, 2, 3), new d_2(1, 2, 3));
        // 1.2.3 sorts below 1.10.0 and 2.0.0 above 1.255.255, so the parts compare as numbers,
        // major first, not as text.
        assertTrue(new d_2(1, 2, 3).compareTo(new d_2(1, 10, 0)) < 0);
        assertTrue(new d_2(2, 0, 0).compareTo(new d_2(1, 255, 255)) > 0);
        assertEquals("1.2.3", new d_2(1, 2, 3).toString());
        // Each part must lie in 0..255; 256 and -1 are both rejected.
        assertThrows(IllegalArgumentException.class, () -> new d_2(256, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> new d_2(0, -1, 0));
        assertThrows(IllegalArgumentException.class, () -> new d_2(0, 0, 256));
        KotlinVersion running = KotlinVersion.CURRENT;
        // d_2.j must print exactly as the running KotlinVersion.CURRENT, parts joined by dots.
        assertEquals(running.getMajor() + "." + running.getMinor() + "." + running.getPatch(), d_2.j.toString());
    }

    @Test
    public void pairComparesBothPartsHashesThemAndPrintsThem() {
        assertEquals(new g_2<>("a", 1), new g_2<>("a", 1));
        assertNotEquals(new g_2<>("a", 1), new g_2<>("a", 2));
        assertNotEquals(new g_2<>("a", 1), "(a, 1)");
        // The expected hash is first.hashCode() * 31 + second.hashCode(), with null counting as 0,
        // so a pair of two nulls hashes to 0.
        assertEquals("a".hashCode() * 31 + 1, new g_2<>("a", 1).hashCode());
        assertEquals(0, new g_2<>(null, null).hashCode());
        assertEquals("(a, 1)", new g_2<>("a", 1).toString());
    }

    @Test
    public void resultKeepsASuccessAndWrapsAFailureThatThrowRethrows() throws Exception {
        // A success is the value itself rather than a wrapper, so it equals "value", reports no
        // exception, and i_2.b returns on it without throwing.
        Object success = h_2.a("value");
        assertEquals("value", success);
        assertTrue(h_2.d(success));
        assertFalse(h_2.c(success));
        assertNull(h_2.b(success));
        i_2.b(success);

        IOException exception = new IOException("disk");
        // Wrapping the same exception twice gives equal failures, and i_2.b rethrows that very
        // exception instance.
        Object failure = i_2.a(exception);
        assertTrue(h_2.c(failure));
        assertFalse(h_2.d(failure));
        assertSame(exception, h_2.b(failure));
        assertEquals(failure, i_2.a(exception));
        assertEquals("Failure(java.io.IOException: disk)", failure.toString());
        assertSame(exception, assertThrows(IOException.class, () -> i_2.b(failure)));
    }

    @Test
    public void addSuppressedAddsAnotherExceptionAndSkipsItself() {
        Exception receiver = new Exception("main");
        Exception other = new Exception("other");
        b_2.a(receiver, other);
        // Passing the receiver as its own suppressed exception is skipped rather than thrown, so
        // only other is recorded.
        b_2.a(receiver, receiver);
        assertArrayEquals(new Throwable[]{other}, receiver.getSuppressed());
    }
}
