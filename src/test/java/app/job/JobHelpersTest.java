/*
 * Checks under Robolectric that two static helpers write settings onto a JobInfo.Builder: one
 * turns on important-while-foreground, the other installs a NetworkRequest as the required
 * network. Each test applies one helper to a fresh builder, then builds the JobInfo and reads the
 * setting back, so the helpers must change the builder they are given.
 */
package app.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobHelpersTest {

    private JobInfo.Builder builder() {
        // Each test gets its own builder with job id 1, so a setting made in one test cannot show
        // up in another.
        return new JobInfo.Builder(1, new ComponentName(RuntimeEnvironment.getApplication(), "x.Job"));
    }

    /**
     * The job is marked important while in the foreground.
     */
    @Test
    public void setsForegroundImportance() {
        JobInfo.Builder builder = builder();
        JobForegroundHelper.applyImportantWhileForeground(builder);
        assertTrue(builder.build().isImportantWhileForeground());
    }

    /**
     * The given request becomes the job's required network.
     */
    @Test
    public void setsRequiredNetwork() {
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        JobInfo.Builder builder = builder();
        JobNetworkHelper.applyRequiredNetwork(builder, request);
        assertEquals(request, builder.build().getRequiredNetwork());
    }
}
