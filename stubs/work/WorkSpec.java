// Replacement for WorkManager's WorkSpec (not served under this name): the fields the request builders use.
package work;

public final class WorkSpec {
    public final String id;
    public final String workerClassName;
    /**
     * Starts null here, unlike WorkManager's OverwritingInputMerger default.
     */
    public String inputMergerClassName;

    public WorkSpec(String id, String workerClassName) {
        this.id = id;
        this.workerClassName = workerClassName;
    }
}
