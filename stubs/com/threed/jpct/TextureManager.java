// A plain stand-in for jPCT-AE's TextureManager, keeping state and drawing nothing.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps textures by name; ids are assigned in order of adding. */
public class TextureManager {

    public static final int TEXTURE_NOTFOUND = -1;

    private static final TextureManager INSTANCE = new TextureManager();

    private final Map<String, Integer> ids = new HashMap<>();
    private final List<Texture> textures = new ArrayList<>();

    private TextureManager() {
    }

    public static TextureManager getInstance() {
        return INSTANCE;
    }

    /** Adds a texture; throws RuntimeException when the name is already there. */
    public void addTexture(String name, Texture texture) {
        if (ids.containsKey(name)) {
            throw new RuntimeException("A texture with the name '" + name + "' has been declared twice!");
        }
        ids.put(name, textures.size());
        textures.add(texture);
    }

    public int getTextureID(String name) {
        Integer id = ids.get(name);
        return id == null ? TEXTURE_NOTFOUND : id;
    }

    public Texture getTextureByID(int id) {
        return textures.get(id);
    }

    /** Forgets all textures. */
    public void flush() {
        ids.clear();
        textures.clear();
    }
}
