package com.obmemex.gcm;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities
{
    // give your server registration url here
    public static final String SERVER_URL = "https://push.example/sendpush";

    // Google project id
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /** Tag used on log messages. */
    static final String TAG = "TravelHongKongWiFi-GCM";

    public static final String DISPLAY_MESSAGE_ACTION = "com.obmemex.travelHongKong.LOGBOARD_MESSAGE";

    public static final String EXTRA_MESSAGE = "payload";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message)
    {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        // Receivers must read the extra named logb; EXTRA_MESSAGE is not the key used here.
        intent.putExtra("logb", message);
        // Delivered to every receiver registered for DISPLAY_MESSAGE_ACTION.
        context.sendBroadcast(intent);
    }
}
