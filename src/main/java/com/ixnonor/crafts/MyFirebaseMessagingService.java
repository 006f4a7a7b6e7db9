/*
 * Turns incoming Firebase Cloud Messaging data messages into custom-layout notifications that open
 * SplashScreen with the message's link. onMessageReceived saves the raw data in shared preferences
 * and calls showNotification only when the message carries a link and notifications are enabled.
 * showNotification reads the title, link, id and display flag, picks a channel, builds collapsed
 * and expanded RemoteViews and posts a notification. When an image URL is given, Glide fetches it
 * in the background and the callback reposts under the same id with the image. After posting, an
 * analytics event tagged with the saved language is logged.
 */
package com.ixnonor.crafts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import audio.books.summaries.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.SplashScreen;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The type My firebase messaging service.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The Bitmap.
     */
    Bitmap bitmap = null;

    /**
     * Builds and shows the notification for a received message, with its image when one is given.
     *
     * @param remoteMessage the received message
     */
    private void showNotification(RemoteMessage remoteMessage) {
        // Every step sits inside this try, so any failure is only printed and the service keeps
        // running without a notification.
        try {
            Map<String, String> notification = remoteMessage.getData();

            try {
                Log.e("datanotify", notification + " ");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String title = "";
            String body = "";
            int notifyID = 0;

            // The title comes from the notification payload when one is attached. Otherwise it
            // must be in the data map, because a missing "title" key makes toString throw and the
            // outer catch ends the method without posting.
            if (remoteMessage.getNotification() != null) {
                title = remoteMessage.getNotification().getTitle();
            } else
                title = notification.get("title").toString();
            // If the "link" key is absent, body stays empty. If decoding throws, body keeps the
            // undecoded text.
            try {
                body = notification.get("link").toString();
                body = URLDecoder.decode(body);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A missing or non-numeric "id" leaves notifyID at 0, and any id of zero or below is
            // replaced with a time-based one. Reusing an id replaces a notification already
            // showing under it.
            try {
                notifyID = (Integer.parseInt(notification.get("id").toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (notifyID <= 0) {
                notifyID = generateNotificationId();
            }
            // The title appears in the expanded layout only when "displaytitle" is exactly the
            // string "1"; any other value or a missing key leaves it hidden.
            boolean displayTitle = false;
            try {
                if (notification.get("displaytitle") != null)
                    displayTitle = notification.get("displaytitle").toString().equals("1");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // These ids must match the channels created in AnalyticsApplication.onCreate. A link
            // containing "article" anywhere, such as one with "/article/" in its path, goes to
            // BeautyTips; every other link goes to Others.
            String channelId = "Others";

            try {
                if (body.contains("article")) {
                    channelId = "BeautyTips";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is copied into a final local because the Glide callback below captures it.
            final String finalTitle = title;
            Intent mIntent;
            PendingIntent mPendingIntent;
            Uri defaultSoundUri;
            // A one-element array lets the anonymous Glide target assign the builder, since
            // captured locals must be effectively final.
            NotificationCompat.Builder[] notificationBuilder = new NotificationCompat.Builder[1];
            NotificationManager notificationManager;
            RemoteViews collapsedView;
            RemoteViews expandedView;

            try {

                // If either layout cannot be built, the method returns before posting anything or
                // logging the analytics event.
                expandedView = new RemoteViews(getPackageName(), R.layout.notification_large);
                if (displayTitle) {
                    expandedView.setTextViewText(R.id.notification_message, title);
                    expandedView.setViewVisibility(R.id.notification_message, View.VISIBLE);

                }

                collapsedView = new RemoteViews(getPackageName(), R.layout.notification_small);
                collapsedView.setTextViewText(R.id.content_title, title);

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                // SplashScreen receives the decoded link and the notification id as extras.
                mIntent = new Intent(this, SplashScreen.class);
                mIntent.putExtra("link", body);
                mIntent.putExtra("notifyID", notifyID);

                long time = System.currentTimeMillis();

                // use System.currentTimeMillis() to have a unique ID for the pending intent
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);

                // Masking with 0xfffffff keeps the low 28 bits of the current time, so the request
                // code is a non-negative int below 268,435,456. With FLAG_UPDATE_CURRENT, an
                // existing matching PendingIntent has its extras replaced by these.
                mPendingIntent = PendingIntent.getActivity(this, (int) (time & 0xfffffff), mIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // Create notification to be displayed

                defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                try {
                    // Without an "image" key, a plain notification with only the collapsed layout
                    // is posted at once.
                    if (notification.get("image") == null ) {
                        notificationBuilder[0] = new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.drawable.notifications_icon)
                                .setContentTitle(title)
                                .setCustomContentView(collapsedView)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(mPendingIntent);
                        notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(notifyID /* ID of notification */, notificationBuilder[0].build());
                    } else {
                        // An empty image URL falls through to the plain notification in the else
                        // branch below.
                        final String imgUrl = notification.get("image").toString();

                        Log.e("datanotify", imgUrl + " ");

                        if( (imgUrl != null && !imgUrl.equals(""))){
                            // The request is bound to the application context, so it is not tied
                            // to an activity's lifecycle. The result arrives later in the target's
                            // onResourceReady.
                            RequestBuilder<Bitmap> glideRequestImg = Glide.with(getApplicationContext()).asBitmap();

                            glideRequestImg.load(imgUrl);

                            // These are final copies of the locals the callback needs, since an
                            // anonymous class can only capture effectively final values.
                            final RemoteViews finalExpandedView = expandedView;
                            final RemoteViews finalCollapsedView = collapsedView;
                            final Uri finalDefaultSoundUri = defaultSoundUri;
                            final PendingIntent finalMPendingIntent = mPendingIntent;
                            final NotificationCompat.Builder[] finalNotificationBuilder = notificationBuilder;
                            final String finalChannelId = channelId;
                            final int finalNotifyID = notifyID;
                            glideRequestImg.into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    try {
                                        Log.e("datanotify", "onResourceReady ");
                                        // The loaded image is also kept in the bitmap field, which
                                        // each later callback overwrites.
                                        bitmap = resource;
                                        try {
                                            Log.e("datanotify", "after loading ");
                                            if (bitmap != null)
                                                finalExpandedView.setImageViewBitmap(R.id.notification_img, bitmap);
                                            else
                                                finalExpandedView.setViewVisibility(R.id.notification_img, View.GONE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // With an image, the expanded layout is attached as the
                                        // big content view; otherwise only the collapsed layout is
                                        // used.
                                        if (bitmap != null) {
                                            finalNotificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelId)
                                                    .setSmallIcon(R.drawable.notifications_icon)
                                                    .setContentTitle(finalTitle)
                                                    .setCustomContentView(finalCollapsedView)
                                                    .setCustomBigContentView(finalExpandedView)
                                                    .setAutoCancel(true)
                                                    .setSound(finalDefaultSoundUri)
                                                    .setContentIntent(finalMPendingIntent);
                                        } else {
                                            finalNotificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelId)
                                                    .setSmallIcon(R.drawable.notifications_icon)
                                                    .setContentTitle(finalTitle)
                                                    .setCustomContentView(finalCollapsedView)
                                                    .setAutoCancel(true)
                                                    .setSound(finalDefaultSoundUri)
                                                    .setContentIntent(finalMPendingIntent);
                                        }

                                        // Posting under the same id replaces the notification
                                        // already shown for this message with one that carries the
                                        // image.
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        notificationManager.notify(finalNotifyID, finalNotificationBuilder[0].build());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }
                            });
                            // The image loads asynchronously, so the builder is usually still unset here
                            // and the catch below shows the plain notification until the image arrives
                            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.notify(notifyID /* ID of notification */, notificationBuilder[0].build());
                        } else {
                            notificationBuilder[0] = new NotificationCompat.Builder(this, channelId)
                                    .setSmallIcon(R.drawable.notifications_icon)
                                    .setContentTitle(title)
                                    .setCustomContentView(collapsedView)
                                    .setAutoCancel(true)
                                    .setSound(defaultSoundUri)
                                    .setContentIntent(mPendingIntent);
                            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.notify(notifyID /* ID of notification */, notificationBuilder[0].build());
                        }
                    }
                } catch (Exception e) {
                    // This builds the same plain notification as the no-image branch. If even that
                    // throws, both exceptions are printed and the method still goes on to the
                    // analytics event.
                    try {
                        notificationBuilder[0] = new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.drawable.notifications_icon)
                                .setContentTitle(title)
                                .setCustomContentView(collapsedView)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(mPendingIntent);
                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(notifyID /* ID of notification */, notificationBuilder[0].build());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // This runs after the notification steps finish or fall back. It logs a
            // "notificationShown" event tagged with the saved language code, or "en" when none was
            // saved.
            try {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                String lang = sp.getString("languageset", "en");
                Bundle eventBundle = new Bundle();
                eventBundle.putString("language", lang);
                mFirebaseAnalytics.logEvent("notificationShown", eventBundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Runs for each incoming message; the whole handler is wrapped so that no exception
        // escapes to the messaging service.
        try {
            Map<String, String> notification = remoteMessage.getData();
            // Notifications default to enabled, and they stay enabled if reading the
            // "notification" preference throws.
            boolean isNoti = true;
            try {
                SharedPreferences sp = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
                isNoti = sp.getBoolean("notification", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
                // The raw data map is saved under "notifyreceive" for every message, including
                // ones that are not shown, and each message overwrites the previous value.
                try {
                    SharedPreferences sp = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
                    sp.edit().putString("notifyreceive", remoteMessage.getData().toString()).apply();
                }catch (Exception e){
                    e.printStackTrace();
                }
            // A message is shown only when its data has a "link" key and the user has not turned
            // notifications off.
            if (notification.containsKey("link") && isNoti)
                showNotification(remoteMessage);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Generate notification id int.
     *
     * @return the int
     */
    public int generateNotificationId() {
        // Stays 0 if formatting or parsing fails, and showNotification then uses 0 as the id as it
        // is.
        int num = 0;
        try {

            Date myDate = new Date();
            // Formats the day of the month, hours, minutes and seconds as eight digits. Locale.US
            // keeps the digits ASCII so that parseInt accepts them.
            String timestamp = new SimpleDateFormat("ddHHmmss", Locale.US).format(myDate);
            // For example, the 5th at 09:30:12 gives "05093012", which parses to 5093012. The
            // largest value, 31235959, fits in an int, and the smallest is 1000000 because the day
            // starts at 01. Two calls in the same second return the same number, and the values
            // repeat each month.
            num = Integer.parseInt(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Called with each new registration token, which is logged and then passed to
     * sendRegistrationToServer.
     */
    @Override
    public void onNewToken(String s) {
        try {
            Log.d("MyFirebaseMsgService", "Refreshed token: " + s);
            sendRegistrationToServer(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRegistrationToServer(String token) {
        // TODO: Implement this method to send token to your app server.
    }
}
