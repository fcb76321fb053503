/*
 * Counts call detail rows per time interval between a start and an end date, and sums how much of
 * each call's billed time falls inside each interval. It then renders those totals as a JSON
 * response. process splits the range at boundaries aligned to the chosen term and fills two
 * insertion-ordered maps keyed by each interval's formatted start. toJsonResponse only reads those
 * maps, so process must run first or the data array comes out empty. Each interval scans every
 * row.
 */
package com.aldaro.pbx.cc.server.cdrreport.components;

import com.aldaro.pbx.cc.server.cdrreport.cdrrow.CDRRow;
import com.aldaro.pbx.cc.server.report.components.ReportComponent;
import com.aldaro.pbx.server.manager.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.log4j.Logger;

public class CDRCallsBy implements ReportComponent<CDRRow>{
	
	/**
	 * Selects both the calendar field stepped between boundaries and the pattern used to truncate
	 * the start and to key each interval.
	 */
	public static enum Term {HOUR, DAY, WEEK, MONTH}
	
	public static Logger logger = Logger.getLogger(CDRCallsBy.class);
	
	/**
	 * Formatting a date with one of these patterns and parsing it back drops everything finer than
	 * the pattern, e.g. 10:37 under the hour pattern becomes 10:00. They use the default time
	 * zone.
	 */
	public SimpleDateFormat hf = new SimpleDateFormat("yyyy-MM-dd HH");
	public SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	public SimpleDateFormat mf = new SimpleDateFormat("yyyy/MM");
	
	private static final long SEC_MILLIS =  1000;
	private static final long MIN_MILLIS =  60 * SEC_MILLIS;
	private static final long HOUR_MILLIS =  60 * MIN_MILLIS;
	private static final long DAY_MILLIS =  24 * HOUR_MILLIS;
	
	/**
	 * Number of calls overlapping each interval, keyed by the interval's formatted start;
	 * insertion order keeps the keys in time order for the JSON output.
	 */
	private LinkedHashMap<String, Long> callsBy = new LinkedHashMap<String, Long>();
	/**
	 * Milliseconds of billed time that fall inside each interval, with the same keys as callsBy.
	 */
	private LinkedHashMap<String, Long> durationBy = new LinkedHashMap<String, Long>();
	private HashMap<String, Long> answeredByWOY = new HashMap<String, Long>();
	private HashMap<String, Long> answeredByMonth = new HashMap<String, Long>();

	private Term term;
	private Date from;
	private Date to;
	
	/**
	 * from and to must be non-null before process runs, since process formats from without a
	 * check.
	 */
	public CDRCallsBy(Term term, Date from, Date to) {
		this.term = term;
		this.from = from;
		this.to = to;
	}

