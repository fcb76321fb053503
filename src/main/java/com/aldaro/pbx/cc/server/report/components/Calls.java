/*
 * Summarises a list of queue log rows into answered and abandoned call statistics and renders them
 * as a fixed two-column JSON table. process makes one pass over the rows, branching on the event
 * name, and accumulates counts, sums, minima, maxima and first/last times into fields. It then
 * derives averages from those fields. toJsonResponse only reads the fields, apart from normalising
 * the first-call times, so process must run before it for the table to hold data.
 */
package com.aldaro.pbx.cc.server.report.components;

import com.aldaro.pbx.cc.server.report.queuelog.QueueLogRow;
import com.aldaro.pbx.server.manager.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Generates a summary of the total number of incoming 
 * calls and the average of their length, waiting time 
 * and call queue position.
 */

public class Calls implements ReportComponent<QueueLogRow>{

	/**
	 * Used by toJsonResponse to render the first and last call times. SimpleDateFormat applies the
	 * JVM's default time zone.
	 */
	public SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Counts only COMPLETECALLER and COMPLETEAGENT rows. TRANSFER rows go to transferidas and are
	 * not part of this total.
	 */
	private long total_calls=0;
	private long transferidas=0;
	private long total_duration=0;
	private double average_duration=0;
	/**
	 * Minimum fields start at Long.MAX_VALUE so that the first sample always replaces them. At the
	 * end of process any minimum still at that value is set to 0, so a category with no samples
	 * reports 0.
	 */
	private long min_duration=Long.MAX_VALUE;
	private long max_duration=0;
	private long total_hold=0;
	private double average_hold=0;
	private long min_hold=Long.MAX_VALUE;
	private long max_hold=0;
	
	/**
	 * Set at the end of process to abandoned + timeout, so it also counts EXITWITHTIMEOUT rows.
	 */
	protected long total_abandon=0;
	protected double abandon_average_hold=0;
	/**
	 * Range of the wait time taken from data3 of ABANDON rows. It is reported as the minimum and
	 * maximum wait of abandoned calls.
	 */
	private long min_hold_duration=Long.MAX_VALUE;
	private long max_hold_duration=0;
	
	protected long total_hold_abandon=0;
	protected double abandon_average_end=0;
	/**
	 * Range of the queue position at abandon time, taken from data1 of ABANDON rows.
	 */
	private long min_end_pos=Long.MAX_VALUE;
	private long max_end_pos=0;
	protected long total_abandon_end_pos=0;

	/**
	 * Sum of the starting queue positions, taken from data2 of ABANDON rows.
	 */
	protected long abandon_start_pos=0;
	protected double abandon_average_start=0;
	private long min_abandon_start_pos=Long.MAX_VALUE;
	private long max_abandon_start_pos=0;

	/**
	 * Sum of the starting queue positions of answered calls, taken from data3 of COMPLETE* rows.
	 */
	protected long ans_start_pos=0;
	protected double ans_average_start=0;
	private long min_ans_start_pos=Long.MAX_VALUE;
	private long max_ans_start_pos=0;
	
	protected long abandoned=0;
	protected long timeout=0;
	
	protected long completecaller=0;
	protected long completeagent=0;
	
	/**
	 * Count of ABANDON rows per queue name. The map is created on the first ABANDON row, so it
	 * stays null when there are none.
	 */
	protected HashMap<String,Long> byQueue=null;
	
	/**
	 * These are epoch seconds, since toJsonResponse multiplies them by 1000. A value of 0 means no
	 * such call was seen.
	 */
	private long first_answered_call_datetime;
	private long last_answered_call_datetime;
	private long first_abandoned_call_datetime;
	private long last_abandoned_call_datetime;

