/*
 * Renders the day-of-week maps filled by the inherited process as a seven-row JSON table. Each
 * weekday row holds its counts, the answered and abandoned percentages, average talk and hold
 * time, and agent logins and logoffs.
 */
package com.aldaro.pbx.cc.server.report.components;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class DistributionPerDOW extends DistributionCalls{
	@Override
	public String toJsonResponse() {
		 StringBuilder result = new StringBuilder();
		 
	
		 
		 // Locale.US with the pattern 0.00 keeps a dot decimal separator and two places, so
		 // numbers stay valid JSON whatever the default locale.
		 NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
		 if(numberFormat instanceof  DecimalFormat) {
			 ((DecimalFormat) numberFormat).applyPattern ( "0.00" );	 
		 }
		 
		
		 
		 DateFormatSymbols s = new DateFormatSymbols();  
		 // getWeekdays is indexed by the Calendar day constants, 1 for Sunday to 7 for Saturday,
		 // with index 0 unused, hence dayNames[i+1]. The names follow the default locale.
		 String dayNames[] = s.getWeekdays();
		 
		 result.append("{\"response\":{");
		 result.append("\"status\":0,\"startRow\":0,\"endRow\":6,\"totalRows\":7");
		 result.append(",\"data\":[");
		 
		 for ( int i = 0; i<7; i++){
			 if(i>0){
				 result.append(",");
			 }
			 result.append("{");

			 String dayofweek = dayNames[i+1];
			 result.append("  \"dow\":\""+dayofweek+"\"");

			 // This key matches the DAY_OF_WEEK number stored by process.
			 String dow = String.valueOf(i+1);

			 Long ansbdow = answeredByDOW.get(dow);
			 if(ansbdow==null) ansbdow=0L;

			 Long abanbdow = abandonedByDOW.get(dow);
			 if(abanbdow==null) abanbdow=0L;

			 long totaldow = ansbdow+abanbdow;
			 result.append(", \"total_by_dw\":"+totaldow);

			 result.append(", \"ans_by_dw\":"+ansbdow);
			 Double percent = Double.valueOf(0);
			 // Percentages are shares of the weekday's total, so 3 answered and 1 abandoned give
			 // 75.00 and 25.00. They stay 0 when the whole run had no call of that kind or the
			 // weekday had no calls.
			 if (answered != 0){
				 if (totaldow==0) percent = Double.valueOf(0);
				 else percent = (Double.valueOf(ansbdow)/Double.valueOf(totaldow))*100;
			 }
			 String spercent = numberFormat.format(percent);
			 result.append(", \"percent_ans\":"+spercent);

			 result.append(", \"unans_by_dw\":"+abanbdow);
			 percent = Double.valueOf(0);
			 if (abandoned != 0){
				 if (totaldow==0) percent = Double.valueOf(0);
				 else percent = (Double.valueOf(abanbdow)/Double.valueOf(totaldow))*100;
			 }
			 spercent = numberFormat.format(percent);
			 result.append(", \"percent_unans\":"+spercent);

			 Double acd = Double.valueOf(0);
			 Long anstbdow = answeredTimeByDOW.get(dow);
			 // Averages are taken over answered calls only, so 300 units of talk over 4 answered
			 // calls give 75.00. A missing or zero sum leaves 0.00.
			 if (ansbdow>0&&anstbdow!=null&&anstbdow>0) {
				 acd = (Double.valueOf(anstbdow)/Double.valueOf(ansbdow));
			 }
			 result.append(", \"average_call_duration\":"+numberFormat.format(acd));

			
			 Double ahd = Double.valueOf(0);
			 Long htbdow = holdTimeByDOW.get(dow);
			 if (ansbdow>0&&htbdow!=null&&htbdow>0) {
				 ahd = (Double.valueOf(htbdow)/Double.valueOf(ansbdow));
			 }
			 result.append(", \"average_hold_duration\":"+numberFormat.format(ahd));


			 Long lbdow = loginByDOW.get(dow);
			 if(lbdow==null) lbdow=0L;

			 result.append(", \"login_by_dw\":"+lbdow);

			 Long lfbdow = logoffByDOW.get(dow);
			 if(lfbdow==null) lfbdow=0L;

			 result.append(", \"logout_by_dw\":"+lfbdow);

			 result.append("}");
		 }
		 result.append("]");
		 result.append("}}");
		 return result.toString(); 
	}
}
