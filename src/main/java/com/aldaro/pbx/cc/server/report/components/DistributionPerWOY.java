/*
 * Builds a JSON grid response with one row per week between a start and an end date, using
 * per-week totals from the superclass. toJsonResponse steps a Calendar week by week from the first
 * day of the start week and labels each week with the superclass formatter df. Each label is then
 * turned back into a week key with woyf to read the answered, abandoned, talk time, hold time,
 * login and logoff maps. Those maps are read as they stand, so they must be filled before
 * toJsonResponse runs.
 */
package com.aldaro.pbx.cc.server.report.components;

import com.aldaro.pbx.server.manager.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DistributionPerWOY  extends DistributionCalls {
	private Date ds;
	private Date de;

	/**
	 * A null for either date makes toJsonResponse return an error response.
	 */
	public DistributionPerWOY(Date ds, Date de) {
		super();
		this.ds = ds;
		this.de = de;
	}

	@Override
	public String toJsonResponse() {
		StringBuilder result = new StringBuilder();
		if (ds != null && de != null) {
			List<String> dayInWeek = new ArrayList<String>();
			NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
			if (numberFormat instanceof DecimalFormat) {
			    ((DecimalFormat) numberFormat).applyPattern("0.00");
			}
			result.append("{\"response\":{");
			result.append("\"status\":0,");
			result.append("\"startRow\":0,\"endRow\":0,\"totalRows\":");
			Calendar calStart = Calendar.getInstance();
			calStart.setTime(ds);
			// The first day of the week comes from the default locale's Calendar, so where weeks
			// begin depends on where the code runs.
			calStart.set(Calendar.DAY_OF_WEEK, calStart.getFirstDayOfWeek());
			calStart.set(Calendar.HOUR_OF_DAY, 0); // from the week's first midnight, so that an end at a later week's midnight counts that week
			calStart.set(Calendar.MINUTE, 0);
			Calendar calEnd = Calendar.getInstance();
			calEnd.setTime(de);
			// The comparison is inclusive, so an end exactly at a week's first midnight still adds
			// that week.
			while (calStart.getTimeInMillis()<=calEnd.getTimeInMillis()) {
				dayInWeek.add( df.format(calStart.getTime() ) );
				calStart.add(Calendar.WEEK_OF_YEAR,1);
			}
			int size = dayInWeek.size();
			// If the end date falls before the start week begins, no label is added, so the start
			// date's own label becomes the only row.
			if (size == 0) {
				dayInWeek.add(df.format(ds));
			}
			if (dayInWeek != null && dayInWeek.size() > 0) {
				result.append(dayInWeek.size());
			} else {
				result.append("1");
			}
			result.append(",\"data\":[");
			if (dayInWeek != null && dayInWeek.size() > 0) {
				int i = 0;
				for (String woy : dayInWeek) {
					if (i > 0) {
						result.append(",");
					}
					result.append("{");
					result.append("  \"woy\":\"");
					result.append(woy);
					result.append("\"");

					// map the day label back to the week key used by the totals
					Date d=null;
					String week=null;
					// On a parse failure the stack trace is printed and week stays null, so the
					// lookups below run with a null key.
					try {
						d = df.parse(woy);
						week = woyf.format(d);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// Weeks absent from a map count as zero, so each week in the range still
					// produces a row.
					Long ansbd = answeredByWOY.get(week);
					if (ansbd==null) {
						ansbd = 0L;
					}
					Long abanbd = abandonedByWOY.get(week);
					if (abanbd==null) {
						abanbd = 0L;
					}
					long totalbd = ansbd + abanbd;
					result.append(", \"total_by_woy\":");
					result.append(totalbd);

					result.append(", \"ans_by_woy\":");
					result.append(ansbd);
					Double percent = 0D;
					// The answered share is only computed when the overall answered total is
					// non-zero; for example 2 answered out of 8 gives 25.00.
					if (answered!=0L){
						if (totalbd == 0L) {
							percent = 0D;
						} else {
						    percent = (ansbd.doubleValue()/totalbd)*100D;
						}
					}
					String spercent = numberFormat.format(percent);
					result.append(", \"percent_ans\":");
					result.append(spercent);

					result.append(", \"unans_by_woy\":");
					result.append(abanbd);
					percent = 0D;
					if (abandoned!=0L){
						if (totalbd == 0L) {
							percent = 0D;
						} else {
						    percent = (abanbd.doubleValue()/totalbd)*100D;
						}
					}
					spercent = numberFormat.format(percent);
					result.append(", \"percent_unans\":");
					result.append(spercent);

					Double acd = 0D;
					Long anstbd = answeredTimeByWOY.get(week);
					// Average talk time is total answered time over answered calls, so 900 over 3
					// gives 300.00; weeks with no answered calls show 0.00.
					if (ansbd > 0L && anstbd!=null && anstbd > 0L){
						acd =  anstbd.doubleValue() / ansbd.doubleValue();
					}
					result.append(", \"average_call_duration\":");
					result.append(numberFormat.format(acd));

					Double ahd = 0D;
					Long htbd = holdTimeByWOY.get(week);
					// Average hold time is also divided by answered calls, not by the number of
					// held calls.
					if (ansbd > 0L && htbd!=null && htbd > 0L){
						ahd =  htbd.doubleValue() / ansbd.doubleValue();
					}
					result.append(", \"average_hold_duration\":");
					result.append(numberFormat.format(ahd));


					Long lbd = loginByWOY.get(week);
					if (lbd==null) {
						lbd=0L;
					}
					result.append(", \"login_by_woy\":");
					result.append(lbd);

					Long lfbd = logoffByWOY.get(week);
					if (lfbd==null) {
						lfbd = 0L;
					}
					result.append(", \"logout_by_woy\":");
					result.append(lfbd);

					result.append("}");
					i++;
				}
			}
			result.append("]");
			result.append("}}");
		} else {
			return Utils.wrapErrorsAsResponse(null, "wrong start or end date");
		}
		return result.toString();
	}


}
