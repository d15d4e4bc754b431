/*
 * Sets the network that a job needs on a JobInfo builder; a null request is passed to the builder
 * unchanged.
 */
package app.job;

import android.app.job.JobInfo;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class JobNetworkHelper {

    public static void applyRequiredNetwork(@NonNull JobInfo.Builder builder,
                                            @Nullable NetworkRequest network) {
        builder.setRequiredNetwork(network);
    }
}
