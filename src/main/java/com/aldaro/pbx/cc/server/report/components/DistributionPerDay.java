/*
 * Renders the per-day maps filled by the inherited process as a JSON table with one row per
 * calendar day, from the start date to the end date inclusive. Days without events still get a row
 * of zeros, so the table spans the whole requested range.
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

public class DistributionPerDay extends DistributionCalls{
	
	/**
	 * Range bounds given to the constructor; if either is null, toJsonResponse returns an error
	 * response instead of a table.
	 */
	private Date ds;
	private Date de;
	
	public DistributionPerDay(Date ds, Date de){
		this.ds = ds;
		this.de = de;
	}
	
	@Override
	public String toJsonResponse() {
		StringBuilder result = new StringBuilder();
		if (ds == null||de==null){
			return Utils.wrapErrorsAsResponse(null, "wrong start or end date");
		}
		
		 List<String> dates = new ArrayList<String>();
		 
		 // The US locale and the 0.00 pattern give two-decimal numbers with a dot separator,
		 // suitable for JSON.
		 NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
		 if(numberFormat instanceof  DecimalFormat) {
			 ((DecimalFormat) numberFormat).applyPattern ( "0.00" );	 
		 }
		 result.append("{\"response\":{");
		 result.append("\"status\":0,");
		 result.append("\"startRow\":0,\"endRow\":0,\"totalRows\":");
		
		 Calendar calStart = Calendar.getInstance();
		 calStart.setTime(ds);
		 // Compares yyyy-MM-dd strings, whose text order equals date order, so only the calendar
		 // day counts and the time of day on ds and de is ignored. A start two days before the end
		 // yields three keys.
		 while(df.format(calStart.getTime()).compareTo(df.format(de))<=0){
			 dates.add(df.format(calStart.getTime()));
			 calStart.add(Calendar.DATE, 1);
		 }
		 
		 int dateSize = dates.size();
		 // A start after the end leaves the list empty, so the start day is then reported alone
		 // and the table always has at least one row.
		 if (dateSize ==0				
				) dates.add(df.format(ds));
		 
		 if (dates !=null && dates.size()>0){
			 // totalRows equals the number of day rows that follow.
			 result.append(dates.size());
		 } else {
			 result.append("1");
		 }
		
		
		 result.append(",\"data\":[");
		 if (dates !=null && dates.size()>0){
			 int i = 0;
			 for(String date:dates){
				 if(i>0) result.append(",");
	
				 result.append("{");
	
				 result.append("  \"date\":\""+date+"\"");
				 
				 Long ansbd = answeredByDay.get(date);
				 if(ansbd==null) ansbd=0L;
				 
				 Long abanbd = abandonedByDay.get(date);
				 if(abanbd==null) abanbd=0L;
				 
				 long totalbd = ansbd+abanbd;
				 result.append(", \"total_by_day\":"+totalbd);
				 
				 result.append(", \"ans_by_day\":"+ansbd);
				 Double percent = Double.valueOf(0);
				 // Percentages are shares of that day's total. They stay 0 when the whole run had
				 // no call of that kind or the day had none.
				 if (answered != 0){
					 if (totalbd==0) percent = Double.valueOf(0);
					 else percent = (Double.valueOf(ansbd)/Double.valueOf(totalbd))*100;
				 }
				 String spercent = numberFormat.format(percent);
				 result.append(", \"percent_ans\":"+spercent);
				 
				 result.append(", \"unans_by_day\":"+abanbd);
				 percent = Double.valueOf(0);
				 if (abandoned != 0){
					 if (totalbd==0) percent = Double.valueOf(0);
					 else percent = (Double.valueOf(abanbd)/Double.valueOf(totalbd))*100;
				 }
				 spercent = numberFormat.format(percent);
				 result.append(", \"percent_unans\":"+spercent);

				 Double acd = Double.valueOf(0);
				 Long anstbd = answeredTimeByDay.get(date);
				 // Summed talk or hold time is divided by the day's answered count, so 120 over 3
				 // answered calls gives 40.00. A missing or zero sum leaves 0.00.
				 if (ansbd>0&&anstbd!=null&&anstbd>0) {
					 acd = (Double.valueOf(anstbd)/Double.valueOf(ansbd));
				 }
				 result.append(", \"average_call_duration\":"+numberFormat.format(acd));

				 Double ahd = Double.valueOf(0);
				 Long htbd = holdTimeByDay.get(date);
				 if (ansbd>0&&htbd!=null&&htbd>0) {
					 ahd = (Double.valueOf(htbd)/Double.valueOf(ansbd));
				 }
				 result.append(", \"average_hold_duration\":"+numberFormat.format(ahd));

				 
				 Long lbd = loginByDay.get(date);
				 if(lbd==null) lbd=0L;
				 
				 result.append(", \"login_by_day\":"+lbd);
				
				 Long lfbd = logoffByDay.get(date);
				 if(lfbd==null) lfbd=0L;
				 
				 result.append(", \"logout_by_day\":"+lfbd);
				
				 result.append("}");
				 i++;
			 }
		 }
		 result.append("]");
		 result.append("}}");
		 return result.toString();
	}
}
