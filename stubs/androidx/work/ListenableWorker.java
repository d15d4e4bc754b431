// Stand-in for androidx.work's ListenableWorker (WorkManager is not served here): only the type.
package androidx.work;

public abstract class ListenableWorker {
}
