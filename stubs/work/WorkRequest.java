// Replacement for WorkManager's WorkRequest (not served under this name): id, spec and tags, and the builder base.
package work;

import androidx.work.ListenableWorker;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class WorkRequest {
    public final UUID id;
    public final WorkSpec workSpec;
    public final Set<String> tags;

    protected WorkRequest(UUID id, WorkSpec workSpec, Set<String> tags) {
        this.id = id;
        this.workSpec = workSpec;
        this.tags = tags;
    }

    /**
     * Has no build(), unlike WorkManager, whose build() calls buildInternal and then gives the
     * builder a new id.
     */
    public abstract static class Builder<B extends Builder<?, ?>, W extends WorkRequest> {
        public final UUID id = UUID.randomUUID();
        public final WorkSpec workSpec;
        public final Set<String> tags = new HashSet<>();

        protected Builder(Class<? extends ListenableWorker> workerClass) {
            workSpec = new WorkSpec(id.toString(), workerClass.getName());
            tags.add(workerClass.getName());
        }

        public abstract W buildInternal();

        public abstract B getThis();
    }
}
