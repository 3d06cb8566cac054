/*
 * Turns page JSON into a PaperModel with Gson, building every Comp as the concrete subclass chosen
 * by its numeric type field. CompDeserializer reads the type, maps it through compClass and hands
 * the same object back to Gson for that class. parse turns every failure into null, so callers
 * need only a null check.
 */
package com.pririto.custom.edit.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 页面模型JSON解析：按部件的 type 还原成对应的 Comp 子类
 */
public class PaperModelParser {
    /**
     * Registered for Comp exactly, so fields declared as Comp go through CompDeserializer while
     * the subclasses keep Gson's reflective binding.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Comp.class, new CompDeserializer())
            .create();

    /**
     * Returns null for empty or malformed JSON.
     */
    public static PaperModel parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Malformed JSON and the JsonParseException for a missing or unknown type both end here as
        // null.
        try {
            return GSON.fromJson(json, PaperModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A type without a case here returns null, which the deserializer reports as an unknown type.
     */
    static Class<? extends Comp> compClass(Comp.CompType type) {
        switch (type) {
            case COLOR:
                return PaperModel.ColorComp.class;
            case LINEAR_GRADIENT:
                return PaperModel.LinearGradientComp.class;
            case FRAME:
                return PaperModel.FrameComp.class;
            case EDIT_IMAGE:
                return PaperModel.ImageComp.class;
            case EDIT_TEXT:
                return PaperModel.TextComp.class;
            case EDIT_DATE:
                return PaperModel.DateComp.class;
            case EDIT_ADDRESS:
                return PaperModel.AddressComp.class;
            case OVAL:
                return PaperModel.OvalComp.class;
            case ROUND_RECT:
                return PaperModel.RoundRectComp.class;
            case EDIT_LABEL:
                return PaperModel.LabelComp.class;
            case EDIT_IMAGE_TEXT:
                return PaperModel.ImageTextComp.class;
            default:
                return null;
        }
    }

    private static class CompDeserializer implements JsonDeserializer<Comp> {
        @Override
        public Comp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A JSON null or a non-object element gives a null entry instead of an error.
            if (json == null || !json.isJsonObject()) {
                return null;
            }
            JsonObject obj = json.getAsJsonObject();
            if (!obj.has("type")) {
                throw new JsonParseException("comp without type");
            }
            // fromID may return null for an unknown number; a type value that is not a number
            // makes getAsInt throw, and parse turns that into null as well.
            Comp.CompType type = Comp.CompType.fromID(obj.get("type").getAsInt());
            Class<? extends Comp> cls = type == null ? null : compClass(type);
            if (cls == null) {
                throw new JsonParseException("unknown comp type " + obj.get("type"));
            }
            // Deserializing as the concrete class does not come back into this adapter, because it
            // is registered for Comp only.
            return context.deserialize(obj, cls);
        }
    }
}
