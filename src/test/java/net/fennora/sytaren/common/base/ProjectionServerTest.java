package net.fennora.sytaren.common.base;

import static org.junit.Assert.assertTrue;

import com.galvato.miaokong.start.ProjectionJobs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Projection server: ctrl 10921 and data 10920 on loopback, driven by the project's own fake
 * head unit (TestMediaProjectService). It sends the capture config (16), asks to start data
 * (112), and once answered 113 opens the main screen's data session (display 0: the server takes
 * data sessions only once display 0 is configured), asking for frames by credits (114).
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectionServerTest {

    @After
    public void tearDown() throws InterruptedException {
        ProjectionJobs.carLeaves();
    }

    @Test
    public void carConfiguresStartsDataAndIsAnsweredPerCredit() throws Exception {
        long bytes = ProjectionJobs.frames(ProjectionJobs.project(RuntimeEnvironment.getApplication()));
        assertTrue("no frame for a credit", bytes > 0);
    }
}
