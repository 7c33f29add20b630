// Stand-in for the company server's handling of file uploads (part of the stand-in server, see
// StandInServer): reads a multipart/form-data request body into its named parts.
package com.fenvitix.sensor.standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The parts of one multipart/form-data body, by field name. A part keeps its bytes, and the file
 * name and content type when the client sent them.
 */
final class Multipart {

    static final class Part {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private final Map<String, Part> parts = new LinkedHashMap<>();

    Part get(String name) {
        return parts.get(name);
    }

    String text(String name) {
        Part part = parts.get(name);
        return part == null ? "" : part.text();
    }

    /**
     * Null when the content type is not multipart or names no boundary.
     */
    static Multipart parse(String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return null;
        }
        String boundary = null;
        for (String param : contentType.split(";")) {
            String p = param.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = unquote(p.substring("boundary=".length()));
            }
        }
        if (boundary == null || boundary.isEmpty()) {
            return null;
        }
        Multipart result = new Multipart();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" right after a delimiter closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0) {
                break;
            }
            int next = indexOf(body, delimiter, headersEnd + headerEnd.length);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + headerEnd.length;
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            result.addPart(headers, data);
            pos = next;
        }
        return result;
    }

    private void addPart(String headers, byte[] data) {
        String name = null;
        String fileName = null;
        String type = null;
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String header = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (header.equals("content-disposition")) {
                for (String param : value.split(";")) {
                    String p = param.trim();
                    if (p.startsWith("name=")) {
                        name = unquote(p.substring("name=".length()));
                    } else if (p.startsWith("filename=")) {
                        fileName = unquote(p.substring("filename=".length()));
                    }
                }
            } else if (header.equals("content-type")) {
                type = value;
            }
        }
        if (name != null) {
            parts.put(name, new Part(name, fileName, type, data));
        }
    }

    private static String unquote(String value) {
        String v = value.trim();
        if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
            return v.substring(1, v.length() - 1);
        }
        return v;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
