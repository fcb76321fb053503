/*
 * Builds a cumulative service-level table of connected calls, counting each CONNECT event in a
 * bucket by the number in its data1 field. The constructor sets the bucket limits and zeroes one
 * counter per limit. process fills the counters, and toJsonResponse turns them into running totals
 * and percentages. Bucket limits come from a report property when it is set, otherwise from
 * built-in defaults. In both cases Integer.MAX_VALUE closes the list as an open-ended bucket.
 */
package com.aldaro.pbx.cc.server.report.components;

import com.aldaro.pbx.cc.server.jsonservice.RequestProcessor;
import com.aldaro.pbx.cc.server.report.queuelog.QueueLogEvent;
import com.aldaro.pbx.cc.server.report.queuelog.QueueLogRow;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

public class AnsweredCallsServiceLevel implements ReportComponent<QueueLogRow> {

    public static Logger logger = Logger.getLogger(AnsweredCallsServiceLevel.class);

	/**
	 * Static, so a constructor that reads a configured list replaces the limits for every instance
	 * and for getTimePoints callers.
	 */
	private static int timePoints[] = {15,30,45,60,75,90, Integer.MAX_VALUE};
	/**
	 * LinkedHashMap keeps the limits in insertion order, which toJsonResponse relies on to build
	 * running totals.
	 */
	private LinkedHashMap<Integer, Long> answeredByPoints = new LinkedHashMap<Integer, Long>();
	private Long totalCalls;
	
	public AnsweredCallsServiceLevel() {
		String points = RequestProcessor.reportProperties.getProperty("AnsweredCallsServiceLevel.timePoints");
		if (points != null && !points.isEmpty()) {
			String apoints[] = points.split(",");
			if (apoints != null && apoints.length>0) {
				// configured points plus a final open-ended bucket
				int ipoints[] = new int[apoints.length+1];
				for (int i=0; i<apoints.length;i++) {
					// A non-numeric entry makes Integer.valueOf throw NumberFormatException, which
					// escapes the constructor.
					ipoints[i] = Integer.valueOf(apoints[i].trim());
				}
				ipoints[ipoints.length-1] = Integer.MAX_VALUE;
				timePoints = ipoints;
			}
		}
		for (int i=0; i < timePoints.length; i++) {
			int point = timePoints[i];
			answeredByPoints.put(new Integer(point), new Long(0));
		}
		totalCalls = new Long(0);
	}
	
	public static int[] getTimePoints() {
		return timePoints;
	}
	
	private void incPoint(Integer point) {
		
		// A null counter means the limit was not in the map; it starts at 1 instead.
		Long pointCounter = answeredByPoints.get(point);
		if (pointCounter != null)
			answeredByPoints.put(point, ++pointCounter);
		else
			answeredByPoints.put(point, new Long(1));
		// totalCalls counts only calls placed in a bucket, and serves as the percentage
		// denominator.
		totalCalls++;
	}

	@Override
	public void process(List<QueueLogRow> list) {
		
		if (list != null && list.size() > 0) {
			
			for (QueueLogRow r : list) {
				
				if (r.getEventName().equals(QueueLogEvent.CONNECT.getValue())) {

					String data1 = r.getData1();
					
					int connect=0;
					try {
						// A data1 that does not parse leaves connect at 0, so the call lands in
						// the first bucket.
						connect = Integer.parseInt(data1);
                    } catch(NumberFormatException nfe) {
                    	if (logger.isDebugEnabled()) {
                    		logger.debug("AnsweredCallsServiceLevel: process: NumberFormatException data1="+data1+"\n"+nfe.getMessage());
                    	}
					}

					// count the call in the first bucket whose range contains the wait time
					int prevPoint = 0;
					for (int i=0; i < AnsweredCallsServiceLevel.getTimePoints().length; i++) {
						
						int point = AnsweredCallsServiceLevel.getTimePoints()[i];
						// Both ends are inclusive, so with the defaults 30 goes to the 30 bucket
						// and 31 to the 45 bucket; a negative value matches no bucket and is not
						// counted.
						if (prevPoint <= connect && connect <= point) {
							incPoint(point);
							break;
						}
						
						prevPoint = point;
					}
				}
				
			}
		}

	}

	@Override
	public String toJsonResponse() {
		
		StringBuilder result = new StringBuilder();
		
		NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        if (numberFormat instanceof DecimalFormat) {
        	((DecimalFormat) numberFormat).applyPattern("0.00");
        }

        result.append("{\"response\":{");
 
    	// Row count is the number of buckets, including the open-ended one.
    	result.append("\"status\":0,\"startRow\":0,\"endRow\":"+(answeredByPoints.size()-1)+",\"totalRows\":"+answeredByPoints.size());
        result.append(",\"data\":[");
        int i = 0;
        Long counter=0L;
        for (Integer point : answeredByPoints.keySet()) {
        	String spoint=point.toString();
        	Long delta = answeredByPoints.get(point);
        	// counter is the running total up to this limit, while delta is this bucket alone.
        	// With deltas 3 and 1 and 8 calls overall, the first two rows show 3 at 37.50 and 4 at
        	// 50.00.
        	counter += delta;
        	Double percent = 0d;
        	if (totalCalls != 0)
        		percent = (double) counter/totalCalls * 100;
        	String spercent = numberFormat.format(percent);
        	if (i>0)
        		result.append(",");
        	result.append("{");
        	// The open-ended Integer.MAX_VALUE bucket is labelled ">" instead of its number.
        	if (point.equals(Integer.MAX_VALUE))
        		spoint=">";
        	result.append("\"answer\":\"");
        	result.append(spoint);
        	result.append("\"");
        	result.append(", \"count\":");
        	result.append(counter);
        	result.append(", \"delta\":");
        	result.append(delta);
        	result.append(", \"percent\":");
        	result.append(spercent);
        	result.append("}");
        	i++;
        }
        result.append("]");
   		result.append("}}");
   		return result.toString();
	}
	
}
