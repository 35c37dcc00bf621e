package com.zallavan.chattyradio.zzdebug;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.zallavan.chattyradio.TestBackend;
import com.zallavan.chattyradio.activities.LiveActivity;
import com.zallavan.chattyradio.activities.LiveActivityTest;
import com.zallavan.chattyradio.db.LiveDatabase;
import com.zallavan.chattyradio.network.sync.AppSync;
import com.zallavan.chattyradio.services.SwipOutService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@org.robolectric.annotation.Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class LiveDebugTest {
    @Test
    public void t() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        backend.Backend backend = TestBackend.start(context);
        new AppSync(context, AppSync.getSyncToken()).start();
        TestBackend.waitFor(() -> LiveDatabase.getInstance(context).liveDao().getById("tv_6") != null);
        SwipOutService service = Robolectric.setupService(SwipOutService.class);
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, SwipOutService.class), service.onBind(null));
        ActivityController<LiveActivity> controller = LiveActivityTest.live(context, "tv_1");
        TestBackend.waitFor(() -> LiveActivityTest.playing(controller.get()));
        controller.pause();
        System.out.println("A " + shadowOf(context).peekNextStartedService());
        controller.stop();
        System.out.println("B " + shadowOf(context).peekNextStartedService());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("C " + shadowOf(context).peekNextStartedService()+ " " + shadowOf(service).getLastForegroundNotification() + " " + shadowOf(service).isForegroundStopped());
        backend.stop();
    }
}
