/*
 * Part of the replacement servers (stand-ins for the app's chat and HTTP servers, which can't be had):
 * the small data file they share, stubs/server/data.json (users and passwords, and what each area adds).
 */
package com.velnevik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StubData {

    private final JsonObject root;

    public StubData(File file) throws IOException {
        root = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The default data file, stubs/server/data.json under the project folder. */
    public static StubData load() throws IOException {
        return new StubData(new File(System.getProperty("stub.data", "stubs/server/data.json")));
    }

    public JsonObject root() {
        return root;
    }

    public JsonArray users() {
        return root.getAsJsonArray("users");
    }

    /** The user whose login name (case-insensitive) or id is given, or null. */
    public JsonObject user(String nameOrId) {
        for (JsonElement e : users()) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("userName").getAsString().equalsIgnoreCase(nameOrId) || u.get("userId").getAsString().equals(nameOrId)) {
                return u;
            }
        }
        return null;
    }
}
