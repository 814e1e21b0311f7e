/*
 * Finds which scheduled program is on air now for one channel. The Integer parameter picks an
 * entry in today's weekday array from Schedule's stored preference. That entry's channel_schedule
 * array is binary-searched by start_time and end_time. The match comes back with is_song false and
 * is_schedule true; no match or any failure gives an object with both flags false.
 */
package com.dorvanix.unicornradio.assets;

import android.os.AsyncTask;
import android.util.Log;

import com.dorvanix.unicornradio.dataclass.Schedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleAsyncTask extends AsyncTask<Integer,Void,JSONObject>{

    @Override
    protected JSONObject doInBackground(Integer... params) {
        Log.w("Timer","scheduleAsyncTask doInBackground start");
        Calendar c =Calendar.getInstance();

        JSONArray todayaData;
        // SUNDAY is reached through default, so every weekday maps to a key.
        switch (c.get(Calendar.DAY_OF_WEEK) ){
            case Calendar.MONDAY:
                todayaData=Schedule.getJsonObject(Schedule.getPreference(),"Monday");
                break;

            case Calendar.TUESDAY:
                todayaData=Schedule.getJsonObject(Schedule.getPreference(),"Tuesday");
                break;

            case Calendar.WEDNESDAY:
                todayaData=Schedule.getJsonObject(Schedule.getPreference(),"Wednesday");
                break;

            case Calendar.THURSDAY:
                todayaData=Schedule.getJsonObject(Schedule.getPreference(),"Thursday");
                break;

            case  Calendar.FRIDAY:
                todayaData=Schedule.getJsonObject(Schedule.getPreference(),"Friday");
                break;

            case Calendar.SATURDAY:
                todayaData=Schedule.getJsonObject(Schedule.getPreference(),"Saturday");
                break;

            default:
                todayaData=Schedule.getJsonObject(Schedule.getPreference(),"Sunday");

        }

        try {
            // params[0] is the channel index. A missing index throws JSONException, and an empty
            // params array is caught by the final catch; both give emptyJson.
            todayaData= todayaData.getJSONObject(params[0]).getJSONArray("channel_schedule");

            // Builds a 12-hour string, e.g. 3:07 PM, and parses it back so it compares against
            // entries in the same English "hh:mm a" form, whatever the device's locale.
            // Calendar.HOUR gives 0 at noon and midnight, so those show as "0:..".
            String time=String.format(Locale.ENGLISH,"%d:%02d %s",c.get(Calendar.HOUR),
                    c.get(Calendar.MINUTE),
                    c.get(Calendar.AM_PM)==Calendar.AM?"AM":"PM");
            Log.w("Timer","scheduleAsyncTask doInBackground monday "+time);

            // The current time and every entry are parsed with the same pattern, so all Dates fall
            // on the same epoch day and only the time of day is compared.
            SimpleDateFormat sdf=new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date mydate=sdf.parse(time);

            // The search relies on channel_schedule being sorted by time without overlaps.
            int start=0;
            int end=todayaData.length()-1;
            int jsonPostion=(start+end)/2;
            JSONObject jsonObject=todayaData.getJSONObject(jsonPostion);
            Date startTime=sdf.parse(jsonObject.getString("start_time"));
            Date endTime=sdf.parse(jsonObject.getString("end_time"));
            int search_num=0;

            Log.w("Timer","scheduleAsyncTask doInBackground start seraching");

            // binary search for the entry whose time range contains the current time
            while(start<=end
                    &&((mydate.after(startTime)||mydate.compareTo(startTime)==0)
                          &&(mydate.before(endTime)||mydate.compareTo(startTime)==0))==false){


                // Now earlier than the middle entry discards the right half, and later discards
                // the left half.
                if(mydate.before(startTime)||mydate.before(endTime))
                    end=(jsonPostion-1);
                else if(mydate.after(endTime)||mydate.after(startTime))
                    start=(jsonPostion+1);

                jsonPostion=(start+end)/2;
                jsonObject=todayaData.getJSONObject(jsonPostion);
                startTime=sdf.parse(jsonObject.getString("start_time"));
                endTime=sdf.parse(jsonObject.getString("end_time"));
                search_num++;

                Log.w("Timer","scheduleAsyncTask doInBackground startTime"+jsonObject.getString("start_time"));
                Log.w("Timer","scheduleAsyncTask doInBackground endTime"+jsonObject.getString("end_time"));
                Log.w("Timer","scheduleAsyncTask doInBackground search #"+search_num+", start="+start+", end="+end);
            }
            Log.w("Timer","scheduleAsyncTask doInBackground end seraching");
            // An emptied range means no entry covers now, including times in gaps between
            // programs.
            if (start>end){
                Log.w("Timer","scheduleAsyncTask no schedule found");
                return emptyJson();
            }
            //return schedule

            Log.w("Timer","scheduleAsyncTask schedule found");
            jsonObject=todayaData.getJSONObject(jsonPostion);
            // The flags are added to the entry object itself, so the caller can tell a schedule
            // result from a song.
            jsonObject.put("is_song",false);
            jsonObject.put("is_schedule",true);
            return jsonObject;
        } catch (JSONException e) {
            Log.w("Timer","scheduleAsyncTask doInBackground faild Json");
            e.printStackTrace();
        } catch (ParseException e) {
            Log.w("Timer","scheduleAsyncTask doInBackground faild date");
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        Log.w("Timer","scheduleAsyncTask doInBackground faild");
        return emptyJson();
    }
    /**
     * Both flags false tells the caller there is neither a song nor a schedule to show.
     */
    JSONObject emptyJson(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("is_song",false);
            jsonObject.put("is_schedule",false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
