// Stand-in for the game: a piece of chat or interface text, literal or looked up by key.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    String getString();

    ComponentContents getContents();

    static Component literal(String text) {
        return new Literal(text);
    }

    static Component translatable(String key) {
        return new Translatable(key);
    }

    record Literal(String text) implements Component {
        @Override
        public String getString() {
            return text;
        }

        @Override
        public ComponentContents getContents() {
            return new PlainTextContents(text);
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * The stand-in has no language loaded, so the text shown is the key.
     */
    record Translatable(String key) implements Component {
        @Override
        public String getString() {
            return key;
        }

        @Override
        public ComponentContents getContents() {
            return new TranslatableContents(key);
        }
    }
}
