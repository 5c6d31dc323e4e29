/*
 * Part of the replacement HTTP server (a stand-in for the app's servers, which can't be had):
 * the file endpoints of the chat screens.
 *   POST icolleague-web/file/upload      multipart: the file part (name = filename = URL-encoded file
 *                                        name), "type" (attachment type number), "time" (voice
 *                                        seconds); rich text: "type" 102 and "cont", no file.
 *                                        Answers {"success":true,"code":"1000","data":"<attachId>"}.
 *   GET|POST icolleague-web/file/download/{attachId}[?type=org|scale]
 *                                        the stored bytes; "scale" gives a picture no larger than
 *                                        200 px (the original when it is no picture).
 *   GET icolleague-web/file/qrcode/{id}?req=cht|usr
 *                                        a QR code (PNG) of the group's or user's card link.
 * Uploads are kept on disk under <upload dir>/chat/ (MineRoutes.uploadDir()). The chat server reads
 * an upload's type and its content ({fileName,fileSize,md5,time}) with attachment(attachId) when a
 * message names it.
 */
package com.velnevik.stubserver;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves chat attachments out of one in-memory map, UPLOADS, which the upload and download
 * handlers and attachment() share. upload decodes the whole body as ISO-8859-1, so each byte maps
 * to one char, and splits it on the boundary. The part with a filename becomes the file and the
 * other parts become UTF-8 fields. The file is written to chatDir() under a new "f"-prefixed id of
 * 16 hex characters and recorded as an Upload with its size and MD5; type 102 stores only the
 * "cont" text. download answers 404 unless the id is both in the map and on disk, so files left
 * from an earlier run are not served. With type=scale it shrinks pictures whose longer side
 * exceeds 200 px, for example 800x400 to 200x100. qrcode draws the card link into a 256 px
 * black-and-white PNG. Every answer goes through send, which declares no response body when the
 * bytes are empty.
 */
public class MsguiRoutes {

    private static final String UPLOAD = "/icolleague-web/file/upload";
    private static final String DOWNLOAD = "/icolleague-web/file/download/";
    private static final String QRCODE = "/icolleague-web/file/qrcode/";
    private static final int THUMB_SIZE = 200;

    /** An uploaded attachment. */
    public static class Upload {
        public final String attachId;
        /** AttachmmentType number: 2 audio, 3 image, 4 video, 5 file, 102 rich text */
        public final int type;
        public final String fileName;
        public final long fileSize;
        public final String md5;
        public final String time;
        public final String text;

        Upload(String attachId, int type, String fileName, long fileSize, String md5, String time, String text) {
            this.attachId = attachId;
            this.type = type;
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.md5 = md5;
            this.time = time;
            this.text = text;
        }

        /** The attachment content a chat message carries: {fileName,fileSize,md5,time}, or the rich text. */
        public String content() {
            if (text != null) {
                return text;
            }
            JsonObject o = new JsonObject();
            o.addProperty("fileName", fileName);
            o.addProperty("fileSize", String.valueOf(fileSize));
            o.addProperty("md5", md5);
            o.addProperty("time", time == null ? "" : time);
            return o.toString();
        }
    }

    private static final Map<String, Upload> UPLOADS = new ConcurrentHashMap<>();

    /** The upload with this id, or null. */
    public static Upload attachment(String attachId) {
        return attachId == null ? null : UPLOADS.get(attachId);
    }

    public static void register(HttpServer server, StubData data) {
        server.createContext(UPLOAD, MsguiRoutes::upload);
        server.createContext(DOWNLOAD, MsguiRoutes::download);
        server.createContext(QRCODE, MsguiRoutes::qrcode);
    }

    static File chatDir() {
        return new File(MineRoutes.uploadDir(), "chat");
    }

    private static void upload(HttpExchange ex) throws IOException {
        byte[] raw = readAll(ex.getRequestBody());
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!bm.find()) {
            answer(ex, false, "not multipart", null);
            return;
        }
        String fileName = null;
        byte[] file = null;
        Map<String, String> fields = new ConcurrentHashMap<>();
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String section : all.split(Pattern.quote("--" + bm.group(1)))) {
            int headEnd = section.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = section.substring(0, headEnd);
            String body = section.substring(headEnd + 4);
            if (body.endsWith("\r\n")) {
                body = body.substring(0, body.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (fn.find()) {
                fileName = URLDecoder.decode(fn.group(1), "UTF-8");
                file = body.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        int type;
        try {
            type = Integer.parseInt(fields.getOrDefault("type", "").trim());
        } catch (NumberFormatException e) {
            answer(ex, false, "no type", null);
            return;
        }
        String attachId = "f" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Upload upload;
        if (type == 102) {
            upload = new Upload(attachId, type, "", 0, "", "", fields.getOrDefault("cont", ""));
        } else {
            if (file == null || fileName == null || fileName.isEmpty()) {
                answer(ex, false, "no file", null);
                return;
            }
            File stored = new File(chatDir(), attachId);
            stored.getParentFile().mkdirs();
            Files.write(stored.toPath(), file);
            upload = new Upload(attachId, type, fileName, file.length, md5(file), fields.get("time"), null);
        }
        UPLOADS.put(attachId, upload);
        answer(ex, true, "", attachId);
    }

    private static void download(HttpExchange ex) throws IOException {
        readAll(ex.getRequestBody());
        String attachId = ex.getRequestURI().getPath().substring(DOWNLOAD.length());
        Upload upload = attachment(attachId);
        File stored = new File(chatDir(), attachId.replaceAll("[^A-Za-z0-9]", "_"));
        if (upload == null || !stored.isFile()) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = Files.readAllBytes(stored.toPath());
        String query = ex.getRequestURI().getQuery();
        if (query != null && query.contains("type=scale")) {
            bytes = thumbnail(bytes);
        }
        send(ex, 200, "application/octet-stream", bytes);
    }

    /** The picture scaled down to at most THUMB_SIZE px (JPEG); other files as they are. */
    private static byte[] thumbnail(byte[] bytes) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null || Math.max(image.getWidth(), image.getHeight()) <= THUMB_SIZE) {
            return bytes;
        }
        double scale = (double) THUMB_SIZE / Math.max(image.getWidth(), image.getHeight());
        int w = Math.max(1, (int) (image.getWidth() * scale));
        int h = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        small.getGraphics().drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "jpg", out);
        return out.toByteArray();
    }

    private static void qrcode(HttpExchange ex) throws IOException {
        readAll(ex.getRequestBody());
        String id = ex.getRequestURI().getPath().substring(QRCODE.length());
        String query = ex.getRequestURI().getQuery();
        String req = query != null && query.contains("req=usr") ? "usr" : "cht";
        if (id.isEmpty()) {
            send(ex, 404, "text/plain", "no id".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // the card link a scan opens: the group or the user with this id
        String link = "icolleague://" + ("cht".equals(req) ? "chat" : "user") + "/" + id;
        try {
            BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 256, 256);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } catch (WriterException e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange ex, boolean ok, String message, String attachId) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("success", ok);
        o.addProperty("code", ok ? "1000" : "500");
        o.addProperty("message", message);
        if (attachId != null) {
            o.addProperty("data", attachId);
        }
        send(ex, 200, "application/json;charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
