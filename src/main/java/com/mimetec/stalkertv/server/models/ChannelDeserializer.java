/*
 * Gson deserializer that builds a TvChannel by copying twelve keys of a JSON object straight into
 * its fields, reading each one as an int or a string.
 */
package com.mimetec.stalkertv.server.models;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import unnamed.TvChannel;

public class ChannelDeserializer implements JsonDeserializer {
    @Override
    public TvChannel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Throws IllegalStateException if the element is not a JSON object. Every key below must
        // be present, because get returns null for a missing key and the getAs call then throws
        // NullPointerException.
        JsonObject jsonObject = json.getAsJsonObject();

        TvChannel channel = new TvChannel();

        channel.id = jsonObject.get("id").getAsInt();
        channel.name = jsonObject.get("name").getAsString();
        channel.genreId = jsonObject.get("genre_id").getAsString();
        channel.number = jsonObject.get("number").getAsInt();
        channel.url = jsonObject.get("url").getAsString();
        // From ChannelSerializer, archive, pvr, censored and favorite arrive as the numbers 1 or
        // 0, which getAsString turns into "1" or "0".
        channel.archive = jsonObject.get("archive").getAsString();
        channel.archiveRange = jsonObject.get("archive_range").getAsInt();
        channel.pvr = jsonObject.get("pvr").getAsString();
        channel.censored = jsonObject.get("censored").getAsString();
        channel.favorite = jsonObject.get("favorite").getAsString();
        channel.logo = jsonObject.get("logo").getAsString();
        channel.monitoringStatus = jsonObject.get("monitoring_status").getAsString();

        return channel;
    }
}
