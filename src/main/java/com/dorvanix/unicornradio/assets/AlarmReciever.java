package com.dorvanix.unicornradio.assets;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.SplashActivity;
import com.dorvanix.unicornradio.dataclass.Alarm;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Channel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p/>
 * This class used to handle brodcast with our custom action. this class use when
 * we set alarm for execution of an action on specfic time.
 * here on specfic time it will broadcast and below is broadcast reciver will
 * execute his funcationality
 */
public class AlarmReciever extends BroadcastReceiver {
    /**
     * This method used to handle broadcast come on recevier
     *
     * @param context context
     * @param intent  intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Alarm activate", Toast.LENGTH_LONG).show();
        // The alarm is one-shot: the stored wake-up time is cleared to 0 and the switch turned off
        // before anything else, so the settings screen shows no pending alarm even if starting
        // playback below fails.
        SharedPreferences pref = context.getSharedPreferences("AUTHENTICATION", 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("wakeupLong", 0);
        editor.putBoolean("wakeupSwitch", false);
        editor.commit(); // commit changes
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isActivityFound = false;

        // Any running task whose base activity belongs to this package counts as the app being
        // alive; in that case the radio is started directly instead of relaunching the UI.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : taskList) {
            if (task.baseActivity.getPackageName().equals(
                    context.getPackageName())) {
                isActivityFound = true;
                break;
            }

        }
        if (isActivityFound) {
            Alarm.setAlarmOn("AlarmKey", false);

            try {
                String jsonArr = Channel.getPreference();
                JSONArray jsonArray = Channel.getJsonObject(jsonArr);
                // Plays the station at the current index from the saved channel list; a missing
                // list entry or bad JSON ends in the catch and nothing plays.
                JSONObject object = jsonArray.getJSONObject(Channel.getCurrentStation());


                Intent radioIntent = new Intent(context, RadioService.class);
                radioIntent.setAction(RadioService.SERVICE_PLAY);
                radioIntent.putExtra(RadioService.STATION_JSON, object.toString());
                context.startService(radioIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }


            Log.d("AlarmClock", "Start Radio");

        } else {
            Alarm.setAlarmOn("AlarmKey", false);
            // NEW_TASK is required because a receiver context has no activity task; the flag set
            // just before tells the splash flow it was opened by the alarm.
            Intent splashIntent = new Intent(context, SplashActivity.class);
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppSetup.setIsAlarmOn(true);
            context.startActivity(splashIntent);
            Log.d("AlarmClock", "Start App");

        }


    }
}