	/**
	 * Boundaries are from, then each step after from's truncated start that lies strictly before
	 * to, then to. Example with HOUR, from 10:30 and to 12:15: the truncated start is 10:00 and
	 * the loop adds 11:00 and 12:00. That gives intervals 10:30-11:00, 11:00-12:00 and
	 * 12:00-12:15, keyed by hours 10, 11 and 12.
	 */
	@Override
	public void process(List<CDRRow> inputs) {
		
		int calendarStep = Calendar.HOUR_OF_DAY;
		SimpleDateFormat sdf = hf;
		
		switch (term) {
		case HOUR:
			calendarStep = Calendar.HOUR_OF_DAY;
			sdf = hf;
			break;
		case DAY:
			calendarStep = Calendar.DAY_OF_MONTH;
			sdf = df;
			break;
		// WEEK truncates to the day, so weeks run in seven-day steps from the start day, not from
		// a calendar week boundary.
		case WEEK:
			calendarStep = Calendar.WEEK_OF_YEAR;
			sdf = df;
			break;
		case MONTH:
			calendarStep = Calendar.MONTH;
			sdf = mf;
			break;
		default:
			break;

		}
		
		List<Long> timePoints = new ArrayList<Long>();
		
		Date zeroPoint = null;
		try {
			zeroPoint = sdf.parse(sdf.format(from));
		} catch (ParseException e) {
			logger.debug(Utils.getStackTrace(e));
			
			throw new RuntimeException(e);
		}		
		timePoints.add(this.from.getTime());
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(zeroPoint);
		// One step past the truncated start always lands after from, because from lies inside that
		// first truncated step.
		calendar.add(calendarStep, 1);
		
		// If to falls before the first step, the list holds just from and to, giving one interval.
		while(calendar.getTimeInMillis() < to.getTime() && calendar.getTimeInMillis() > from.getTime()) {
			timePoints.add(calendar.getTime().getTime());
			calendar.add(calendarStep, 1);
		}
		timePoints.add(this.to.getTime());
		
		if(timePoints.size() > 0) {
			for(int i = 0; i < timePoints.size() - 1; i++) {
				long point = timePoints.get(i);
				long nextPoint = timePoints.get(i+1);
				
				String formattedPoint = sdf.format(new Date(point));
				// Each interval gets zero entries before counting, so intervals without calls
				// still appear; null or empty inputs leave every total at zero.
				callsBy.put(formattedPoint, 0l);
				durationBy.put(formattedPoint, 0l);
				
				if(inputs != null && inputs.size() > 0) {
					for(CDRRow r : inputs) {
						Date calld = r.getCalldate();
						long callStart = calld.getTime();
						long duration = r.getBillsec();
						long callEnd = callStart +  duration * SEC_MILLIS;
						// Half-open overlap test: a call ending exactly at point or starting
						// exactly at nextPoint is not counted here, and a call spanning several
						// intervals counts in each.
						if(callEnd > point && callStart < nextPoint) {
							Utils.incrementHashMap(callsBy, formattedPoint, 1L);
							long rightDelta = callEnd - nextPoint;
							long leftDelta = point - callStart;
							// Clips the billed time to the interval. Example: for interval
							// 10:30-11:00, a 1200 s call from 10:50 ends at 11:10. rightDelta is
							// 10 minutes and leftDelta is negative, so 10 minutes land here and
							// the other 10 in the 11:00 interval.
							long durationDelta = duration * SEC_MILLIS
									-(rightDelta > 0 ? rightDelta : 0)
									- (leftDelta > 0 ? leftDelta : 0);
							Utils.incrementHashMap(durationBy, formattedPoint, durationDelta);
						}						
					}
				}
			}
		}		
	}

	@Override
	public String toJsonResponse() {
		StringBuilder result = new StringBuilder();

		if(this.from == null || this.to == null){
			return Utils.wrapErrorsAsResponse(null, "wrong start or end date");
		}
		
		// Each of the four terms sets one minute; seconds are only the initial value.
		long unit = SEC_MILLIS;//sec
		switch (term) {
		case HOUR:
			unit = MIN_MILLIS;
			break;
		case DAY:
			unit = MIN_MILLIS;
			break;
		case WEEK:
			unit = MIN_MILLIS;
			break;
		case MONTH:
			unit = MIN_MILLIS;
			break;
		default:
			break;
		}

		
		// Locale.US with pattern 0.00 gives a dot separator and two decimals, e.g. 630000 ms
		// prints as 10.50.
		NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        if (numberFormat instanceof DecimalFormat) {
                ((DecimalFormat) numberFormat).applyPattern("0.00");
        }
        
		Set<String> steps = callsBy.keySet();

		result.append("{\"response\":{")
		.append("\"status\":")
		.append("0")
		.append(",")
		.append("\"startRow\":")
		.append("0")
		.append(",")
		.append("\"endRow\":")
		.append("0")
		.append(",")
		.append("\"totalRows\":");
		 int totalRows = 0;
		 if(callsBy != null){
			 totalRows = steps.size();
		 }
		 // With no intervals, totalRows is written as 1 while data stays an empty array.
		 if(steps != null && steps.size() > 0){
			 result.append(totalRows);
		}else{
			result.append("1");
		}
		result.append(",")
		.append("\"data\":");
		 
		result.append("[");
		if(steps != null && steps.size() > 0){

			int i = 0;
			for(String step : steps){

				if(i > 0){
					result.append(",");
				}
				result.append("{");
				result.append("  \"step\":\"");
				result.append(step).append("\"");

				Long callsbh = callsBy.get(step);
				if(callsbh == null){
					callsbh = 0l;
				}
				result.append(", \"calls_by\":").append(callsbh);
				// process puts each key into both maps together, so this lookup finds a value for
				// each step.
				Long callstimebh = durationBy.get(step);
				result.append(", \"calls_duration_by\":");
				double valueInUnits = Double.valueOf(callstimebh)/Double.valueOf(unit);
				String svalueInUnits = numberFormat.format(valueInUnits);
				result.append(svalueInUnits);
				result.append("}");

				i++;
			}

		}
		result.append("]");

		result.append("}}");

		return result.toString();
	}
	

}
