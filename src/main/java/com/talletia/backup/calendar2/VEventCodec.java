/*
 * Converts calendar events between text property lines and CalendarEngine objects. importEvent
 * reads a format that has a TZ offset line and AALARM lines holding absolute alarm times.
 * importEventWithTzId reads DTSTART and DTEND lines qualified by a zone, plus VALARM blocks. Both
 * fill the engine's times as epoch-millisecond strings through convertToMillis, store alarms as
 * minutes before the start, and return event.build(). exportEvent writes a VTIMEZONE block and a
 * VEVENT block with CRLF line ends, formatting times through buildQuotedValue.
 */
package com.talletia.backup.calendar2;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.talletia.backup.vcard.VCardUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public final class VEventCodec extends VCardUtils{
	/**
	 * The zone is resolved first because DTSTART, DTEND and the alarm times are all read in it.
	 * The caller's list is changed, since AALARM lines are removed from it, so it must be a
	 * mutable list.
	 */
	public static int importEvent(List lines,Context context){
		CalendarEngine event = new CalendarEngine(context);
		event.timezone = offsetToTimeZoneId(extractPrefixed(lines,"TZ:"));
		event.summary = extractPrefixed (lines,"SUMMARY;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:");
		if(event.summary == null) {
			event.summary = extractPrefixed (lines,"SUMMARY;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
		}
		event.summary = decodeQuotedPrintable(event.summary);
		event.dtStart = convertToMillis(event.timezone, extractPrefixed(lines,"DTSTART:"));
		event.dtEnd = convertToMillis(event.timezone, extractPrefixed (lines,"DTEND:"));
		event.location = extractPrefixed (lines,"LOCATION;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:");
		if(event.location == null) {
			event.location = extractPrefixed (lines,"LOCATION;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
		}
		event.description = extractPrefixed(lines,"DESCRIPTION;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:");
		if(event.description == null) {
			event.description = extractPrefixed (lines,"DESCRIPTION;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
		}
	
		List<String> alarmTimes = new ArrayList<String>();
		
		// collect and remove the AALARM lines, converting their times to millis
		for(int lineIndex = 0; lineIndex < lines.size(); ++lineIndex) {
			String line = (String)lines.get(lineIndex);
			int position = line.indexOf("AALARM:");
			if(position != -1) {
				line = line.substring(position + 7);
				// Character 59 is ';'. Only the text before it is converted to millis, in the
				// event's zone.
				position = line.indexOf(59);
				if(position > 0) {
					line = convertToMillis(event.timezone, line.substring(0, position));
				}
	
				alarmTimes.add(line);
				lines.remove(lineIndex);
				// Removing a line shifts the next one into this index, so the index steps back;
				// without that the following line would be skipped.
				--lineIndex;
			}
		}
		event.alarmCount = alarmTimes.size();
		if(event.alarmCount > 0) {
			event.alarmMinutes = new String[event.alarmCount];
			int alarmIndex;
			for(alarmIndex = 0; alarmIndex < event.alarmCount; ++alarmIndex) {
				// For example, a start at 10:00 and an alarm at 09:45 give (start - alarm) / 60000
				// = 15. The value is positive when the alarm comes before the start, and integer
				// division drops leftover seconds.
				long minutes = (Long.parseLong(event.dtStart) - Long.parseLong(alarmTimes.get(alarmIndex))) / 60000;
				event.alarmMinutes[alarmIndex] = String.valueOf(minutes);
			}
		}
	
		// A missing all-day property counts as 0. A non-numeric value makes Integer.valueOf throw
		// here, which is not caught.
		String allDayValue = extractPrefixed(lines,"X-BORQS-ALL-DAY:");
		if(allDayValue == null) {
			allDayValue = "0";
		}
	
		event.allDay = Integer.valueOf(allDayValue);
		event.duration = extractPrefixed(lines,"DURATION:");
		event.rrule = extractPrefixed (lines,"RRULE:");
		if(event.rrule != null) {
			Time startTime = new Time();
			startTime.set(Long.parseLong(event.dtStart));
			event.rrule = CalendarEngine.expandRrule(event.rrule,startTime);
		}
	
		return event.build();
	}
	/**
	 * 7 gives "07". Values of 10 or more keep their last two digits, so 2024 gives "24".
	 */
	private static String padTwoDigits(int i) {
	    return (i < 10) ? "0" + i : ("" + i).substring(("" + i).length() - 2);
	}
	
	/**
	 * Returns null unless the engine reports the field resolved from index as set. The STANDARD
	 * and DAYLIGHT blocks both get the same offsets from formatGmtOffset, which reads only the raw
	 * offset.
	 */
	public static String exportEvent(CalendarEngine engine,int index) {
	    String result = null;
	    if(engine.isFieldSet(Integer.valueOf(engine.resolveField(index)).intValue())) {
	        StringBuffer buffer = new StringBuffer("");
	        buffer.append("BEGIN:VTIMEZONE\r\n");
	        buffer.append("TZID:" + engine.timezone + "\r\n");
	        buffer.append("BEGIN:STANDARD\r\n");
	        if(VCardUtils.isNotEmpty(engine.dtStart)) {
	            VCardUtils.appendProperty(buffer,"DTSTART:",VEventCodec.buildQuotedValue(engine.dtStart,engine.timezone));
	        }
	
	        if(VCardUtils.isNotEmpty(engine.timezone)) {
	            VCardUtils.appendProperty(buffer,"TZOFFSETFROM:",VEventCodec.formatGmtOffset(engine.timezone));
	            VCardUtils.appendProperty(buffer,"TZOFFSETTO:",VEventCodec.formatGmtOffset(engine.timezone));
	        }
	
	        buffer.append("END:STANDARD\r\n");
	        buffer.append("BEGIN:DAYLIGHT\r\n");
	        VCardUtils.appendProperty(buffer,"DTSTART:",VEventCodec.buildQuotedValue(engine.dtStart,engine.timezone));
	        if(VCardUtils.isNotEmpty(engine.timezone)) {
	            VCardUtils.appendProperty(buffer,"TZOFFSETFROM:",VEventCodec.formatGmtOffset(engine.timezone));
	            VCardUtils.appendProperty(buffer,"TZOFFSETTO:",VEventCodec.formatGmtOffset(engine.timezone));
	        }
	
	        buffer.append("END:DAYLIGHT\r\n");
	        buffer.append("END:VTIMEZONE\r\n");
	        buffer.append("BEGIN:VEVENT\r\n");
	        // DTSTART and DTEND in the event are written only when both the zone and the time are
	        // present. The zone goes before the colon, and the time is in UTC with a trailing Z.
	        if(VCardUtils.isNotEmpty(engine.timezone) && (VCardUtils.isNotEmpty(engine.dtStart))) {
	            VCardUtils.appendProperty(buffer,"DTSTART;TZID=",engine.timezone + ":" + VEventCodec.buildQuotedValue(engine.dtStart,engine.timezone));
	        }
	
	        if(VCardUtils.isNotEmpty(engine.timezone) && (VCardUtils.isNotEmpty(engine.dtEnd))) {
	            VCardUtils.appendProperty(buffer,"DTEND;TZID=",engine.timezone + ":" + VEventCodec.buildQuotedValue(engine.dtEnd,engine.timezone));
	        }
	
	        if(VCardUtils.isNotEmpty(engine.timezone) && (VCardUtils.isNotEmpty(engine.dtStamp))) {
	            // A null zone makes buildQuotedValue format the stamp in the device's default
	            // zone, without Z.
	            VCardUtils.appendProperty(buffer,"DTSTAMP:",VEventCodec.buildQuotedValue(engine.dtStamp,null));
	        }
	
	        String uid = engine.uid;
	        if(uid == null) {
	            uid = null;
	        }
	        else if(uid.indexOf("http://www.google.com/") >= 0) {
	            // 22 is the length of the prefix checked for, so the first 22 characters are
	            // dropped.
	            uid = uid.substring(22);
	        }
	
	        VCardUtils.appendProperty(buffer,"UID:",uid);
	        VCardUtils.appendQuotedProperty(buffer,"LOCATION",engine.location);
	        VCardUtils.appendQuotedProperty(buffer,"SUMMARY",engine.summary);
	        VCardUtils.appendQuotedProperty(buffer,"DESCRIPTION",engine.description);
	        VCardUtils.appendProperty(buffer,"RRULE:",engine.rrule);
	        // Any nonzero allDay value is written as 1.
	        if(engine.allDay != 0) {
	            buffer.append("X-ALLDAY:1\r\n");
	        }
	
	        VCardUtils.appendProperty(buffer,"DURATION:",engine.duration);
	        appendAlarms(engine,buffer);
	        buffer.append("END:VEVENT\r\n");
	        result = buffer.toString();
	    }
	    return result;
	}
	
	/**
	 * Formats epoch millis as yyyyMMddTHHmmss. With a zone id, the time is written in UTC and a Z
	 * is added. For example, 12:00 in a +08:00 zone becomes 040000Z. A null millis gives null.
	 */
	private static String buildQuotedValue(String millis,String timezoneId) {
	    String result;
	    if(millis == null) {
	        result = null;
	    }
	    else {
	        long time = Long.valueOf(millis).longValue();
	        if(timezoneId != null) {
	            TimeZone zone = TimeZone.getTimeZone("UTC");
	            Calendar calendar = new GregorianCalendar(zone);
	            calendar.setTimeInMillis(time);
	            // Fields 15 and 16 are read from a calendar set to UTC, so both are 0 and the add
	            // leaves the time unchanged. Field 2 is the month, which counts from zero, hence
	            // the +1.
	            int offset = calendar.get(15) + calendar.get(16);
	            calendar.add(14,-offset);
	            StringBuilder builder = new StringBuilder();
	            result = builder.append(calendar.get(1)).append(VEventCodec.padTwoDigits(calendar.get(2) + 1)).append(VEventCodec.padTwoDigits(calendar.get(5))).append("T").append(VEventCodec.padTwoDigits(calendar.get(11))).append(VEventCodec.padTwoDigits(calendar.get(12))).append(VEventCodec.padTwoDigits(calendar.get(13))).append("Z").toString();
	        }
	        else {
	            // The time is formatted in the default zone, and the '-' then becomes 'T', giving
	            // for example 20120101T090000.
	            result = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(time)).toString().replace('-','T');
	        }
	    }
	    return result;
	}
	
	/**
	 * Each stored minute count becomes a trigger relative to the start: "15" gives -PT15M. Nothing
	 * is written when alarmCount is 0.
	 */
	private static void appendAlarms(CalendarEngine engine,StringBuffer buffer) {
	    if(engine.alarmCount > 0) {
	        String[] alarms = engine.alarmMinutes;
	        int count = alarms.length;
	        for(int alarmIndex = 0; alarmIndex < count; ++alarmIndex) {
	            String minutes = alarms[alarmIndex];
	            buffer.append("BEGIN:VALARM\r\n");
	            buffer.append("ACTION:DISPLAY\r\n");
	            buffer.append("DESCRIPTION:REMINDER\r\n");
	            String trigger = "-PT" + minutes + "M";
	            buffer.append("TRIGGER;RELATED=\"START\":" + trigger + "\r\n");
	            buffer.append("END:VALARM\r\n");
	        }
	    }
	}
	
	/**
	 * Lines between a line equal to BEGIN:VALARM and a line containing END:VALARM form one block.
	 * Each block's trigger then fills the alarm slot with the same index.
	 */
	private static void parseAlarms(List lines,CalendarEngine engine) {
	    List alarmBlocks = new LinkedList();
	    boolean insideAlarm = false;
	    LinkedList currentBlock = null;
	    for(Object item : lines) {
	        String line = (String)item;
	        if(line.equals("BEGIN:VALARM")) {
	            currentBlock = new LinkedList();
	            insideAlarm = true;
	        }
	        else if(line.contains("END:VALARM")) {
	            alarmBlocks.add(currentBlock);
	            insideAlarm = false;
	        }
	        else if(insideAlarm) {
	            if(currentBlock != null) {
	                currentBlock.add(line);
	            }
	        }
	    }
	
	    if(alarmBlocks.size() > 0) {
	        engine.allocateAlarms(alarmBlocks.size());
	        for(int alarmIndex = 0; alarmIndex < engine.alarmCount; ++alarmIndex) {
	            String trigger = VCardUtils.extractPrefixed(((List)alarmBlocks.get(alarmIndex)),"TRIGGER;RELATED=\"START\":");
	            if(trigger == null) {
	                trigger = VCardUtils.extractPrefixed(((List)alarmBlocks.get(alarmIndex)),"TRIGGER:");
	            }
	
	            if(trigger == null) {
	                continue;
	            }
	
	            // "-PT15M" keeps the characters from index 3 up to the last one, giving "15", the
	            // same form that appendAlarms writes. A block with no trigger leaves its slot as
	            // allocateAlarms set it.
	            engine.setAlarm(alarmIndex,trigger.substring(3,trigger.length() - 1));
	        }
	    }
	}
	
	/**
	 * Unlike importEvent, this reads times together with their zone ids rather than from one TZ
	 * offset line, and it does not change the list.
	 */
	public static int importEventWithTzId(List lines,Context context) {
	    CalendarEngine event = new CalendarEngine(context);
	    event.summary = VCardUtils.extractEncodedValue(lines,"SUMMARY");
	    event.location = VCardUtils.extractEncodedValue(lines,"LOCATION");
	    event.description = VCardUtils.extractEncodedValue(lines,"DESCRIPTION");
		String allDayValue = VCardUtils.extractPrefixed(lines,"X-ALLDAY:");
	    if(allDayValue == null) {
	        allDayValue = VCardUtils.extractContaining(lines,"ALLYDAY:");
	    }
	
	    if(allDayValue == null) {
	        allDayValue = VCardUtils.extractContaining(lines,"ALLDAYEVENT:");
	    }
	
	    if(allDayValue == null) {
	        allDayValue = VCardUtils.extractContaining(lines,"ALL-DAY:");
	    }
	
	    try {
	    	// A missing all-day value becomes 0, and a non-numeric one is caught and also becomes
	    	// 0.
	    	allDayValue = allDayValue == null?"0":allDayValue;
	        event.allDay = Integer.valueOf(allDayValue).intValue();
	    }
	    catch(Exception e) {
	        e.printStackTrace();
	        event.allDay = 0;
	    }

	    event.duration = VCardUtils.extractPrefixed(lines,"DURATION:");
	    String dtStart = VCardUtils.extractPrefixed(lines,"DTSTART;TZID=");

	    if(dtStart == null) {
	        dtStart = VCardUtils.extractPrefixed(lines,"DTSTART:");
	        if(dtStart != null) {
	            // The "UTC:" prefix gives the plain form the same zone:value shape as the TZID
	            // form, so the split below handles both.
	            dtStart = "UTC:" + dtStart;
	        }
	    }

	    // everything before the last ':' is the zone, the last part is the date
	    if(dtStart != null) {
	        String[] startParts = dtStart.split(":");
	        if(startParts.length > 0) {
	            event.timezone = "";
	            int partIndex;
	            for(partIndex = 0; true ; ++partIndex) {
	            	 if(partIndex >= startParts.length - 1){
	                     break;
	            	 }
	                // Zone parts are joined without a separator. "Asia/Shanghai:20120101T090000"
	                // gives the zone "Asia/Shanghai", and the last part is the date.
	                event.timezone = event.timezone + startParts[partIndex];
	            }
	            event.dtStart = VEventCodec.convertToMillis(event.timezone,startParts[startParts.length - 1]);
	        }
	    }

	    String dtEnd = VCardUtils.extractPrefixed(lines,"DTEND;TZID=");
	    if(dtEnd == null) {
	        dtEnd = VCardUtils.extractPrefixed(lines,"DTEND:");
	        if(dtEnd != null) {
	            dtEnd = "UTC:" + dtEnd;
	        }
	    }
	    if(dtEnd != null) {
	        String[] endParts = dtEnd.split(":");
	        if(endParts.length > 0) {
	            // The zone read from DTEND replaces the one read from DTSTART, so event.timezone
	            // holds the end's zone when both lines are present.
	            event.timezone = "";
	            int partIndex;
	            for(partIndex = 0; partIndex < endParts.length - 1; ++partIndex) {
	                event.timezone = event.timezone + endParts[partIndex];
	            }
	            event.dtEnd = VEventCodec.convertToMillis(event.timezone,endParts[endParts.length - 1]);
	        }
	    }

	    VEventCodec.parseAlarms(lines,event);
	    event.rrule = VCardUtils.extractPrefixed(lines,"RRULE:");

	    return event.build();
	}
	    /**
	     * Returns epoch millis as a decimal string, or null when either argument is null. In the Z
	     * form the zone id is only checked for null, and the time is read as UTC.
	     */
	    private static String convertToMillis(String timezoneId, String dateTime) {
			String result = null;
			long millis;
			if(timezoneId == null) {
				return null;
			}
			else {
				if(dateTime == null) {
					return null;
				}
				else if(dateTime.endsWith("Z")) {
					StringBuilder builder = new StringBuilder();
					TimeZone zone = TimeZone.getTimeZone("UTC");
					if(TextUtils.isEmpty(dateTime)) {
						millis = 0;
					}
					else {
						// The fixed positions expect yyyyMMddTHHmmssZ, with the 'T' at index 8
						// skipped.
						GregorianCalendar calendar = new GregorianCalendar(Integer.parseInt(dateTime.substring(0, 4)), Integer.parseInt(dateTime.substring(4, 6)) - 1, Integer.parseInt(dateTime.substring(6, 8)), Integer.parseInt(dateTime.substring(9, 11)), Integer.parseInt(dateTime.substring(11, 13)), Integer.parseInt(dateTime.substring(13, 15)));
						calendar.setTimeZone(zone);
						// Field 14 is milliseconds, and fields 15 and 16 are the zone and DST
						// offsets. Setting the zone before any get makes the fields read as UTC,
						// whose offsets are 0.
						calendar.add(14, calendar.get(15) + calendar.get(16));
						millis = calendar.getTimeInMillis();
					}

					return builder.append(millis).toString();
				}
				else {
					// drop the 'T' separator before reading the fixed-width fields
					int separator = dateTime.indexOf(84);
					if(separator >= 0) {
						dateTime = dateTime.substring(0, separator) + dateTime.substring(separator + 1);
					}
					int year = Integer.valueOf(dateTime.substring(0, 4));
					int month = Integer.valueOf(dateTime.substring(4, 6));
					int day = Integer.valueOf(dateTime.substring(6, 8));
					int hour = Integer.valueOf(dateTime.substring(8, 10));
					int minute = Integer.valueOf(dateTime.substring(10, 12));
					int second = Integer.valueOf(dateTime.substring(12, 14));
					Calendar calendar = Calendar.getInstance();
					// For example, "20120101T090000" in Asia/Shanghai (UTC+8) gives the instant of
					// 01:00 UTC. An id that Java's TimeZone does not know is treated as GMT.
					calendar.setTimeZone(TimeZone.getTimeZone(timezoneId));
					calendar.set(year, month - 1, day, hour, minute, second);
					// Field 14, the milliseconds, would otherwise keep the value taken from the
					// current time by getInstance.
					calendar.set(14, 0);
					result = String.valueOf(calendar.getTimeInMillis());
					return result;
				}
			}
		}

	    /**
	     * "+08:00" splits into "+08" and "00". That gives 8 hours and 0 minutes, or 28800000 ms,
	     * and the result is the first available id with that raw offset. "+8" has no minutes part,
	     * so the hour is everything after the sign. The sign applies to the whole sum, so "-05:30"
	     * gives -19800000.
	     */
	    private static String offsetToTimeZoneId(String offsetOrID) {
		    	String timezoneId = "Asia/Shanghai";
			try
		    {
		      // A null argument throws here, so the default zone is kept.
		      if( offsetOrID .equals(""))
		      {
		    	  timezoneId = "";
		      }
		      else
		      {
		    	  String [] offset = offsetOrID.split(":");
		    	  String hmsOffset = offset[0];
		    	  String sign = hmsOffset.substring(0,1);
		    	  String hour = "";
		    	  String min = "";
		    	  if ( 2 == offset.length)
		    	  {
		    		  hour = hmsOffset.substring(1,3);
		    		  min = offset[1];
		    	  }
		    	  else if( 1 == offset.length )
		    	  {
		    		  hour = hmsOffset.substring(1);
		    	  }
		    	  int hours = Integer.parseInt(hour);
		    	  int offsetToSecs = (!min.equals("") ? Integer.parseInt(min) : 0) * 60*1000 + hours * (60*60*1000);
		    	  // If no id has that offset, reading index 0 throws, so the default zone is kept.
		    	  timezoneId = TimeZone.getAvailableIDs(sign.equals("-") ? -offsetToSecs : offsetToSecs)[0];
		      }
		    }
		    catch(Exception e)
		    {
		    	// malformed or unknown offsets keep the default zone
		    }
		     return timezoneId;
	}
	    /**
	     * Uses the raw offset only, so daylight saving is ignored. For -03:30 the raw offset is
	     * -12600000 ms, which gives hours -3 and minutes -30. Both are made positive and formatted
	     * as "-03:30", and removing the colon (character 58) gives "-0330". An unknown id is
	     * treated as GMT and gives "+0000".
	     */
	    private static String formatGmtOffset(String zoneId) {
		 	 TimeZone zone = TimeZone.getTimeZone(zoneId);
			 
			 long rawOffset = zone.getRawOffset();
					 
			 long hours = rawOffset / 3600 / 1000;
			 
			 long minutes = (rawOffset - 3600 * hours * 1000) / 1000 / 60;
			  
			 long absOfDiff = 0;
			 String sign;
			 if(rawOffset >= 0) {
				 sign = "+";
			 }
			 else {
				 sign = "-";
			 }
			 
			 absOfDiff = Math.abs(hours);
			 hours = absOfDiff;
			 absOfDiff = Math.abs(minutes);
			 String formatted = String.format("%s%02d:%02d",new Object[]{sign,Long.valueOf(hours),Long.valueOf(absOfDiff)});
			 
			 int colon = formatted.indexOf(58);
			 if(colon >= 0) {
				 formatted = formatted.substring( 0, colon) + formatted.substring(colon + 1);
			 }
			 return formatted;
	    }

}
