/*
 * Builds a JSON grid response with one row per calendar month between a start and an end date,
 * filled from per-month totals held by the superclass. toJsonResponse walks a Calendar from the
 * first of the start month up to the end date and collects month labels with the superclass
 * formatter mf. It then looks each label up in the answered, abandoned, talk time, hold time,
 * login and logoff maps. Those maps are read as they stand, so they must be filled before
 * toJsonResponse is called.
 */
package com.aldaro.pbx.cc.server.report.components;

import com.aldaro.pbx.server.manager.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DistributionPerMonth extends DistributionCalls {
	private Date ds;
	private Date de;

	/**
	 * Either date may be null; toJsonResponse then returns an error response instead of data.
	 */
	public DistributionPerMonth(Date ds, Date de) {
		super();
		this.ds = ds;
		this.de = de;
	}

	@Override
	public String toJsonResponse() {
		StringBuilder result = new StringBuilder();
		if (ds != null && de != null) {
			List<String> months = new ArrayList<String>();
			// A US locale with the pattern 0.00 keeps a dot decimal and two places, so 75 prints
			// as 75.00 in the JSON.
			NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
			if (numberFormat instanceof DecimalFormat) {
			    ((DecimalFormat) numberFormat).applyPattern("0.00");
			}
			result.append("{\"response\":{");
			result.append("\"status\":0,");
			result.append("\"startRow\":0,\"endRow\":0,\"totalRows\":");
			Calendar calStart = Calendar.getInstance();
			calStart.setTime(ds);
			calStart.set(Calendar.DAY_OF_MONTH, 1);
			calStart.set(Calendar.HOUR_OF_DAY, 0); // from the month's first midnight, so that an end at a later month's midnight counts that month
			calStart.set(Calendar.MINUTE, 0);
			Calendar calEnd = Calendar.getInstance();
			calEnd.setTime(de);
			// The test is inclusive, so an end date equal to a month's first midnight still adds
			// that month.
			while (calStart.getTimeInMillis()<=calEnd.getTimeInMillis()) {
				months.add( mf.format(calStart.getTime() ) );
				calStart.add(Calendar.MONTH,1);
			}
			int size = months.size();
			// When the end lies before the start month begins, the loop adds nothing, so the start
			// date's own month becomes the single row.
			if (size == 0) {
				months.add(mf.format(ds));
			}
			if (months != null && months.size() > 0) {
				result.append(months.size());
			} else {
				result.append("1");
			}
			result.append(",\"data\":[");
			if (months != null && months.size() > 0) {
				int i = 0;
				for (String month : months) {
					if (i > 0) {
						result.append(",");
					}
					result.append("{");
					result.append("  \"month\":\"");
					result.append(month);
					result.append("\"");
					// Months missing from a map count as zero rather than being dropped, so every
					// month in the range gets a row.
					Long ansbd = answeredByMonth.get(month);
					if (ansbd==null) {
						ansbd = 0L;
					}
					Long abanbd = abandonedByMonth.get(month);
					if (abanbd==null) {
						abanbd = 0L;
					}
					long totalbd = ansbd + abanbd;
					result.append(", \"total_by_month\":");
					result.append(totalbd);

					result.append(", \"ans_by_month\":");
					result.append(ansbd);
					Double percent = 0D;
					// The share is only computed when the overall answered count is non-zero; for
					// example 3 answered and 1 abandoned give 3/4*100 = 75.00.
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

					result.append(", \"unans_by_month\":");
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
					Long anstbd = answeredTimeByMonth.get(month);
					// Average talk time divides the month's answered time by its answered count,
					// so 600 over 3 calls gives 200.00; zero calls leave 0.00.
					if (ansbd > 0L && anstbd!=null && anstbd > 0L){
						acd =  anstbd.doubleValue() / ansbd.doubleValue();
					}
					result.append(", \"average_call_duration\":");
					result.append(numberFormat.format(acd));

					Double ahd = 0D;
					Long htbd = holdTimeByMonth.get(month);
					// Average hold time is also divided by answered calls, not by the number of
					// calls that were held.
					if (ansbd > 0L && htbd!=null && htbd > 0L){
						ahd =  htbd.doubleValue() / ansbd.doubleValue();
					}
					result.append(", \"average_hold_duration\":");
					result.append(numberFormat.format(ahd));


					Long lbd = loginByMonth.get(month);
					if (lbd==null) {
						lbd=0L;
					}
					result.append(", \"login_by_month\":");
					result.append(lbd);

					Long lfbd = logoffByMonth.get(month);
					if (lfbd==null) {
						lfbd = 0L;
					}
					result.append(", \"logout_by_month\":");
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
