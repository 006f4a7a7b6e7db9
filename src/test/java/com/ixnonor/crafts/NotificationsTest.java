/*
 * Drives the messaging service with bundles of string pairs and reads results back through
 * Robolectric shadows. The tests check the id, channel and title, the notifyreceive log, the tap
 * path through the splash, fallbacks for missing fields, the image that arrives later, token
 * logging and the shared tracker. JUnit creates a new instance for each test, so these fields are
 * fresh every time.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import audio.books.summaries.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.activity.SplashScreen;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow keeps posted notifications so they can be read back by id, and Robolectric resets
     * it between tests.
     */
    ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    /**
     * Arguments alternate key and value: ("title", "T", "id", "1") puts title=T and id=1. An odd
     * count throws ArrayIndexOutOfBoundsException at the last key.
     */
    void receive(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    String text(RemoteViews views, int id) {
        return ((TextView) views.apply(context, null).findViewById(id)).getText().toString();
    }

    @Test
    public void aMessageWithALinkPostsANotificationThatOpensTheLink() {
        // The link arrives URL-encoded, and the test expects the tap intent to carry it decoded.
        // The id 42 is expected to become the notification id.
        receive("link", "https%3A%2F%2Fcrafts.example%2Farticle%3Fid%3D4", "title", "New guide", "id", "42", "displaytitle", "1");
        Notification notification = notifications.getNotification(42);
        assertEquals("BeautyTips", notification.getChannelId());
        assertEquals("New guide", text(notification.contentView, R.id.content_title));
        assertTrue(context.getSharedPreferences(context.getPackageName(), 0).getString("notifyreceive", "").contains("id=42"));

        // getNextStartedActivity returns the most recently started intent first. So the page comes
        // out before MainActivity, even though the splash started MainActivity first.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, tap).setup().get();
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://crafts.example/article?id=4", page.getStringExtra("url"));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTitleIdAndChannelFallBack() {
        // Built by hand so that it uses only notification-payload keys, with no title or id data
        // keys. The title is expected from gcm.n.title and the channel to fall back to Others.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "From the notification");
        bundle.putString("link", "https://crafts.example/knitting");
        // The id for a message without one is not known in advance, so the generator is sampled
        // before and after the call. The notification must sit under one of the two ids.
        int before = service.generateNotificationId();
        service.onMessageReceived(new RemoteMessage(bundle));
        int after = service.generateNotificationId();
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Others", notification.getChannelId());
        assertEquals("From the notification", text(notification.contentView, R.id.content_title));
        assertTrue(notifications.getNotification(before) != null || notifications.getNotification(after) != null);
        assertNotNull(((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("BeautyTips"));
    }

    @Test
    public void withoutALinkOrWithNotificationsOffNothingIsPosted() {
        // The first message has no link, and the second arrives after notification is set to
        // false. Neither is posted, but the second is still logged by its title.
        receive("title", "No link", "id", "1");
        context.getSharedPreferences(context.getPackageName(), 0).edit().putBoolean("notification", false).commit();
        receive("title", "Off", "id", "2", "link", "https://crafts.example/x");
        assertEquals(0, notifications.size());
        assertTrue(context.getSharedPreferences(context.getPackageName(), 0).getString("notifyreceive", "").contains("Off"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageIsLoadedIntoTheExpandedLayoutUnderTheSameId() throws Exception {
        receive("link", "https://crafts.example/x", "title", "Plain", "id", "7", "image", "");
        assertNull(notifications.getNotification(7).bigContentView);

        TestServer server = new TestServer();
        try {
            // The bytes are kept in a String as ISO-8859-1, which maps each byte to one char, so
            // they reach the client unchanged.
            byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
            server.bodies.put("/image.png", new String(png, StandardCharsets.ISO_8859_1));
            receive("link", "https://crafts.example/x", "title", "Pictured", "id", "8", "displaytitle", "1", "image", "http://127.0.0.1:8642/image.png");
            // The notification posts before the image arrives, and its expanded view is added
            // later. That is why the test waits with TestServer.await.
            assertNotNull(notifications.getNotification(8));
            assertTrue(TestServer.await(() -> notifications.getNotification(8).bigContentView != null));
            View expanded = notifications.getNotification(8).bigContentView.apply(context, null);
            assertEquals("Pictured", ((TextView) expanded.findViewById(R.id.notification_message)).getText().toString());
            assertNotNull(((ImageView) expanded.findViewById(R.id.notification_img)).getDrawable());
            // Ids 7 and 8 both stay posted. Adding the image updates 8 under the same id rather
            // than posting a third notification.
            assertEquals(2, notifications.size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aNewTokenIsLogged() {
        service.onNewToken("token-123");
        // ShadowLog captures log calls, so the token must appear in a message under the
        // MyFirebaseMsgService tag.
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").stream().anyMatch(log -> log.msg.contains("token-123")));
    }

    @Test
    public void eventsGoThroughTheApplicationsOneTracker() {
        // With a null tracker, AppConfig stores the application's own tracker in the static field.
        // The assertions check that it is that very instance.
        new AppConfig(context, null, null);
        assertSame(((AnalyticsApplication) context).getTracker(), AppConfig.tracker);
        assertSame(AppConfig.tracker, ((AnalyticsApplication) context).getTracker());
        AppConfig.trackEvent("Settings", "Opened", AppConfig.tracker, true);
        // The event must be logged under GAv4 with its category and action. The last line only
        // checks that logging a Firebase event does not throw.
        assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(log -> log.msg.contains("Settings") && log.msg.contains("Opened")));
        FirebaseAnalytics.getInstance(context).logEvent("notificationShown", new Bundle());
    }
}
