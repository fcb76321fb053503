/*
 * Tallies queue log rows into call and agent session statistics, then renders the overall totals
 * as a four-row JSON response. process walks every row and turns its epoch-second timestamp into
 * day, hour slot, day-of-week, week-of-year and month keys. It counts the row in the counter and
 * the five keyed maps of its event group, and answered calls also add their data2 and data1 values
 * to talk-time and hold-time maps. Subclasses read these protected maps in their own
 * toJsonResponse, so process must run before rendering. Counters and maps are never reset, so
 * repeated process calls accumulate.
 */
package com.aldaro.pbx.cc.server.report.components;

import com.aldaro.pbx.cc.server.report.queuelog.QueueLogRow;
import com.aldaro.pbx.server.manager.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DistributionCalls implements ReportComponent<QueueLogRow>{
	
	/**
	 * These formatters build the map keys: df gives the day key, which DistributionPerDay also
	 * uses to list its date range, mf gives the month key, and woyf pairs the week-based year with
	 * the week number. They follow the JVM default time zone, as does the Calendar in process.
	 */
	public SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	public SimpleDateFormat mf = new SimpleDateFormat("yyyy/MM");
	public SimpleDateFormat woyf = new SimpleDateFormat("YYYY-w");
        
        public static String HOUR_MIN_SEP=":"; //use for example 1:15 if 15mins interval
        public static int HOURS=24;
        public static int FRACTION_OF_HOUR=1; //interval 1 means full hour, if 4 means 15 mins
        
	/**
	 * Running totals over every row passed to process; process writes only answered, abandoned,
	 * login, logoff and total_calls.
	 */
	protected long answered = 0;
	protected long abandoned = 0;
	protected long login = 0;
	protected long logoff = 0;
	protected long total_calls = 0;
	protected long total_hold_abandon = 0;
	protected long abandon_average_hold = 0;
	protected long abandon_end_pos = 0;
	protected long abandon_average_end = 0;
	protected long abandon_start_pos = 0;
	protected long abandon_average_start = 0;
	protected long timeout = 0;
	
        /**
         * Minutes per reporting slot, found by integer division of 60 by the slot count: 1 gives
         * 60, 4 gives 15, and 7 truncates to 8.
         */
        protected int getIntervalInMinutes(){
            return 60/getFractionOfHour();
        }
        
	
        /**
         * The base class keeps whole-hour slots; DistributionPerHour overrides this so the keys
         * built in process match the slots it prints.
         */
        protected int getFractionOfHour(){
            return FRACTION_OF_HOUR;
        }
        
	/**
	 * Each metric has five maps, keyed by the same strings process builds: date, hour slot,
	 * day-of-week number, week of year and month.
	 */
	protected HashMap <String, Long> abandonedByDay = new HashMap<String, Long>();
	protected HashMap <String, Long> abandonedByHour = new HashMap<String, Long>();
	protected HashMap <String, Long> abandonedByDOW = new HashMap<String, Long>();
	protected HashMap <String, Long> abandonedByWOY = new HashMap<String, Long>();
	protected HashMap <String, Long> abandonedByMonth = new HashMap<String, Long>();
	
	protected HashMap <String, Long> answeredByDay = new HashMap<String, Long>();
	protected HashMap <String, Long> answeredByHour = new HashMap<String, Long>();
	protected HashMap <String, Long> answeredByDOW = new HashMap<String, Long>();
	protected HashMap <String, Long> answeredByWOY = new HashMap<String, Long>();
	protected HashMap <String, Long> answeredByMonth = new HashMap<String, Long>();
	
	/**
	 * Summed talk time (data2) and hold time (data1) of answered calls; the renderers divide these
	 * by the matching answered count to get averages.
	 */
	protected HashMap <String, Long> answeredTimeByDay = new HashMap<String, Long>();
	protected HashMap <String, Long> answeredTimeByHour = new HashMap<String, Long>();
	protected HashMap <String, Long> answeredTimeByDOW = new HashMap<String, Long>();
	protected HashMap <String, Long> answeredTimeByWOY = new HashMap<String, Long>();
	protected HashMap <String, Long> answeredTimeByMonth = new HashMap<String, Long>();
	
	
	protected HashMap <String, Long> holdTimeByDay = new HashMap<String, Long>();
	protected HashMap <String, Long> holdTimeByHour = new HashMap<String, Long>();
	protected HashMap <String, Long> holdTimeByDOW = new HashMap<String, Long>();
	protected HashMap <String, Long> holdTimeByWOY = new HashMap<String, Long>();
	protected HashMap <String, Long> holdTimeByMonth = new HashMap<String, Long>();
	
	protected HashMap <String, Long> loginByDay = new HashMap<String, Long>();
	protected HashMap <String, Long> loginByHour = new HashMap<String, Long>();
	protected HashMap <String, Long> loginByDOW  = new HashMap<String, Long>();
	protected HashMap <String, Long> loginByWOY = new HashMap<String, Long>();
	protected HashMap <String, Long> loginByMonth = new HashMap<String, Long>();
	
	protected HashMap <String, Long> logoffByDay = new HashMap<String, Long>();
	protected HashMap <String, Long> logoffByHour = new HashMap<String, Long>();
	protected HashMap <String, Long> logoffByDOW = new HashMap<String, Long>();
	protected HashMap <String, Long> logoffByWOY = new HashMap<String, Long>();
	protected HashMap <String, Long> logoffByMonth = new HashMap<String, Long>();
	
	@Override
	public void process(List<QueueLogRow> rows) {
		// Null or empty input leaves every total and map unchanged.
		if(rows==null||rows.size()<=0)
			return;
		for(QueueLogRow r:rows){
			Long time = r.getTimeId();

			Calendar calendar = Calendar.getInstance();
			// getTimeId holds epoch seconds, while Date expects milliseconds.
			Date d = new Date(time*1000);

			calendar.setTime(d);

			String date = df.format(d);
			int ihour = calendar.get(Calendar.HOUR_OF_DAY);
                        
                        
                        int minute = calendar.get(Calendar.MINUTE);
                        String fraction ="";
                        // Slot index within the hour. With 4 slots the width is 15, so minute 37
                        // gives 37/15 = 2, the suffix ":30" and the key "9:30" at 09:37. Minute 5
                        // gives slot 0 and the bare key "9".
                        int interval = minute/getIntervalInMinutes();
                        if(interval!=0){ //if half hour if 4th part hour -> 15 value
                            fraction=HOUR_MIN_SEP+String.valueOf(interval*getIntervalInMinutes());
                        }
			
			String hour = String.valueOf(ihour)+fraction;
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, the same numbers
			// DistributionPerDOW looks up.
			String dow = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
			String wk = woyf.format(d);
			String mn = mf.format(d);

			// Timeouts are counted as abandoned calls. A row whose event matches none of the four
			// groups is skipped.
			if (r.getEventName().equals("ABANDON") || r.getEventName().equals("EXITWITHTIMEOUT")){
				abandoned +=1;
				Utils.incrementHashMap(abandonedByDay, date, 1L);
				Utils.incrementHashMap(abandonedByHour, hour, 1L);
				Utils.incrementHashMap(abandonedByDOW, dow, 1L);
				Utils.incrementHashMap(abandonedByWOY, wk, 1L);
				Utils.incrementHashMap(abandonedByMonth, mn, 1L);
			}
			else if (r.getEventName().equals("COMPLETECALLER") || r.getEventName().equals("COMPLETEAGENT")) {
				answered +=1;
				Utils.incrementHashMap(answeredByDay, date, 1L);
				Utils.incrementHashMap(answeredByHour, hour, 1L);
				Utils.incrementHashMap(answeredByDOW, dow, 1L);
				Utils.incrementHashMap(answeredByWOY, wk, 1L);
				Utils.incrementHashMap(answeredByMonth, mn, 1L);
				
				// Each answered row adds its parsed data2 to the talk-time maps and its data1 to
				// the hold-time maps, with 0 passed as the fallback to parseLongIfNull.
				Utils.incrementHashMap(answeredTimeByDay, date, Utils.parseLongIfNull(r.getData2(),0));
				Utils.incrementHashMap(holdTimeByDay, date,  Utils.parseLongIfNull(r.getData1(),0));
				
				Utils.incrementHashMap(answeredTimeByHour, hour, Utils.parseLongIfNull(r.getData2(),0));
				Utils.incrementHashMap(holdTimeByHour, hour,  Utils.parseLongIfNull(r.getData1(),0));
				
				Utils.incrementHashMap(answeredTimeByDOW, dow, Utils.parseLongIfNull(r.getData2(),0));
				Utils.incrementHashMap(holdTimeByDOW, dow,  Utils.parseLongIfNull(r.getData1(),0));
				
				Utils.incrementHashMap(answeredTimeByWOY, wk,Utils.parseLongIfNull(r.getData2(),0));
				Utils.incrementHashMap(holdTimeByWOY, wk,Utils.parseLongIfNull(r.getData1(),0));
				
				Utils.incrementHashMap(answeredTimeByMonth, mn, Utils.parseLongIfNull(r.getData2(),0));
				Utils.incrementHashMap(holdTimeByMonth, mn,  Utils.parseLongIfNull(r.getData1(),0));
			}
			else if (r.getEventName().equals("AGENTLOGIN") ||  (r.getEventName().equals("AGENTCALLBACKLOGIN"))){
				login +=1;
				Utils.incrementHashMap(loginByDay, date, 1L);
				Utils.incrementHashMap(loginByHour, hour, 1L);
				Utils.incrementHashMap(loginByDOW, dow, 1L);
				Utils.incrementHashMap(loginByWOY, wk, 1L);
				Utils.incrementHashMap(loginByMonth, mn,1L);
			}
			else if ((r.getEventName().equals("AGENTLOGOFF")) || (r.getEventName().equals("AGENTCALLBACKLOGOFF"))){
				logoff +=1;
				Utils.incrementHashMap(logoffByDay, date, 1L);
				Utils.incrementHashMap(logoffByHour, hour, 1L);
				Utils.incrementHashMap(logoffByDOW, dow, 1L);
				Utils.incrementHashMap(logoffByWOY, wk, 1L);
				Utils.incrementHashMap(logoffByMonth, mn,1L);
			}
		}
		// Recomputed from the cumulative counters, so it covers every call seen across all process
		// calls.
		total_calls=abandoned+answered;
	}

	@Override
	public String toJsonResponse() {
		// Emits one row per counter in fixed order (answered, abandoned, login, logoff), which
		// matches endRow 3 and totalRows 4. Counts are written as JSON strings, not numbers.
		StringBuilder result = new StringBuilder();
		result.append("{\"response\":{");
		result.append("\"status\":0,\"startRow\":0,\"endRow\":3,\"totalRows\":4");
		result.append(",\"data\":[");

		result.append("{");
		result.append("  \"distribution\":\"cc_rep_comp_distr_col_ans\"");
		result.append(",  \"count_value\":\""+answered+"\"");		
		result.append("}");
		
		result.append(",{");
		result.append("  \"distribution\":\"cc_rep_comp_distr_col_unans\"");
		result.append(", \"count_value\":\""+abandoned+"\"");
		result.append("}");
		
		result.append(",{");
		result.append("  \"distribution\":\"cc_rep_comp_distr_col_aglog\"");
		result.append(", \"count_value\":\""+login+"\"");
		result.append("}");
		
		result.append(",{");
		result.append("  \"distribution\":\"cc_rep_comp_distr_col_agoff\"");
		result.append(", \"count_value\":\""+logoff+"\"");
		result.append("}");
		
		result.append("]");
		result.append("}}");
		return result.toString(); 
	}

}
