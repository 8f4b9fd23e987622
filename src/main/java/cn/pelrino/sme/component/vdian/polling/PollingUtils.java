/*
 * Schedules and cancels a repeating alarm that starts a given service class with a given action.
 * Both methods build the same PendingIntent (same component, same action, request code 0), so
 * stopPollingService matches and cancels the alarm that startPollingService set.
 */
package cn.pelrino.sme.component.vdian.polling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class PollingUtils {
    public static void startPollingService(Context context,int seconds,Class<?> cls,String action){
        AlarmManager manager= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context,cls);
        i.setAction(action);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so calling start again replaces the
        // earlier schedule rather than adding a second one.
        PendingIntent pendingIntent=PendingIntent.getService(context,0,i,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long triggerAtTime= SystemClock.elapsedRealtime();
        // The first run fires at once because the trigger time is now; seconds becomes
        // milliseconds, e.g. 30 gives 30000.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME,triggerAtTime,seconds*1000,pendingIntent);
    }

    public static void stopPollingService(Context context,Class<?> cls,String action){
        AlarmManager manager= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context,cls);
        intent.setAction(action);
        PendingIntent pendingIntent=PendingIntent.getService(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.cancel(pendingIntent);
    }
}
