/*
 * Renders the hour-slot maps as a JSON table with one row per slot of the day, with the slot size
 * taken from the constructor. Overriding getFractionOfHour makes the inherited process build its
 * hour keys with the same slot size, so the keys looked up here match the stored ones only when
 * one instance both processes and renders. Each row holds counts, answered and abandoned
 * percentages, average talk and hold time, and agent logins and logoffs.
 */
package com.aldaro.pbx.cc.server.report.components;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class DistributionPerHour extends DistributionCalls{

    /**
     * Number of slots per hour: 1 for whole hours, 4 for quarter hours. The slot width is 60
     * divided by this value, so 0 makes getIntervalInMinutes divide by zero.
     */
    private int rep_interval;
    
    public DistributionPerHour(int rep_interval){
        this.rep_interval=rep_interval;
    }
    
    @Override
    protected  int getFractionOfHour(){
        return rep_interval;
    }
    
    @Override
    public String toJsonResponse() {
        StringBuilder result = new StringBuilder();

        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        if (numberFormat instanceof DecimalFormat) {
            ((DecimalFormat) numberFormat).applyPattern("0.00");
        }

        result.append("{\"response\":{");
        // The row count is HOURS times the slots per hour, so 24 * 4 gives 96 rows with endRow 95.
        result.append("\"status\":0,\"startRow\":0,\"endRow\":" + (HOURS * getFractionOfHour() - 1) + ",\"totalRows\":" + HOURS * getFractionOfHour());
        result.append(",\"data\":[");

        for (int i = 0; i < HOURS; i++) {   
            
            // Every slot is emitted in time order, and an empty slot gets a row of zeros.
            for(int interval=0;interval<getFractionOfHour();interval++){
                String fraction ="";
                if(interval!=0){
                    // Builds the same key form as process: slot 0 has no suffix, while slot 2 at a
                    // 15-minute width gives ":30" and so the key "9:30".
                    fraction=HOUR_MIN_SEP+String.valueOf(interval*getIntervalInMinutes());
                }
                String hour = String.valueOf(i);
                String hrf = hour+fraction;
            
            
                // Only the first row, hour 0 slot 0, skips the leading comma, since i+interval is
                // zero only there.
                if ((i+interval) > 0) {
                    result.append(",");
                }
                result.append("{");
                // The label pads single-digit hours and shows "09:30", while the lookups keep the
                // unpadded key hrf.
                result.append("  \"hour\":\"" + (hour.length()==2?hour:"0"+hour) +fraction+ "\"");

                Long ansbh = answeredByHour.get(hrf);
                if (ansbh == null) {
                    ansbh = 0L;
                }

                Long abanbh = abandonedByHour.get(hrf);
                if (abanbh == null) {
                    abanbh = 0L;
                }

                long totalbh = ansbh + abanbh;
                result.append(", \"total_by_hour\":" + totalbh);

                result.append(", \"ans_by_hour\":" + ansbh);
                Double percent = Double.valueOf(0);
                // The percentage is the slot's share of its own total, and it stays 0 when the
                // whole run had no answered call or the slot had none.
                if (answered != 0) {
                    if (totalbh == 0) {
                        percent = Double.valueOf(0);
                    } else {
                        percent = (Double.valueOf(ansbh) / Double.valueOf(totalbh)) * 100;
                    }
                }
                String spercent = numberFormat.format(percent);
                result.append(", \"percent_ans\":" + spercent);

                result.append(", \"unans_by_hour\":" + abanbh);
                percent = Double.valueOf(0);
                if (abandoned != 0) {
                    if (totalbh == 0) {
                        percent = Double.valueOf(0);
                    } else {
                        percent = (Double.valueOf(abanbh) / Double.valueOf(totalbh)) * 100;
                    }
                }
                spercent = numberFormat.format(percent);
                result.append(", \"percent_unans\":" + spercent);

                Double acd = Double.valueOf(0);
                Long anstbh = answeredTimeByHour.get(hrf);
                // Summed talk time is divided by the slot's answered count; a missing or zero sum
                // leaves 0.00, and hold time below follows the same rule.
                if (ansbh > 0 && anstbh != null && anstbh > 0) {
                    acd = (Double.valueOf(anstbh) / Double.valueOf(ansbh));
                }
                result.append(", \"average_call_duration\":" + numberFormat.format(acd));

                Double ahd = Double.valueOf(0);
                Long htbh = holdTimeByHour.get(hrf);
                if (ansbh > 0 && htbh != null && htbh > 0) {
                    ahd = (Double.valueOf(htbh) / Double.valueOf(ansbh));
                }
                result.append(", \"average_hold_duration\":" + numberFormat.format(ahd));


                Long lbh = loginByHour.get(hrf);
                if (lbh == null) {
                    lbh = 0L;
                }

                result.append(", \"login_by_hour\":" + lbh);

                Long lfbh = logoffByHour.get(hrf);
                if (lfbh == null) {
                    lfbh = 0L;
                }

                result.append(", \"logout_by_hour\":" + lfbh);

                result.append("}");
            }
        }
        result.append("]");
        result.append("}}");
        return result.toString();
    }

    /**
     * Returns the slot count passed to the constructor, the same value getFractionOfHour reports.
     */
    public int getRep_interval() {
        return rep_interval;
    }

}
