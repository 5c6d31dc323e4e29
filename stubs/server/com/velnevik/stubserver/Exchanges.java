/*
 * Part of the replacement HTTP server (a stand-in for the app's servers, which can't be had):
 * the request and answer helpers the <Area>Routes share: the request body, an urlencoded form,
 * the parts of a multipart/form-data body, JSON, plain and Xmas (JQEncrypt) answers.
 */
package com.velnevik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.velnevik.base.util.JQEncrypt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Exchanges {

    private Exchanges() {
    }

    static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /** The fields of an urlencoded body. */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        return parseForm(new String(body(ex), StandardCharsets.UTF_8));
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /** A part of a multipart/form-data body; fileName as sent (one char a byte), null for a plain field. */
    static final class Part {
        final String name;
        final String fileName;
        final byte[] content;

        Part(String name, String fileName, byte[] content) {
            this.name = name;
            this.fileName = fileName;
            this.content = content;
        }

        String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    /** The boundary of a multipart request, or null when the body is not multipart. */
    static String boundary(HttpExchange ex) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = BOUNDARY.matcher(type == null ? "" : type);
        return bm.find() ? bm.group(1) : null;
    }

    /** The named parts of a multipart/form-data body, in order. */
    static List<Part> multipart(byte[] raw, String boundary) {
        List<Part> parts = new ArrayList<>();
        // ISO-8859-1 keeps every byte as one char
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String c : all.split(Pattern.quote("--" + boundary))) {
            int headEnd = c.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = c.substring(0, headEnd);
            String content = c.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher n = NAME.matcher(head);
            if (!n.find()) {
                continue;
            }
            Matcher f = FILE_NAME.matcher(head);
            parts.add(new Part(n.group(1), f.find() ? f.group(1) : null, content.getBytes(StandardCharsets.ISO_8859_1)));
        }
        return parts;
    }

    /** Keeps the files sent in the parts named field under dir (names made safe); one {"name","size"} a file. */
    static JsonArray keepFiles(List<Part> parts, String field, File dir) throws IOException {
        JsonArray files = new JsonArray();
        dir.mkdirs();
        for (Part part : parts) {
            if (field.equals(part.name) && part.fileName != null) {
                String name = new File(new String(part.fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).getName().replaceAll("[^A-Za-z0-9_.-]", "_");
                Files.write(new File(dir, name).toPath(), part.content);
                JsonObject file = new JsonObject();
                file.addProperty("name", name);
                file.addProperty("size", part.content.length);
                files.add(file);
            }
        }
        return files;
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static void json(HttpExchange ex, JsonObject o) throws IOException {
        json(ex, 200, o);
    }

    static void json(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An Xmas gateway answer: the text, encoded with the JQEncrypt scheme when the request was. */
    static void sendXmas(HttpExchange ex, int status, String text, boolean encrypted) throws IOException {
        send(ex, status, "text/plain;charset=UTF-8",
                (encrypted ? JQEncrypt.encrypt(text) : text).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