	@Override
	public void process(List<QueueLogRow> list) {
		if (list!=null && list.size()>0) {
			boolean firstAnswered=false, firstAbandoned=false;
			// The loop records only indexes. The last timestamps are read from the list after the
			// loop.
			int lastAnswered=0, lastAbandoned=0;
			for (int i=0; i<list.size(); i++){
				QueueLogRow bean = list.get(i);
				if (bean.getEventName().equals("COMPLETECALLER") || bean.getEventName().equals("COMPLETEAGENT")) {
					if (bean.getEventName().equals("COMPLETECALLER")) completecaller++;
					if (bean.getEventName().equals("COMPLETEAGENT")) completeagent++;
					total_calls++;
					if (!firstAnswered) {
						this.first_answered_call_datetime = bean.getTimeId();
						firstAnswered = true;
					}
					lastAnswered = i;
					String sinDur=bean.getData2();
					if (sinDur!=null && !sinDur.isEmpty()) {
						long ldur = Utils.parseLongIfNull(sinDur, 0);
						total_duration=total_duration+ldur;
						// A zero duration is left out of the minimum, so min_duration is the
						// smallest positive duration. The maximum and the sum still include zeros.
						if (ldur<min_duration && ldur>0) min_duration=ldur;
						if (ldur>max_duration) max_duration=ldur;
					}
					String sholdT=bean.getData1();
					// Unlike duration and position, the hold value has no emptiness check. Every
					// answered row takes part in min_hold, zeros included.
					long lholdT = Utils.parseLongIfNull(sholdT, 0);
					total_hold=total_hold+lholdT;
					if (lholdT<min_hold) min_hold=lholdT;
					if (lholdT>max_hold) max_hold=lholdT;
					
					String sorigpos=bean.getData3();
					if (sorigpos!=null && !sorigpos.isEmpty()) {
						long lorigpos = Utils.parseLongIfNull(sorigpos, 0);
						// The sum includes only rows that have data3, but ans_average_start later
						// divides it by all answered calls.
						ans_start_pos=ans_start_pos+lorigpos;
						if (lorigpos<min_ans_start_pos) min_ans_start_pos=lorigpos;
						if (lorigpos>max_ans_start_pos) max_ans_start_pos=lorigpos;
					}
						
				} else if (bean.getEventName().equals("TRANSFER")){
					transferidas++;
				} else if (bean.getEventName().equals("ABANDON")){
					abandoned++;
					if (!firstAbandoned) {
						this.first_abandoned_call_datetime = bean.getTimeId();
						firstAbandoned = true;
					}
					lastAbandoned = i;
					// For ABANDON rows the fields are laid out differently from COMPLETE* rows:
					// data1 is the end position, data2 the start position and data3 the wait time.
					String sabandonpos=bean.getData1();
					if (sabandonpos!=null && !sabandonpos.isEmpty()) {
						long labandonpos = Utils.parseLongIfNull(sabandonpos, 0);
						total_abandon_end_pos=total_abandon_end_pos+labandonpos;
						if (labandonpos<min_end_pos) min_end_pos=labandonpos;
						if (labandonpos>max_end_pos) max_end_pos=labandonpos;
					}
					
					String sorigpos=bean.getData2();
					if (sorigpos!=null && !sorigpos.isEmpty()) {
						long lorigpos = Utils.parseLongIfNull(sorigpos, 0);
						abandon_start_pos=abandon_start_pos+lorigpos;
						if (lorigpos<min_abandon_start_pos) min_abandon_start_pos=lorigpos;
						if (lorigpos>max_abandon_start_pos) max_abandon_start_pos=lorigpos;
					}
					
					
					String sholdAT=bean.getData3();
					if (sholdAT!=null && !sholdAT.isEmpty()) {
						long lholdAT = Utils.parseLongIfNull(sholdAT, 0);
						total_hold_abandon=total_hold_abandon+lholdAT;
						if (lholdAT<min_hold_duration) min_hold_duration=lholdAT;
						if (lholdAT>max_hold_duration) max_hold_duration=lholdAT;
					}
					// Each ABANDON row adds 1 to its queue's entry. For example, two ABANDON rows
					// in queue q leave q mapped to 2.
					if (byQueue==null) byQueue=new HashMap<String,Long>();
					String qname=bean.getQueueName();
					Long byQueueVal= byQueue.get(qname);
					if (byQueueVal==null) byQueueVal = Long.valueOf(0);
					byQueueVal++;
					byQueue.put(qname, byQueueVal);
					
				} else if (bean.getEventName().equals("EXITWITHTIMEOUT")){
					timeout++;
				}
			}
			// The last time comes from the last matching row in list order, not from the largest
			// timeId.
			if (firstAnswered) this.last_answered_call_datetime = list.get(lastAnswered).getTimeId();
			if (firstAbandoned) this.last_abandoned_call_datetime = list.get(lastAbandoned).getTimeId();
			
			// Avg calculations
			if (total_calls>0) {
				// Example: durations 30 and 90 over 2 answered calls give average_duration 60.0.
				average_duration=(double)total_duration/total_calls;
				average_hold=(double)total_hold/total_calls;
				ans_average_start=(double)ans_start_pos/total_calls;
			}
			if (abandoned>0) {
				abandon_average_hold=(double)total_hold_abandon/abandoned;
				abandon_average_start=(double)abandon_start_pos/abandoned;
				abandon_average_end=(double)total_abandon_end_pos/abandoned;
			}
			// Timeouts count toward the abandoned total but not toward the abandon averages above,
			// which divide by ABANDON rows only.
			total_abandon=abandoned+timeout;
		}
		// This runs even for a null or empty list, so untouched minima are reported as 0.
		if (min_duration==Long.MAX_VALUE) min_duration=0;
		if (min_hold==Long.MAX_VALUE) min_hold=0;
		
		if (min_ans_start_pos==Long.MAX_VALUE) min_ans_start_pos=0;
		
		if (min_hold_duration==Long.MAX_VALUE) min_hold_duration=0;
		if (min_end_pos==Long.MAX_VALUE) min_end_pos=0;
		if (min_abandon_start_pos==Long.MAX_VALUE) min_abandon_start_pos=0;
	}
	
