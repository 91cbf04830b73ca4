/*
 * Gson serializer that writes a TvChannel out as a JSON object through its getters, using the same
 * keys that ChannelDeserializer reads back.
 */
package com.mimetec.stalkertv.server.models;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import unnamed.TvChannel;

public class ChannelSerializer implements JsonSerializer<TvChannel>  {
    @Override
    public JsonElement serialize(TvChannel channel, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", channel.getId());
        jsonObject.addProperty("name", channel.getName());
        jsonObject.addProperty("genre_id", channel.getGenreKey());
        jsonObject.addProperty("number", channel.getNumber());
        jsonObject.addProperty("url", channel.getUrl());
        // Boolean flags are written as the numbers 1 or 0; for example, a channel with an archive
        // becomes "archive": 1.
        jsonObject.addProperty("archive", channel.hasArchive() ? 1 : 0);
        jsonObject.addProperty("archive_range", channel.getArchiveRange());
        jsonObject.addProperty("pvr", channel.hasPvr() ? 1 : 0);
        jsonObject.addProperty("censored", channel.isCensored() ? 1 : 0);
        jsonObject.addProperty("favorite", channel.observeFavorite().getValue() ? 1 : 0);
        jsonObject.addProperty("logo", channel.getLogoUrl());
        // Unlike the flags above, monitoring_status is written as a JSON boolean, which
        // ChannelDeserializer's getAsString reads back as "true" or "false".
        jsonObject.addProperty("monitoring_status", channel.isMonitoring());

        return jsonObject;
    }
}
