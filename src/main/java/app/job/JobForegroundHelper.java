/*
 * Marks a job as important while the app is in the foreground, by setting that flag on the given
 * JobInfo builder.
 */
package app.job;

import android.app.job.JobInfo;

import androidx.annotation.NonNull;

public final class JobForegroundHelper {

    public static void applyImportantWhileForeground(@NonNull JobInfo.Builder builder) {
        builder.setImportantWhileForeground(true);
    }
}
