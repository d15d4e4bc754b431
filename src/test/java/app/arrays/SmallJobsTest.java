/*
 * Checks small helpers one at a time: array holders copying their input, the constraint tag, a
 * reflective suppressor, and extractors chosen by kind. It also checks Throttle's resume rule,
 * TimeoutAdjuster, and the merger a one-time work request gets. Each test builds its own objects,
 * so none depends on another.
 */
package app.arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.work.ListenableWorker;

import app.constraint.ConstraintTrackingTags;
import app.exception.ThrowableSuppressor;

import functions.IntExtractor;
import functions.LongOffset;
import functions.SizeExtractor;
import functions.Throttle;
import functions.ThrottleOwner;
import functions.TimeoutAdjuster;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import messages.ByteFields;
import messages.Envelope;

import org.junit.Test;

import sending.Sender;

import sizes.Sizable;

import strategy.DefaultStrategy;

import work.OneTimeWorkRequest;

public class SmallJobsTest {

    /**
     * The holders keep copies of the given arrays.
     */
    @Test
    public void holdersKeepCopies() {
        byte[] bytes = {1, 2};
        short[] shorts = {3, 4};
        ByteArrayHolder byteHolder = new ByteArrayHolder(bytes);
        ShortArrayHolder shortHolder = new ShortArrayHolder(shorts);
        // Changing the source arrays after construction is what tells a copy apart from a shared
        // reference.
        bytes[0] = 9;
        shorts[0] = 9;
        assertArrayEquals(new byte[]{1, 2}, byteHolder.data);
        assertArrayEquals(new short[]{3, 4}, shortHolder.data);
    }

    /**
     * The constraint tag carries the logger's prefix.
     */
    @Test
    public void constraintTag() {
        assertEquals("WM-ConstraintTrkngWrkr", ConstraintTrackingTags.TAG);
    }

    /**
     * Suppression is recorded; failures come back as Method.invoke wraps them.
     */
    @Test
    public void suppressorRecordsAndRethrowsAsInvoked() {
        ThrowableSuppressor suppressor = new ThrowableSuppressor();
        Exception cause = new Exception("cause");
        Exception extra = new Exception("extra");
        // Throwable.addSuppressed appends to cause's list, so extra is at index 0.
        suppressor.addSuppressed(cause, extra);
        assertSame(extra, cause.getSuppressed()[0]);
        assertTrue(suppressor.createStrategy() instanceof DefaultStrategy);
        try {
            // Throwable refuses to suppress an exception with itself and throws
            // IllegalArgumentException; here it arrives wrapped in InvocationTargetException, as a
            // reflective call reports it.
            suppressor.addSuppressed(cause, cause);
            fail();
        } catch (Throwable thrown) {
            assertTrue(thrown instanceof InvocationTargetException);
            assertTrue(thrown.getCause() instanceof IllegalArgumentException);
        }
    }

    /**
     * Each extractor kind reads its own argument type.
     */
    @Test
    public void extractorsByKind() {
        Sizable sizable = () -> 7;
        Envelope envelope = () -> new byte[3];
        // The lambda makes CountSource return 5, and that is exactly what kind 0 returns.
        assertEquals(5, new IntExtractor(0).applyAsInt((counts.CountSource) () -> 5));
        assertEquals(4, new IntExtractor(1).applyAsInt(Map.entry(4, "x")));
        assertEquals(7, new IntExtractor(3).applyAsInt(sizable));
        // Kind 5 reads 5 from a 4-byte PrefixedBytes, and SizeExtractor kind 4 reads 16 from a
        // 10-byte SuffixedBytes, so each counts more than its payload.
        assertEquals(5, new IntExtractor(5).applyAsInt(new ByteFields.PrefixedBytes(new byte[4])));
        tokens.Token token = new tokens.Token() { };
        assertEquals(token.hashCode(), new IntExtractor(6).applyAsInt(token));
        // A one-character string gives 2, so kind 2 counts encoded bytes rather than characters.
        assertEquals(2, new SizeExtractor(2).applyAsInt("é"));
        X500Principal principal = new X500Principal("CN=a");
        assertEquals(principal.getEncoded().length, new SizeExtractor(3).applyAsInt(principal));
        assertEquals(16, new SizeExtractor(4).applyAsInt(new ByteFields.SuffixedBytes(new byte[10])));
        assertEquals(4, new SizeExtractor(5).applyAsInt(new byte[4]));
        assertEquals(3, new SizeExtractor(9).applyAsInt(envelope));
        // LongOffset subtracts its 30 from the argument, so 100 gives 70.
        assertEquals(70, new LongOffset(30).applyAsLong(100));
        // Kind 2 casts its argument to a type that String is not, so the call fails instead of
        // returning a default.
        assertThrows(ClassCastException.class, () -> new IntExtractor(2).applyAsInt("x"));
    }

    /**
     * The throttle resumes its sender only once its counter is below zero.
     */
    @Test
    public void throttleResumesOnlyBelowZero() {
        int[] resumed = {0};
        Throttle throttle = new Throttle(new Sender() {
            @Override
            public void resume() {
                resumed[0]++;
            }

            @Override
            public void send(frames.Sizable frame, net.luminis.quic.common.EncryptionLevel level, java.util.function.Consumer lost) {
            }
        });
        // At the counter's initial value nothing is resumed.
        throttle.checkExpiry();
        assertEquals(0, resumed[0]);
        throttle.pending.set(-1);
        throttle.checkExpiry();
        // Dropping below zero resets the counter to 0 and resumes exactly once.
        assertEquals(0, throttle.pending.get());
        assertEquals(1, resumed[0]);

        Throttle notSender = new Throttle(new ThrottleOwner() { });
        notSender.pending.set(-1);
        // The owner is cast to Sender only after the reset, so the counter reads 0 even though the
        // call throws.
        assertThrows(ClassCastException.class, notSender::checkExpiry);
        assertEquals(0, notSender.pending.get());
    }

    /**
     * The full capacity is added below the deadline, a shrinking share past it.
     */
    @Test
    public void timeoutAdjusterAroundDeadline() {
        Throttle throttle = new Throttle(null);
        TimeoutAdjuster adjuster = new TimeoutAdjuster(throttle, () -> 10);
        // With the initial deadline, the supplier's full 10 is added: 6000 gives 6010.
        assertEquals(6010, adjuster.applyAsLong(6000));
        throttle.deadline.set(1000);
        // With the deadline at 1000, 6000 lies past it and only 2 of the 10 are added.
        assertEquals(6002, adjuster.applyAsLong(6000));
    }

    /**
     * A minimal worker class, needed only so the builder has a class to name.
     */
    public static class Worker extends ListenableWorker {
    }

    /**
     * A one-time work request merges inputs by overwriting.
     */
    @Test
    public void oneTimeRequestUsesOverwritingMerger() {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(Worker.class).buildInternal();
        // The request records its merger by class name in its workSpec.
        assertEquals("androidx.work.OverwritingInputMerger", request.workSpec.inputMergerClassName);
    }
}
