package app.job;

import static org.junit.Assert.*;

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
        return new JobInfo.Builder(1, new ComponentName(RuntimeEnvironment.getApplication(), "x.Job"));
    }

    @Test
    public void setsForegroundImportance() {
        JobInfo.Builder builder = builder();
        JobForegroundHelper.applyImportantWhileForeground(builder);
        assertTrue(builder.build().isImportantWhileForeground());
    }

    @Test
    public void setsRequiredNetworkOrNone() {
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        JobInfo.Builder builder = builder();
        JobNetworkHelper.applyRequiredNetwork(builder, request);
        assertEquals(request, builder.build().getRequiredNetwork());

        builder = builder();
        JobNetworkHelper.applyRequiredNetwork(builder, null);
        JobInfo info = builder.build();
        assertNull(info.getRequiredNetwork());
        assertEquals(JobInfo.NETWORK_TYPE_NONE, info.getNetworkType());
    }
}
