// Stand-in for the game: what a frame's submit phase collected to draw (models of entities and block entities), until
// the features are rendered; the stand-in keeps each one's render state only, as it draws none.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

public class SubmitNodeStorage {
    private final List<Object> renderStates = new ArrayList<>();

    public void submit(Object renderState) {
        renderStates.add(renderState);
    }

    public List<Object> renderStates() {
        return renderStates;
    }

    public void clear() {
        renderStates.clear();
    }
}
