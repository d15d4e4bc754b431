// Stand-in for androidx.work's OverwritingInputMerger: only its name is read.
package androidx.work;

public final class OverwritingInputMerger {
}
