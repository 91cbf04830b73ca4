package com.mimetec.stalkertv.server.models;

import java.lang.reflect.Type;

import unnamed.JsonDeserializationContext;
import unnamed.JsonDeserializer;
import unnamed.JsonElement;
import unnamed.JsonObject;
import unnamed.JsonParseException;
import unnamed.TvChannel;

/**
 * Reads every field with no null check, so JSON lacking any of these keys fails here rather than
 * leaving a field unset.
 */
public class ChannelDeserializer implements JsonDeserializer {
    @Override
    public TvChannel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.k();

        TvChannel channel = new TvChannel();

        channel.id = jsonObject.a("id").e();
        channel.name = jsonObject.a("name").b();
        channel.genreId = jsonObject.a("genre_id").b();
        channel.number = jsonObject.a("number").e();
        channel.url = jsonObject.a("url").b();
        channel.archive = jsonObject.a("archive").b();
        channel.archiveRange = jsonObject.a("archive_range").e();
        channel.pvr = jsonObject.a("pvr").b();
        channel.censored = jsonObject.a("censored").b();
        channel.favorite = jsonObject.a("favorite").b();
        channel.logo = jsonObject.a("logo").b();
        channel.monitoringStatus = jsonObject.a("monitoring_status").b();

        return channel;
    }
}
