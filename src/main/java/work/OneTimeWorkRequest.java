/*
 * A work request that runs once, built through its Builder, which passes the builder's id, work
 * spec and tags to WorkRequest.
 */
package work;

import androidx.work.ListenableWorker;
import androidx.work.OverwritingInputMerger;

public final class OneTimeWorkRequest extends WorkRequest {
    public OneTimeWorkRequest(OneTimeWorkRequest.Builder builder) {
        super(builder.id, builder.workSpec, builder.tags);
    }

    public static final class Builder extends WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> {
        public Builder(Class<? extends ListenableWorker> workerClass) {
            super(workerClass);
            // Every request from this builder merges inputs with OverwritingInputMerger unless the
            // spec is changed later.
            workSpec.inputMergerClassName = OverwritingInputMerger.class.getName();
        }

        @Override
        public final OneTimeWorkRequest buildInternal() {
            return new OneTimeWorkRequest(this);
        }

        @Override
        public final OneTimeWorkRequest.Builder getThis() {
            return this;
        }
    }
}