	@Override
	public String toJsonResponse() {
		
		StringBuilder result=new StringBuilder();
		NumberFormat numberFormat = NumberFormat.getInstance();
		if (numberFormat instanceof DecimalFormat) {
			((DecimalFormat)numberFormat).applyPattern("0.00");
		}
		
		String last ="";
		// Takes the later of the two last times. If neither kind of call was seen, the result is 0
		// and last stays empty.
		long last_max = Math.max(this.last_answered_call_datetime, this.last_abandoned_call_datetime);
		if (last_max > 0) {
			Date dLast = new Date(last_max * 1000);
			last = dtf.format(dLast);
		}
		
		String first = "";	
		// A missing time of 0 becomes Long.MAX_VALUE so that it cannot win the minimum. For
		// example, answered 0 and abandoned 1000 yield 1000. This overwrites the fields
		// themselves.
		if (this.first_answered_call_datetime == 0) this.first_answered_call_datetime = Long.MAX_VALUE;
		if (this.first_abandoned_call_datetime == 0) this.first_abandoned_call_datetime = Long.MAX_VALUE;
		long first_min = Math.min(this.first_answered_call_datetime, this.first_abandoned_call_datetime);
		if (first_min > 0 && first_min != Long.MAX_VALUE) {
			Date dFirst = new Date(first_min * 1000);
			first = dtf.format(dFirst);
		}
		
		result.append("{\"response\":{");
		// The row counts are fixed and match the 23 row objects appended below. Adding or removing
		// a row requires changing these numbers.
		result.append("\"status\":0,\"startRow\":0,\"endRow\":22,\"totalRows\":23");
		result.append(",\"data\":[");
		
		result.append("{");
		result.append("  \"calls\":\"cc_rep_comp_total_calls\"");
		// The grand total is answered + ABANDON + EXITWITHTIMEOUT rows. TRANSFER rows are not
		// included.
		result.append(", \"count_value\":\"" + (total_calls+total_abandon) + "\"");
		result.append(", \"calls2\":\"\"");
		result.append(", \"count_value2\":\"\"");
		result.append(", \"_color\":\"bright\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_total_firstcall\"");
		result.append(",  \"count_value\":\"" + first + "\"");
		result.append(", \"calls2\":\"cc_rep_comp_total_lastcall\"");
		result.append(", \"count_value2\":\"" + last + "\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\" \"");
		result.append(",  \"count_value\":\"\"");
		result.append(", \"calls2\":\" \"");
		result.append(", \"count_value2\":\"\"");
		result.append(", \"_color\":\"bright\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_calls_section\"");
		result.append(",  \"count_value\":\"\"");
		result.append(", \"calls2\":\"cc_rep_comp_abandoned_calls\"");
		result.append(", \"count_value2\":\"\"");
		result.append(", \"_color\":\"bright\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_ans_number\"");
		result.append(",  \"count_value\":\"" + total_calls + "\"");
		result.append(", \"calls2\":\"cc_rep_comp_aband_col_calls\"");
		result.append(", \"count_value2\":\"" + total_abandon + "\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_ans_col_trans\"");
		result.append(", \"count_value\":\"" + transferidas + "\"");
		result.append(", \"calls2\":\"cc_rep_comp_aband_col_wait\"");
		result.append(", \"count_value2\":\"\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_ans_col_dur\"");
		result.append(",  \"count_value\":\"\"");
		result.append(", \"calls2\":\"cc_rep_comp_aband_col_avg_wait\"");
		// numberFormat uses the default locale, so the decimal separator can vary. Values are
		// emitted inside quotes, which keeps the JSON valid either way.
		result.append(", \"count_value2\":\"" + numberFormat.format(abandon_average_hold) + "\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_ans_col_avgdur\"");
		result.append(", \"count_value\":\"" + numberFormat.format(average_duration) + "\"");
		result.append(", \"calls2\":\"cc_rep_comp_aband_col_min_wait\"");
		result.append(", \"count_value2\":\"" + min_hold_duration + "\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_ans_col_min_dur\"");
		result.append(", \"count_value\":\"" + min_duration + "\"");
		result.append(", \"calls2\":\"cc_rep_comp_aband_col_max_wait\"");
		result.append(", \"count_value2\":\"" + max_hold_duration + "\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_ans_col_max_dur\"");
		result.append(", \"count_value\":\"" + max_duration + "\"");
		result.append(", \"calls2\":\"cc_rep_comp_aband_col_total_wait\"");
		// Totals are divided by 60 before formatting. For example, 150 becomes "2.50".
		result.append(", \"count_value2\":\"" + numberFormat.format(((double)total_hold_abandon)/60) + "\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_ans_col_time\"");
		result.append(", \"count_value\":\"" + numberFormat.format(((double)total_duration)/60) + "\"");
		result.append(", \"calls2\":\"cc_rep_comp_aband_col_qpos\"");
		result.append(", \"count_value2\":\"\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_ans_col_hold\"");
		result.append(",  \"count_value\":\"\"");
		result.append(", \"calls2\":\"cc_rep_comp_aband_col_avg_qpos\"");
		result.append(", \"count_value2\":\"" + numberFormat.format(abandon_average_end) + "\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_ans_col_avghold\"");
		result.append(", \"count_value\":\"" + numberFormat.format(average_hold) + "\"");
		result.append(", \"calls2\":\"cc_rep_comp_aband_col_min_qpos\"");
		result.append(", \"count_value2\":\"" + min_end_pos + "\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_ans_col_min_hold\"");
		result.append(", \"count_value\":\"" + min_hold + "\"");
		result.append(", \"calls2\":\"cc_rep_comp_aband_col_max_qpos\"");
		result.append(", \"count_value2\":\"" + max_end_pos + "\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_ans_col_max_hold\"");
		result.append(", \"count_value\":\"" + max_hold + "\"");
		result.append(", \"calls2\":\"cc_rep_comp_aband_col_sqp\"");
		result.append(", \"count_value2\":\"\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_ans_col_total_hold\"");
		result.append(", \"count_value\":\"" + numberFormat.format(((double)total_hold)/60) + "\"");
		result.append(", \"calls2\":\"cc_rep_comp_aband_col_avg_sqp\"");
		result.append(", \"count_value2\":\"" + numberFormat.format(abandon_average_start) + "\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_ans_col_sqp\"");
		result.append(", \"count_value\":\"\"");
		result.append(", \"calls2\":\"cc_rep_comp_aband_col_min_sqp\"");
		result.append(", \"count_value2\":\"" + min_abandon_start_pos + "\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_ans_col_avg_sqp\"");
		result.append(", \"count_value\":\"" + numberFormat.format(ans_average_start) + "\"");
		result.append(", \"calls2\":\"cc_rep_comp_aband_col_max_sqp\"");
		result.append(", \"count_value2\":\"" + max_abandon_start_pos + "\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_ans_col_min_sqp\"");
		result.append(", \"count_value\":\"" + min_ans_start_pos + "\"");
		result.append(", \"calls2\":\"cc_rep_comp_aband_discon\"");
		result.append(", \"count_value2\":\"\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_ans_col_max_sqp\"");
		result.append(", \"count_value\":\"" + max_ans_start_pos + "\"");
		result.append(", \"calls2\":\"cc_rep_comp_aband_discon_abandon\"");
		// These two values together equal total_abandon, which is shown in the
		// cc_rep_comp_aband_col_calls row.
		result.append(", \"count_value2\":\"" + abandoned + "\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_answered_discon\"");
		result.append(", \"count_value\":\"\"");
		result.append(", \"calls2\":\"cc_rep_comp_aband_discon_timeout\"");
		result.append(", \"count_value2\":\"" + timeout + "\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_ans_discon_bycaller\"");
		result.append(", \"count_value\":\"" + completecaller + "\"");
		result.append(", \"calls2\":\"\"");
		result.append(", \"count_value2\":\"\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append(",{");
		result.append("  \"calls\":\"cc_rep_comp_ans_discon_byagent\"");
		result.append(", \"count_value\":\"" + completeagent + "\"");
		result.append(", \"calls2\":\"\"");
		result.append(", \"count_value2\":\"\"");
		result.append(", \"enabled\":false");
		result.append("}");
		
		result.append("]");
		result.append("}}");
		return result.toString();
	}
}
