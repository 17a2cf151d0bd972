/*
 * Builds and reads single vCard property lines. appendProperty writes a plain name and value line,
 * and appendQuotedProperty writes its value through buildQuotedValue, which hex-encodes every
 * UTF-8 byte and folds long output. The extract methods search a caller-owned list of lines,
 * remove each line they consume and return the text after the match. extractEncodedValue also
 * rejoins folded lines before decodeQuotedPrintable turns the escapes back into text.
 */
package com.talletia.backup.vcard;

import com.talletia.backup.logging.BackupLog;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

public class VCardUtils
{
    /**
     * Returns paramKey unchanged for a null or empty value. Otherwise it returns the key, the
     * parameters, a colon and the escaped bytes, with no line end; key "N;" and value "A" give
     * N;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:=41.
     */
    private static String buildQuotedValue(String paramKey, String paramValue)
    {
        if ((paramValue == null) || (paramValue.length() == 0))
        {
            return paramKey;
        }
        else
        {
            StringBuilder builder = new StringBuilder(256);
            int i = 0;
            if (paramKey != null)
            {
                builder.append(paramKey);
                i = paramKey.length();
            }
            builder.append("ENCODING=QUOTED-PRINTABLE;");
            builder.append("CHARSET=");
            builder.append("UTF-8");
            builder.append(':');

            // i is the length of the current output line, and the four pieces appended above add
            // exactly 40 characters to the key's length.
            i += 40;
            byte bytes[];
            try
            {
                bytes = paramValue.getBytes("utf-8");
            }
            catch (UnsupportedEncodingException ex)
            {
                bytes = paramValue.getBytes(Charset.defaultCharset());
            }
            for (int index = 0; index < bytes.length; )
            {
                // Every byte becomes '=' plus two hex digits, printable ASCII included, and
                // forDigit gives lowercase letters, so 0xC3 becomes =c3.
                builder.append('=');
                // append digit
                char c = Character.forDigit((bytes[index] & 0xF0) >> 4, 16);
                builder.append(c);
                c = Character.forDigit(bytes[index] & 0xF, 16);
                builder.append(c);
                // go next char
                index++;
                // With key "N;", i starts at 42 and the ninth byte brings it to 69. The first line
                // therefore holds 9 escaped bytes and each later line holds 23. The index check
                // keeps a soft break from ending the output.
                i += 3;
                // checks whether we need a line break when more bytes remain
                if (i >= 67 && index < bytes.length)
                {
                    // make a line break
                    builder.append("=\r\n");
                    // reset the counter for the next line
                    i = 0;
                }
            }
            return builder.toString();
        }
    }

    /**
     * The list is changed in place, so a second call with the same prefix finds the next match.
     * Returning right after remove means the shifted indices are never read. Returns null when no
     * line matches.
     */
    public static String extractPrefixed(List list, String prefix)
    {
        for (int i = 0; i < list.size(); i++)
        {
            String line = (String) list.get(i);
            if (line.startsWith(prefix))
            {
                String rest = line.substring(prefix.length());
                list.remove(i);
                return rest;
            }
        }

        return null;
    }

    public static boolean isNotEmpty(String value)
    {
        return value != null && value.length() > 0;
    }

    /**
     * name must include its own separator, so "TEL:" and "123" append TEL:123 and CRLF. When an
     * argument is null or the value is empty, the method returns false and leaves the buffer
     * untouched.
     */
    public static boolean appendProperty(StringBuffer buffer,
            String name, String value)
    {
        if (buffer == null || name == null || !isNotEmpty(value))
        {
            return false;
        }

        buffer.append(name).append(value).append("\r\n");
        return true;
    }

    /**
     * Decodes a quoted-printable string.
     */
    public static final String decodeQuotedPrintable(String encoded)
    {
        if (encoded == null)
        {
            return null;
        }
        byte bytes[] = encoded.getBytes(Charset.defaultCharset());
        if (bytes == null)
        {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i++)
        {
            byte b = bytes[i];
            // An '=' must be followed by two hex digits of either case, so "=41=42" decodes to AB.
            // A trailing '=' or a leftover soft break makes the method log an error and return
            // null, so folded lines must be joined first.
            if (b == '=')
            {
                try
                {
                    int upper = Character.digit((char) bytes[++i], 16);
                    int lower = Character.digit((char) bytes[++i], 16);
                    if (upper == -1 || lower == -1)
                    {
                        BackupLog.logError("Invalid quoted-printable encoding");
                        return null;
                    }
                    int combined = (upper << 4) + lower;
                    byteArrayOutputStream.write((char) combined);
                }
                catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException)
                {
                    BackupLog.logError("Invalid quoted-printable encoding");
                    return null;
                }

            }
            else
            {
                byteArrayOutputStream.write(b);
            }
        }
        return byteArrayOutputStream.toString();
    }

    public static String extractContaining(List list, String contains)
    {
        for (int i = 0; i < list.size(); i++)
        {
            String line = (String) list.get(i);
            int j = line.indexOf(contains);
            if (-1 != j)
            {
                String rest = line.substring(j + contains.length());
                list.remove(i);
                return rest;
            }
        }

        return null;
    }

    /**
     * The name gets a ';' appended so the parameters follow it. The method returns false on the
     * same inputs as appendProperty.
     */
    public static boolean appendQuotedProperty(StringBuffer buffer,
            String name, String value)
    {
        if (buffer == null || name == null || !isNotEmpty(value))
        {
            return false;
        }

        buffer.append(buildQuotedValue(name + ";", value)).append("\r\n");
        return true;
    }

    public static String extractEncodedValue(List list, String name)
    {
        String value = null;
        boolean valueFound = false;
        for (int i = 0; i < list.size(); i++)
        {
            String line = (String) list.get(i);
            if (!valueFound)
            {
                int index = line.indexOf(name);
                if (-1 == index)
                {
                    continue;
                }

                index = line.indexOf("ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:");
                if (index < 0)
                {
                    index = line.indexOf("CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
                }
                if (-1 == index)
                {
                    continue;
                }
                // Both accepted parameter orders are 40 characters long, so the length of the
                // first one serves whichever matched.
                value = line.substring(index + "ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:".length());
                list.remove(i);
                // Stepping i back after each removal makes the next pass read the line that moved
                // into slot i.
                i--;
                valueFound = true;
            }
            else
            {
                if (value.endsWith("="))
                {
                    // soft line break: drop the trailing '=' and join the next line
                    String trimmed = value.substring(0, value.length() - 1);
                    value = trimmed + line;
                    list.remove(i);
                    i--;
                }
                else
                {
                    // Without a trailing '=', a line continues the value only if it starts with an
                    // escaped byte. The first other line ends the search and stays in the list.
                    if (!line.startsWith("="))
                    {
                        break;
                    }
                    value = value + line;
                    list.remove(i);
                    i--;
                }
            }
        }
        if (valueFound && value != null && value.length() > 0)
            return decodeQuotedPrintable(value);
        else
            return value;
    }

}
