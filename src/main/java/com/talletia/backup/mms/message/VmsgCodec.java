/*
 * Converts between vmsg text and the device's SMS and MMS records. The build methods walk the
 * inbox and then the sent box with one running index, load each message through SmsMessage or
 * MmsRestorer, and write a BEGIN:VMSG block: an optional TEL vCard, a VBODY of flags and
 * properties and, for MMS, one VPART per part. The import methods take a message's lines as a
 * mutable list, pull each property out with takeProperty (which removes the line it returns), fill
 * a new record and return the status from save or restore. Inbox counts persist in static fields
 * between build calls, so a build run must start at index 0 and count upward.
 */
package com.talletia.backup.mms.message;

import android.content.Context;

import com.talletia.backup.vcard.VCardUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class VmsgCodec extends VCardUtils {

	/**
	 * Number of SMS inbox ids listed by buildSms at index 0; indexes at or above it address the
	 * sent box. Being static, it supports one SMS export run at a time.
	 */
	private static int smsInboxCount = 0;
	/**
	 * Same role for buildMms and the MMS inbox.
	 */
	private static int mmsInboxCount = 0;

	/**
	 * An X-TYPE other than SMS returns 0x2002 before any record is built; a missing X-TYPE is
	 * accepted.
	 */
	public static int importSms(List lines, Context context) {
		String s = takeProperty(lines, "X-TYPE:");
		if (s != null && !s.equals("SMS")) {
			return 0x2002;
		}

		SmsMessage sms = new SmsMessage(context);

		sms.address = takeProperty(lines, "TEL:");
		// Defaults to 1; only SENTBOX or SENDBOX switch it to 2, so an unknown or missing box
		// imports as a received message.
		sms.type = 1;

		s = takeProperty(lines, "X-BOX:");
		if (s == null) {
			s = takeProperty(lines, "X-IRMC-BOX:");
		}

		if (s != null
				&& (s.equals("SENTBOX") || s.equals("SENDBOX"))) {
			sms.type = 2;
			// A plain TEL: line is preferred; the direction-specific TOTEL: or FROMTEL: key is
			// consulted only when TEL: is absent.
			if (sms.address == null) {
				sms.address = takeProperty(lines, "TOTEL:");
			}
		} else {
			if (sms.address == null) {
				sms.address = takeProperty(lines, "FROMTEL:");
			}

			// Read state is kept only for received messages. Anything but the exact value READ,
			// including UNREAD or no line at all, leaves the message unread.
			sms.read = 0;
			s = takeProperty(lines, "X-READ:");
			if (s == null) {
				s = takeProperty(lines, "X-STATUS:");
			}

			if (s != null && s.equals("READ")) {
				sms.read = 1;
			}

		}

		sms.subscriptionId = takeProperty(lines, "X-SIMID:");
		if (sms.subscriptionId == null) {
			sms.subscriptionId = takeProperty(lines, "X-CARD:");
		}

		s = takeProperty(lines, "X-LOCKED:");
		// Only the exact value LOCKED sets 1; UNLOCKED or a missing line gives 0.
		sms.locked = 0;
		if (s != null && s.equals("LOCKED")) {
			sms.locked = 1;
		}

		sms.dateText = takeProperty(lines, "Date:");
		if (sms.dateText == null) {
			sms.dateText = takeProperty(lines, "DATE:");
		}

		// The message text travels as the Subject property of the vmsg body.
		sms.body = extractEncodedValue(lines, "Subject");
		if (sms.body == null) {
			sms.body = extractEncodedValue(lines, "SUBJECT");
		}

		return sms.save();
	}

	/**
	 * The index runs over the inbox first and then the sent box. At 0 the inbox ids are listed and
	 * their count stored; when the index reaches that count the sent ids are listed. With 3 inbox
	 * messages, index 4 loads sent message 1 (4 - 3). Calls must start at 0 and step through the
	 * boundary value, or the sent listing is never made.
	 */
	public static String buildMms(MmsRestorer mms, int index) {
		if (index == 0) {
			mmsInboxCount = mms.listMessageIds("content://mms/inbox");
		}

		if (index == mmsInboxCount) {
			mms.listMessageIds("content://mms/sent");
		}

		boolean inbox = index < mmsInboxCount ? true : false;
		String uri = "content://mms/inbox";
		String box = "X-BOX:INBOX";

		if (!inbox) {
			uri = "content://mms/sent";
			box = "X-BOX:SENDBOX";
			index -= mmsInboxCount;
		}

		int id = Integer.valueOf(mms.getMessageId(index))
				.intValue();
		// No partial text is produced; a message that cannot be loaded yields null.
		if (!mms.loadMessage(uri, id)) {
			return null;
		}

		StringBuffer buffer = new StringBuffer("");

		buffer.append("BEGIN:VMSG\r\n");
		buffer.append("VERSION:1.1\r\n");

		writeRecipients(mms, inbox, buffer);

		buffer.append("BEGIN:VBODY\r\n");

		buffer.append(box);
		buffer.append("\r\n");

		// X-READ is written only for inbox messages, matching import, which reads it only for
		// received ones.
		if (inbox) {
			if (mms.readStatus != 0) {
				buffer.append("X-READ:READ\r\n");
			} else {
				buffer.append("X-READ:UNREAD\r\n");
			}
		}

		if (isNotEmpty(mms.subId)) {
			buffer.append("X-SIMID:");
			buffer.append(mms.subId);
			buffer.append("\r\n");
		} else {
			// A missing subscription id is written as 0 rather than left out.
			buffer.append("X-SIMID:0\r\n");
		}

		if (mms.locked == 0) {
			buffer.append("X-LOCKED:UNLOCKED\r\n");
		} else {
			buffer.append("X-LOCKED:LOCKED\r\n");
		}

		buffer.append("X-TYPE:MMS\r\n");

		// Each key written below is read back into the same field by importMms, so a key and its
		// field must be changed on both sides together.
		appendProperty(buffer, "Date:", mms.date);

		appendProperty(buffer, "X-MMS-CONTENT-TYPE:",
				mms.contentType);
		appendProperty(buffer, "X-MMS-CONTENT-LOCATION:",
				mms.contentLength);
		appendProperty(buffer, "X-MMS-EXPIRY:", mms.expiry);
		appendProperty(buffer, "X-MMS-MSG-CLASS:",
				mms.messageClass);
		appendProperty(buffer, "X-MMS-MESSAGE-TYPE:",
				mms.messageType);
		appendProperty(buffer, "X-MMS-VERSION:", mms.mmsVersion);
		appendProperty(buffer, "X-MMS-MESSAGE-SIZE:",
				mms.messageSize);
		appendProperty(buffer, "X-MMS-PRIORITY:", mms.priority);
		appendProperty(buffer, "X-MMS-TRAN-ID:",
				mms.transactionId);
		appendProperty(buffer, "X-MMS-CC:", mms.retrieveStatus);
		appendProperty(buffer, "X-MMS-BCC:", mms.sender);
		appendProperty(buffer, "X-MMS-READ-REPORT:",
				mms.readReport);
		appendProperty(buffer, "X-MMS-DEL-REPORT:",
				mms.deliveryReport);
		appendQuotedProperty(buffer, "Subject", mms.subject);

		buffer.append("END:VBODY\r\n");

		// Parts follow END:VBODY, each in its own VPART block.
		writeMmsParts(mms, buffer);

		buffer.append("END:VMSG\r\n");

		return buffer.toString();
	}

	/**
	 * Same index scheme as buildMms, using smsInboxCount and the SMS content URIs.
	 */
	public static String buildSms(SmsMessage mms, int index) {
		if (index == 0) {
			smsInboxCount = mms.queryMessageIds("content://sms/inbox");
		}

		if (index == smsInboxCount) {
			mms.queryMessageIds("content://sms/sent");
		}

		boolean inbox = index < smsInboxCount ? true : false;
		String uri = "content://sms/inbox";
		String box = "X-BOX:INBOX";

		if (!inbox) {
			uri = "content://sms/sent";
			box = "X-BOX:SENDBOX";
			index -= smsInboxCount;
		}
		int id = Integer.valueOf(mms.getMessageId(index))
				.intValue();
		if (!mms.loadMessage(uri, id)) {
			return null;
		}

		StringBuffer buffer = new StringBuffer(512);

		buffer.append("BEGIN:VMSG\r\n");
		buffer.append("VERSION:1.1\r\n");

		// Only one address is exported. When it is empty no vCard is written, and importSms then
		// restores a null address.
		if (isNotEmpty(mms.address)) {
			buffer.append("BEGIN:VCARD\r\n");
			buffer.append("TEL:" + mms.address + "\r\n");
			buffer.append("END:VCARD\r\n");
		}

		buffer.append("BEGIN:VBODY\r\n");

		buffer.append(box + "\r\n");

		if (inbox) {
			if (mms.read != 0) {
				buffer.append("X-READ:READ\r\n");
			} else {
				buffer.append("X-READ:UNREAD\r\n");
			}
		}

		if (isNotEmpty(mms.subscriptionId)) {
			buffer.append("X-SIMID:" + mms.subscriptionId + "\r\n");
		} else {
			buffer.append("X-SIMID:0\r\n");
		}

		if (mms.locked == 0) {
			buffer.append("X-LOCKED:UNLOCKED\r\n");
		} else {
			buffer.append("X-LOCKED:LOCKED\r\n");
		}

		buffer.append("X-TYPE:SMS\r\n");

		appendProperty(buffer, "Date:", mms.dateText);

		appendQuotedProperty(buffer, "Subject", mms.body);

		buffer.append("END:VBODY\r\n");
		buffer.append("END:VMSG\r\n");

		return buffer.toString();
	}

	/**
	 * Writes the parts loaded into MmsRestorer in index order; every part array must hold at least
	 * partCount entries.
	 */
	private static void writeMmsParts(MmsRestorer mms, StringBuffer buffer) {
		int count = mms.partCount;

		for (int i = 0; i < count; i++) {
			buffer.append("BEGIN:VPART\r\n");

			appendProperty(buffer, "X-MMS-PART-SEQ:",
					mms.partSequences[i]);
			appendProperty(buffer, "X-MMS-PART-CONTENT-TYPE:",
					mms.partContentTypes[i]);
			appendProperty(buffer, "X-MMS-PART-NAME:",
					mms.partNames[i]);
			appendProperty(buffer, "X-MMS-PART-CHARSET:",
					mms.partCharsets[i]);
			appendProperty(buffer, "X-MMS-PART-CONTENT-DISPOSITION:",
					mms.partContentDispositions[i]);
			appendProperty(buffer, "X-MMS-PART-FILENAME:",
					mms.partFileNames[i]);
			appendProperty(buffer, "X-MMS-PART-CONTENT-ID:",
					mms.partContentIds[i]);
			appendProperty(buffer, "X-MMS-PART-CONTENT-LOCATION:",
					mms.partContentLocations[i]);
			appendProperty(buffer, "X-MMS-PART-CT-START:",
					mms.partContentTypeStarts[i]);
			appendProperty(buffer, "X-MMS-PART-CT-TYPE:",
					mms.partContentTypeParams[i]);
			appendProperty(buffer, "X-MMS-PART-DATA:",
					mms.partData[i]);
			// Drops the data reference once it is copied, so afterwards the loaded message no
			// longer holds part data.
			mms.partData[i] = null;
			appendProperty(buffer, "X-MMS-PART-TEXT:",
					mms.partTexts[i]);

			buffer.append("END:VPART\r\n");
		}
	}

	/**
	 * Splits lines into one list per BEGIN:VPART/END:VPART pair, ignoring lines outside any part,
	 * then fills the restorer's part arrays in that order. The part lines stay in the outer list.
	 * With no parts, partCount becomes 0 and the arrays are left untouched.
	 */
	private static void parseMmsParts(MmsRestorer mms, List lines) {
		List parts = new LinkedList();
		List current = null;
		boolean inside = false;

		Iterator it = lines.iterator();
		while (it.hasNext()) {
			String line = (String) it.next();

			if (line.equals("BEGIN:VPART")) {
				current = new LinkedList();
				inside = true;
			} else if (line.equals("END:VPART")) {
				parts.add(current);
				inside = false;
			} else if (inside && current != null) {
				current.add(line);
			}
		}

		mms.partCount = parts.size();

		if (mms.partCount > 0) {
			mms.partSequences = new String[mms.partCount];
			mms.partContentTypes = new String[mms.partCount];
			mms.partNames = new String[mms.partCount];
			mms.partCharsets = new String[mms.partCount];
			mms.partContentDispositions = new String[mms.partCount];
			mms.partFileNames = new String[mms.partCount];
			mms.partContentIds = new String[mms.partCount];
			mms.partContentLocations = new String[mms.partCount];
			mms.partContentTypeStarts = new String[mms.partCount];
			mms.partContentTypeParams = new String[mms.partCount];
			mms.partData = new String[mms.partCount];
			mms.partTexts = new String[mms.partCount];

			for (int i = 0; i < mms.partCount; i++) {
				List part = (List) parts.get(i);

				mms.partSequences[i] = takeProperty(part,
						"X-MMS-PART-SEQ:");
				mms.partContentTypes[i] = takeProperty(part,
						"X-MMS-PART-CONTENT-TYPE:");
				mms.partNames[i] = takeProperty(part,
						"X-MMS-PART-NAME:");
				mms.partCharsets[i] = takeProperty(part,
						"X-MMS-PART-CHARSET:");
				mms.partContentDispositions[i] = takeProperty(part,
						"X-MMS-PART-CONTENT-DISPOSITION:");

				// Also accepts the underscore spelling of the disposition key.
				if (mms.partContentDispositions[i] == null) {
					mms.partContentDispositions[i] = takeProperty(part,
							"X-MMS-PART-CONTENT_DISPOSITION:");
				}

				mms.partFileNames[i] = takeProperty(part,
						"X-MMS-PART-FILENAME:");
				mms.partContentIds[i] = takeProperty(part,
						"X-MMS-PART-CONTENT-ID:");
				mms.partContentLocations[i] = takeProperty(part,
						"X-MMS-PART-CONTENT-LOCATION:");
				mms.partContentTypeStarts[i] = takeProperty(part,
						"X-MMS-PART-CT-START:");
				mms.partContentTypeParams[i] = takeProperty(part,
						"X-MMS-PART-CT-TYPE:");
				// Because takeProperty removed the lines already read, only the remaining lines of
				// this part before its text can be appended to the data value.
				mms.partData[i] = readMultilineValue(part,
						"X-MMS-PART-DATA:");
				// Read last, so the text value continues to the end of the part unless a later
				// line contains MMS-PART-.
				mms.partTexts[i] = readMultilineValue(part,
						"X-MMS-PART-TEXT:");
			}
		}
	}

	/**
	 * Inbox messages get at most one TEL vCard, for the sender. Sent messages get one per
	 * non-empty entry of addresses, in array order, and null or empty entries are skipped.
	 */
	private static void writeRecipients(MmsRestorer mms, boolean isInbox,
			StringBuffer buffer) {
		if (isInbox) {
			if (isNotEmpty(mms.fromAddress)) {
				buffer.append("BEGIN:VCARD\r\n");
				buffer.append("TEL:");
				buffer.append(mms.fromAddress);
				buffer.append("\r\n");
				buffer.append("END:VCARD\r\n");
			}
		} else {
			if (mms.addresses != null && mms.addresses.length > 0) {
				for (int i = 0; i < mms.addresses.length; i++) {
					if (isNotEmpty(mms.addresses[i])) {
						buffer.append("BEGIN:VCARD\r\n");
						buffer.append("TEL:");
						buffer.append(mms.addresses[i]);
						buffer.append("\r\n");
						buffer.append("END:VCARD\r\n");
					}
				}
			}
		}
	}

	/**
	 * Returns 0x2002 for a non-MMS X-TYPE. Otherwise it fills an MmsRestorer with box, addresses,
	 * read state, flags, headers, subject and parts, in that order, and returns restore's result.
	 * The box is read first because it decides which address keys apply.
	 */
	public static int importMms(List lines, Context context) {
		String s = takeProperty(lines, "X-TYPE:");
		if (s != null && !s.equals("MMS")) {
			return 0x2002;
		}

		MmsRestorer mms = new MmsRestorer(context);

		s = takeProperty(lines, "X-BOX:");
		if (s == null) {
			s = takeProperty(lines, "X-IRMC-BOX:");
		}

		boolean isInbox = true;
		mms.messageBox = 1;

		if (s != null
				&& (s.equals("SENTBOX") || s.equals("SENDBOX"))) {
			isInbox = false;
			mms.messageBox = 2;
		}

		if (!isInbox) {
			List in_addresses = new LinkedList();
			String recipient = takeProperty(lines, "TEL:");
			if (null == recipient) {
				recipient = takeProperty(lines, "TOTEL:");
			}

			// Every TEL: line is taken before any TOTEL: line, because each pass asks for TEL:
			// first; the loop ends when neither remains. Lines TEL:A, TOTEL:B, TEL:C give A, C, B.
			while (null != recipient) {
				in_addresses.add(recipient);
				recipient = takeProperty(lines, "TEL:");
				if (null == recipient) {
					recipient = takeProperty(lines, "TOTEL:");
				}
			}

			// addresses and addressCount stay unset when no recipient line exists.
			if (in_addresses.size() > 0) {
				mms.addresses = new String[in_addresses.size()];

				int n = 0;
				Iterator it = in_addresses.iterator();

				while (it.hasNext()) {
					mms.addresses[n] = (String) it.next();
					++n;
				}

				mms.addressCount = in_addresses.size();
			}
		} else {
			mms.fromAddress = takeProperty(lines, "TEL:");

			if (mms.fromAddress == null) {
				mms.fromAddress = takeProperty(lines, "FROMTEL:");
			}
		}

		if (isInbox) {
			mms.readStatus = 0;
			s = takeProperty(lines, "X-READ:");
			if (s == null) {
				s = takeProperty(lines, "X-STATUS:");
			}

			if (s != null && s.equals("READ")) {
				mms.readStatus = 1;
			}

		}

		mms.subId = takeProperty(lines, "X-SIMID:");
		if (mms.subId == null) {
			mms.subId = takeProperty(lines, "X-CARD:");
		}

		mms.locked = 0;
		s = takeProperty(lines, "X-LOCKED:");
		if (s != null && s.equals("LOCKED")) {
			mms.locked = 1;
		}

		mms.date = takeProperty(lines, "Date:");

		mms.contentType = takeProperty(lines, "X-MMS-CONTENT-TYPE:");
		mms.contentLength = takeProperty(lines, "X-MMS-CONTENT-LOCATION:");
		mms.expiry = takeProperty(lines, "X-MMS-EXPIRY:");
		mms.messageClass = takeProperty(lines, "X-MMS-MSG-CLASS:");
		mms.messageType = takeProperty(lines, "X-MMS-MESSAGE-TYPE:");
		mms.mmsVersion = takeProperty(lines, "X-MMS-VERSION:");
		mms.messageSize = takeProperty(lines, "X-MMS-MESSAGE-SIZE:");
		mms.priority = takeProperty(lines, "X-MMS-PRIORITY:");
		mms.transactionId = takeProperty(lines, "X-MMS-TRAN-ID:");
		mms.retrieveStatus = takeProperty(lines, "X-MMS-CC:");
		mms.sender = takeProperty(lines, "X-MMS-BCC:");
		mms.readReport = takeProperty(lines, "X-MMS-READ-REPORT:");
		mms.deliveryReport = takeProperty(lines, "X-MMS-DEL-REPORT:");

		mms.subject = extractEncodedValue(lines, "Subject");
		if (mms.subject == null) {
			// This fallback is taken verbatim by takeProperty.
			mms.subject = takeProperty(lines,
					"X-TITLE;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:");
		}

		// 106 is the MIBenum of UTF-8
		if (mms.subject != null) {
			mms.subjectCharset = "106";
		}

		// Parts are parsed after the header keys have been removed from lines.
		parseMmsParts(mms, lines);

		return mms.restore();
	}

	/**
	 * Drops "X-MMS" from the prefix and searches with indexOf, so "X-MMS-PART-DATA:" becomes
	 * "-PART-DATA:" and matches both "X-MMS-PART-DATA:..." and "X-ZTE-MMS-PART-DATA:...". The
	 * first match supplies the text after the prefix, and every later line in the list up to the
	 * next part property is appended with no separator. Returns null only when nothing matched, and
	 * "" when the value is empty.
	 */
	private static String readMultilineValue(List lines, String prefix) {
		StringBuffer buffer = new StringBuffer("");

		if (prefix.startsWith("X-MMS-")) {
			prefix = prefix.substring(5);
		}

		boolean found = false;
		// Unlike takeProperty, this only reads lines and never removes them.
		Iterator it = lines.iterator();
		while (it.hasNext()) {
			String line = (String) it.next();

			if (found) {
				if (line.indexOf("MMS-PART-") != -1) {
					break;
				}
				buffer.append(line);
			} else {
				int loc = line.indexOf(prefix);

				if (-1 != loc) {
					// Any text before the prefix on the matching line is discarded along with the
					// prefix.
					buffer.append(line.substring(loc + prefix.length()));
					found = true;
				}
			}
		}

		String result = buffer.toString();

		return found ? result : null;
	}

	/**
	 * Returns the text after the first line that starts with prefix or, for X-MMS- keys, with the
	 * alias built below, and removes that line, so repeated calls yield successive matches. For
	 * the prefix X-MMS-PRIORITY: and the line X-MMS-PRIORITY:128 it returns 128. It returns null
	 * when no line matches and an empty string when nothing follows the prefix.
	 */
	private static String takeProperty(List lines, String prefix) {
		String AllName = null;
		String value = null;
		if (prefix.startsWith("X-MMS-")) {
			// substring(6) drops the whole leading X-MMS-, and the rest is appended to the
			// alternate prefix.
			AllName = "X-ZTE-MMS-" + prefix.substring(6);
		}

		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);

			if (line.startsWith(prefix)) {
				value = line.substring(prefix.length());
				// Removing at i and breaking at once keeps the index loop valid.
				lines.remove(i);
				break;
			}

			// Each line is tested against the plain prefix first, but the loop stops at the first
			// line matching either form, so whichever form appears earlier in the list wins.
			if (AllName == null || !line.startsWith(AllName)) {
				continue;
			}

			value = line.substring(AllName.length());
			lines.remove(i);
			break;

		}

		return value;
	}

}
