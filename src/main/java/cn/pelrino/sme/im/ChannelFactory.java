/*
 * Creates two high-importance notification channels, one for new orders and one for prescription
 * orders, each with its own raw sound resource, lights and vibration. The factory takes a Context
 * and its NotificationManager when it is built. initChannel reads the ids of channels already
 * registered and builds only the missing ones through getChannel, so calling it again does not
 * recreate existing channels. It does any work only on devices whose lowercase manufacturer name
 * contains the matched text, and only on API 26 or later.
 */
package cn.pelrino.sme.im;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息提醒，通道配置
 */
public class ChannelFactory {
    private Context context;

    public static ChannelFactory newInstance(Context context) {
        return new ChannelFactory(context);
    }

    private ChannelFactory(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;
    }

    private NotificationManager manager;

    public void initChannel() {
        // Case-insensitive substring test on the manufacturer name; every other device returns
        // here without touching any channel.
        if (!Build.MANUFACTURER.toLowerCase().contains("huawei")) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Existing ids are gathered first because the system keeps a channel's sound and
            // importance once it has been created, so only ids not yet present are built.
            List<NotificationChannel> channelList = manager.getNotificationChannels();
            List<String> list = new ArrayList<>();
            for (NotificationChannel channel : channelList) {
                list.add(channel.getId());
            }

            // 新订单提醒
            if (!list.contains("new_order")) {
                NotificationChannel channel = getChannel("new_order", "新订单",
                        "android.resource://" + context.getPackageName() + "/raw/order_ring");
                manager.createNotificationChannel(channel);
            }

            // 新处方订单提醒
            if (!list.contains("new_order_with_prescription")) {
                NotificationChannel channel = getChannel("new_order_with_prescription", "新处方订单",
                        "android.resource://" + context.getPackageName() + "/raw/order_ps_ring");
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Returns null below API 26; initChannel calls it only inside its own version check, so that
     * null never reaches createNotificationChannel.
     */
    private NotificationChannel getChannel(String channelId, String name, String uriPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    name,
                    NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel.setDescription(name);
            channel.setSound(Uri.parse(uriPath), audioAttributes);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            // The array alternates off and on durations in milliseconds, starting with an off
            // period.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            return channel;
        }
        return null;
    }

}
