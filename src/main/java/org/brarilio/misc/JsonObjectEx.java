/*
 * Wraps a Gson JsonObject to read optional int and string fields, returning the given default when
 * a field is absent.
 */
package org.brarilio.misc;

import com.google.gson.JsonObject;

public class JsonObjectEx
{
  private final JsonObject obj;

  public JsonObjectEx (final JsonObject obj)
  {
    this.obj = obj;
  }

  public int getInt (final String name, final int def)
  {
    // A field set to JSON null counts as present, so it fails in getAsInt instead of falling back
    // to def.
    return obj.has (name) ? obj.get (name).getAsInt () : def;
  }

  public String getString (final String name, final String def)
  {
    return obj.has (name) ? obj.get (name).getAsString () : def;
  }
}
